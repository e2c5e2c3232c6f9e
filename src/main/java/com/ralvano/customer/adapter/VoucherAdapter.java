/*
 * Renders voucher rows for a list view, reusing inflated rows through a ViewHolder kept in the
 * view's tag. Each row shows the price, or the tvCiKa label when the price is 0; a scope text with
 * a blue, yellow or red color set chosen from the lot name, the city text or neither; a checked
 * marker in the same color when the voucher is checked; the coupon name; and the expiry date.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.VoucherModel;
import com.yy.adapter.YYBaseAdapter;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYStringUtils;

public class VoucherAdapter extends YYBaseAdapter<VoucherModel> {

    public VoucherAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        VoucherModel item = getItem(position);
        // A row is inflated and given a new holder only when no view is offered for reuse; a
        // reused view brings its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_voucher, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Both branches set the visibility of both views because a reused row keeps whatever the
        // previous voucher left.
        if (item.getPrice() == 0) {
            holder.tvCiKa.setVisibility(View.VISIBLE);
            holder.layoutRMB.setVisibility(View.GONE);
        } else {
            holder.tvCiKa.setVisibility(View.GONE);
            holder.layoutRMB.setVisibility(View.VISIBLE);
            holder.tvMoney.setText(YYStringUtils.formatDoubleWithRemoveEndZero(item.getPrice()));
        }

        // The lot name is checked first, so a voucher with both a lot name and a city text is
        // drawn as lot-limited in blue; the city check applies only when the lot name is empty.
        if (!TextUtils.isEmpty(item.getLotIdname())) {   //限停车场
            holder.tvParkingLot.setText("限" + item.getLotIdname() + "可用");
            holder.layoutLeft.setBackgroundResource(R.drawable.icon_voucher_blue_left);
            holder.ivCenter.setImageResource(R.mipmap.icon_voucher_blue_center);
            if (item.isChecked()) {
                holder.tvChecked.setVisibility(View.VISIBLE);
                holder.tvChecked.setBackgroundResource(R.drawable.shape_voucher_blue);
            } else {
                // Hiding the marker here keeps a reused row from showing a previous voucher's
                // checked state.
                holder.tvChecked.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(item.getCityIdtext())) { //限城市
            holder.tvParkingLot.setText("限" + item.getCityIdtext() + "可用");
            holder.layoutLeft.setBackgroundResource(R.drawable.icon_voucher_yellow_left);
            holder.ivCenter.setImageResource(R.mipmap.icon_voucher_yellow_center);
            if (item.isChecked()) {
                holder.tvChecked.setVisibility(View.VISIBLE);
                holder.tvChecked.setBackgroundResource(R.drawable.shape_voucher_yellow);
            } else {
                holder.tvChecked.setVisibility(View.GONE);
            }
        } else {
            // With neither a lot name nor a city text the voucher is shown as general-use in red.
            holder.tvParkingLot.setText("通用券");
            holder.layoutLeft.setBackgroundResource(R.drawable.icon_voucher_red_left);
            holder.ivCenter.setImageResource(R.mipmap.icon_voucher_red_center);
            if (item.isChecked()) {
                holder.tvChecked.setVisibility(View.VISIBLE);
                holder.tvChecked.setBackgroundResource(R.drawable.shape_voucher_red);
            } else {
                holder.tvChecked.setVisibility(View.GONE);
            }
        }

        holder.tvTimeLong.setText(item.getCouponName());
        // timeTo is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and only its date part is shown
        // after "有效期至".
        YYDateUtils dateTo = new YYDateUtils(item.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
        String endDate = dateTo.getDateToFormat("yyyy-MM-dd");
        holder.tvTimeValidity.setText("有效期至" + endDate);

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row.
     */
    class ViewHolder {
        TextView tvCiKa;
        LinearLayout layoutRMB;
        TextView tvMoney;
        TextView tvParkingLot;
        TextView tvTimeLong;
        TextView tvTimeValidity;
        FrameLayout layoutLeft;
        ImageView ivCenter;
        TextView tvChecked;

        ViewHolder(View v) {
            tvCiKa = (TextView) v.findViewById(R.id.tvCiKa);
            layoutRMB = (LinearLayout) v.findViewById(R.id.layoutRMB);
            tvMoney = (TextView) v.findViewById(R.id.tvMoney);
            tvParkingLot = (TextView) v.findViewById(R.id.tvParkingLot);
            tvTimeLong = (TextView) v.findViewById(R.id.tvTimeLong);
            tvTimeValidity = (TextView) v.findViewById(R.id.tvTimeValidity);
            layoutLeft = (FrameLayout) v.findViewById(R.id.layoutLeft);
            ivCenter = (ImageView) v.findViewById(R.id.ivCenter);
            tvChecked = (TextView) v.findViewById(R.id.tvChecked);
        }
    }
}
