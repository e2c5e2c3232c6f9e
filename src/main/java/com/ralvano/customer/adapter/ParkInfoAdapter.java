/*
 * Binds parking-session records into list rows showing plate, lot, toll collector, start time,
 * elapsed-time text and cost, with optional lock and pay controls. A per-plate map filled through
 * setLockInfo overrides each record's lock state on the next bind, and the override is copied into
 * the record. Sessions with status 6 that are still inside their timeOut window switch to a
 * countdown layout showing mm:ss and a ring ratio worked out at bind time. Lock and pay taps are
 * forwarded by position to a single LockListener.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.ParkIncome;
import com.ralvano.customer.view.CountdownViewForDeparture;
import com.yy.adapter.YYBaseAdapter;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYTextViewUtils;

import java.util.HashMap;
import java.util.Map;

public class ParkInfoAdapter extends YYBaseAdapter<ParkIncome> {
    private LockListener listener;
    /**
     * Keyed by car number, so every row with the same plate takes the same stored lock state; this
     * class never removes entries.
     */
    private Map<String, Integer> carMap = new HashMap<>();

    public ParkInfoAdapter(Context context) {
        super(context);
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, and the stored value takes effect
     * during that rebind.
     */
    public void setLockInfo(String carNum, int isLock) {
        carMap.put(carNum, isLock);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ParkIncome parkIncome = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.park_info_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The toll-collector row and its divider are hidden for records without a space (spacesId
        // 0) or with the self-parking placeholder plate 自助泊车.
        if (parkIncome.getSpacesId() == 0 || parkIncome.getCarNum().equals("自助泊车")) {
            holder.ll_tollName.setVisibility(View.GONE);
            holder.tollName_line.setVisibility(View.GONE);
        } else {
            holder.ll_tollName.setVisibility(View.VISIBLE);
            holder.tollName_line.setVisibility(View.VISIBLE);
        }

        // No lock control for self-parking or for lots with nature id 3; the same two cases append
        // the space code to the lot name further down.
        if (parkIncome.getCarNum().equals("自助泊车") || parkIncome.getLotIdNatureId() == 3) {
            holder.tvLock.setVisibility(View.GONE);
        } else {
            holder.tvLock.setVisibility(View.VISIBLE);

            // The lock label and icon are refreshed on every bind, from the map or else from the
            // record's own isLock.
            Integer isLock = carMap.get(parkIncome.getCarNum());
            if (isLock != null) {
                parkIncome.setIsLock(isLock);
            }
            // isLock 0 offers locking (锁车 with the lock icon); any other value offers unlocking
            // (解锁).
            if (parkIncome.getIsLock() == 0) {
                YYTextViewUtils.setDrawableRight(holder.tvLock, R.mipmap.pic_lock);
                holder.tvLock.setText("锁车");
            } else {
                YYTextViewUtils.setDrawableRight(holder.tvLock, R.mipmap.pic_unlock);
                holder.tvLock.setText("解锁");
            }
        }

        // Visibility follows centerPayid, while the enabled state is set further down from the
        // settled amount.
        if (parkIncome.getCenterPayid() == 1) {
            holder.btnPay.setVisibility(View.VISIBLE);
        } else {
            holder.btnPay.setVisibility(View.GONE);
        }

        //倒计时时间段计时
        YYDateUtils timeNow = new YYDateUtils();
        YYDateUtils timeFrom = new YYDateUtils(parkIncome.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
        // Math.abs keeps during positive even when the start time lies after now; countdownLength
        // turns timeOut minutes into milliseconds.
        long during = Math.abs(timeNow.toDate().getTime() - timeFrom.toDate().getTime());
        long countdownLength = parkIncome.getTimeOut() * 60 * 1000;
        long countdownTimeLimit = countdownLength - during;

        // Example: timeOut 15 gives 900000 ms, and 125000 ms elapsed leaves 775000, so countSec =
        // 55000 / 1000 = 55 and countMin = 720000 / 60000 = 12, shown as 12:55 with a ratio of
        // about 0.86. Leftover milliseconds are truncated, and minutes above 59 are not split into
        // hours.
        if (parkIncome.getStatusId() == 6 && during <= countdownLength) {
            holder.layoutNormal.setVisibility(View.GONE);
            holder.layoutCountDown.setVisibility(View.VISIBLE);

            long countSec = (countdownTimeLimit % 60000) / 1000;
            long countMin = (countdownTimeLimit - countSec * 1000) / 60000;
            // Minutes of 10 or more print as they are, 1 to 9 get a leading zero and 0 prints 00;
            // seconds are padded the same way.
            holder.tvCountDownTime.setText(new StringBuilder().append(countMin >= 10 ? countMin : (countMin > 0) ? "0" + countMin : "00").append(":")
                    .append(countSec >= 10 ? countSec : "0" + countSec).toString());

            // The text and ring reflect the moment of binding and change only when the row is
            // bound again.
            holder.ivCountDownRatio.updateRatio((float) (countdownTimeLimit * 1.0 / countdownLength));
        } else {
            holder.layoutNormal.setVisibility(View.VISIBLE);
            holder.layoutCountDown.setVisibility(View.GONE);
        }

        holder.tv_carNum.setText(parkIncome.getCarNum());
        if (parkIncome.getCarNum().equals("自助泊车") || parkIncome.getLotIdNatureId() == 3) {
            holder.tv_lotName.setText(parkIncome.getLotName() + "-" + parkIncome.getSpacesCodeText());
        } else {
            holder.tv_lotName.setText(parkIncome.getLotName());
        }

        holder.tv_tollName.setText(parkIncome.getTollName());
        holder.tv_parkTime.setText(timeFrom.getDateToFormat("MM月dd日 HH:mm"));
        holder.tv_timeText.setText(parkIncome.getTimeText());

        holder.tvCountDownPrompt.setText("请在" + parkIncome.getTimeOut() + "分钟之内离场，否则将继续计费");

        // The pay button is enabled only when settleSum is non-empty and parses to more than 0.
        String cost = parkIncome.getSettleSum();
        if (!TextUtils.isEmpty(cost)) {
            holder.tv_cost.setText(cost + "元");
            if (Float.parseFloat(cost) > 0) {
                holder.btnPay.setEnabled(true);
            } else {
                holder.btnPay.setEnabled(false);
            }
        } else {
            holder.btnPay.setEnabled(false);
        }

        // Both click listeners are reattached on each bind with the current position, and taps are
        // ignored while no LockListener is set.
        holder.tvLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLock(position);
                }
            }
        });

        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPay(position);
                }
            }
        });

        return convertView;
    }

    public void setListener(LockListener listener) {
        this.listener = listener;
    }

    public interface LockListener {
        void onLock(int position);

        void onPay(int position);
    }

    class ViewHolder {
        TextView tv_carNum;
        TextView tv_tollName;
        TextView tv_lotName;
        TextView tv_parkTime;
        TextView tv_timeText;
        TextView tv_cost;
        TextView tvLock;
        ImageView tollName_line;
        LinearLayout ll_tollName;
        TextView btnPay;

        LinearLayout layoutNormal; //正常界面
        LinearLayout layoutCountDown; //倒计时界面
        TextView tvCountDownPrompt; //提示
        TextView tvCountDownTime; //时间倒计时
        CountdownViewForDeparture ivCountDownRatio; //圆环倒计时

        ViewHolder(View view) {
            this.tv_carNum = view.findViewById(R.id.carNum);
            this.tv_tollName = view.findViewById(R.id.tollName);
            this.tv_lotName = view.findViewById(R.id.lotName);
            this.tv_parkTime = view.findViewById(R.id.parkTime);
            this.tv_timeText = view.findViewById(R.id.timeText);
            this.tv_cost = view.findViewById(R.id.cost);
            this.tvLock = view.findViewById(R.id.tvLock);
            this.tollName_line = view.findViewById(R.id.tollName_line);
            this.ll_tollName = view.findViewById(R.id.ll_tollName);
            this.btnPay = view.findViewById(R.id.btnPay);

            this.layoutNormal = view.findViewById(R.id.layoutNormal);
            this.layoutCountDown = view.findViewById(R.id.layoutCountDown);
            this.tvCountDownPrompt = view.findViewById(R.id.tvCountDownPrompt);
            this.tvCountDownTime = view.findViewById(R.id.tvCountDownTime);
            this.ivCountDownRatio = view.findViewById(R.id.ivCountDownRatio);
        }
    }
}
