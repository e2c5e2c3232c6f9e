/*
 * Binds order records into list rows with a payment-status label, lot name, paid amount and entry
 * and exit times. getView reuses the ViewHolder kept in a recycled row's tag and sets every field
 * on each bind.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.Orders;
import com.yy.adapter.YYBaseAdapter;
import com.yy.utils.YYDateUtils;

public class OrderAdapter extends YYBaseAdapter<Orders> {

	public OrderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Orders orders = getItem(position);
		
		ViewHolder holder = null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.my_order_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Only status 1 shows the red 未支付 (unpaid) label; every other value, including unknown
		// ones, is shown as 已支付 (paid).
		if(orders.getStatus()==1){
			holder.tv_statusName.setTextColor(Color.parseColor("#f75e46"));
			holder.tv_statusName.setText("未支付");
			
		}else{
			holder.tv_statusName.setTextColor(Color.parseColor("#999999"));
			holder.tv_statusName.setText("已支付");
		}
		holder.tv_lotName.setText(orders.getLotName());
		// String.valueOf prints paySum as it stands, with no currency unit or formatting added
		// here.
		holder.tv_totalSum.setText(String.valueOf(orders.getPaySum()));
		
		// Entry and exit are parsed with the full date-time pattern and rebuilt as month 月 day 日
		// plus HH:mm, so the year is never shown.
		YYDateUtils timeFrom = new YYDateUtils(orders.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
		YYDateUtils timeTo = new YYDateUtils(orders.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
		holder.tv_timeFrom.setText("入场时间："+timeFrom.getMonth()+"月"+timeFrom.getDayToMonth()+"日 "+timeFrom.getDateToFormat("HH:mm"));
		holder.tv_timeTo.setText("出场时间："+timeTo.getMonth()+"月"+timeTo.getDayToMonth()+"日 "+timeTo.getDateToFormat("HH:mm"));

		return convertView;
	}
	class ViewHolder {

		TextView tv_statusName;
		TextView tv_lotName;
		TextView tv_timeFrom;
		TextView tv_timeTo;
		TextView tv_totalSum;

		ViewHolder(View view) {
			this.tv_statusName = (TextView) view.findViewById(R.id.statusName);
			this.tv_lotName = (TextView) view.findViewById(R.id.lotName);
			this.tv_timeFrom = (TextView) view.findViewById(R.id.timeFrom);
			this.tv_timeTo = (TextView) view.findViewById(R.id.timeTo);
			this.tv_totalSum = (TextView) view.findViewById(R.id.totalSum);
		}
	}
	
}
