/*
 * Binds parking records to RecyclerView rows showing lot, car number, start time, elapsed time,
 * cost, a lock toggle and a pay button. A row shows the countdown layout when its status id is 6
 * and the time since timeFrom is still within timeOut minutes; otherwise it shows the normal
 * layout with the elapsed duration. setLockInfo fills carMap and rebinds every row, and
 * onBindViewHolder copies any stored value into the item before choosing the lock text. Taps on
 * the lock text and the pay button go to the LockListener given to setListener, carrying the bound
 * position.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.events.CountDownEvent;
import com.ralvano.customer.model.ParkIncome;
import com.ralvano.customer.view.CountdownView2;
import com.yy.utils.YYDateUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkInfoNewAdapter extends RecyclerView.Adapter<ParkInfoNewAdapter.ViewHolder> {

    private List<ParkIncome> items;
    /**
     * Lock values keyed by car number; an entry stays until replaced, so it overrides the item's
     * own isLock on every later bind of a row with that car number.
     */
    private Map<String, Integer> carMap = new HashMap<String, Integer>();
    /**
     * May stay null, in which case taps are ignored.
     */
    private LockListener listener;

    public ParkInfoNewAdapter(List<ParkIncome> items) {

        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.park_info_new_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ParkIncome item = items.get(position);
        // Rows whose car number is "自助泊车" or whose lotIdNatureId is 3 show lot name and spaces
        // code joined by "-" and hide the lock toggle. Both branches set visibility because a
        // recycled holder keeps the previous row's state.
        if (item.getCarNum().equals("自助泊车") || item.getLotIdNatureId() == 3) {
            holder.tv_lotName.setText(item.getLotName() + "-" + item.getSpacesCodeText());
            holder.tvLock.setVisibility(View.GONE);
        } else {
            holder.tv_lotName.setText(item.getLotName());
            holder.tvLock.setVisibility(View.VISIBLE);
            // Lock state comes from carMap, keyed by car number, and is written back into the
            // item; the item's isLock 0 shows "锁车", any other value shows "解锁".
            if (carMap.containsKey(item.getCarNum())) {
                item.setIsLock(carMap.get(item.getCarNum()));
            }
            if (item.getIsLock() == 0) {
                holder.tvLock.setText("锁车");
            } else {
                holder.tvLock.setText("解锁");
            }

        }

        // With centerPayid 1 the pay button is enabled only for a positive settle sum: "12.5"
        // enables it, while "0" or an empty value disables it. For any other centerPayid it stays
        // disabled and only the amount is shown, with empty shown as "0元".
        if (item.getCenterPayid() == 1) {
            String cost = item.getSettleSum();
            if (!TextUtils.isEmpty(cost)) {
                holder.tv_cost.setText(cost + "元");
                if (Float.parseFloat(cost) > 0) {
                    holder.btnPay.setEnabled(true);
                } else {
                    holder.btnPay.setEnabled(false);
                }
            } else {
                holder.tv_cost.setText("0元");
                holder.btnPay.setEnabled(false);
            }

        } else {
            holder.btnPay.setEnabled(false);
            String cost = item.getSettleSum();
            if (!TextUtils.isEmpty(cost)) {
                holder.tv_cost.setText(cost + "元");
            } else {
                holder.tv_cost.setText("0元");
            }
        }
        YYDateUtils currentDate = new YYDateUtils();
        YYDateUtils parkStartDate = new YYDateUtils(item.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
        // Elapsed milliseconds since timeFrom; Math.abs makes a start time in the future count by
        // its distance as well.
        long diffTime = Math.abs(currentDate.toDate().getTime() - parkStartDate.toDate().getTime());

        // timeOut is in minutes, so 5 gives 300000 ms.
        long allowOutTime = item.getTimeOut() * 60 * 1000;
        long millisecondsLeft = allowOutTime - diffTime;

        if (item.getStatusId() == 6 && diffTime <= allowOutTime) {
            holder.layoutNormal.setVisibility(View.GONE);
            holder.layoutCountDown.setVisibility(View.VISIBLE);
            holder.tv_lotName.setVisibility(View.GONE);


            // Splits the remaining time, e.g. 125000 ms gives seconds 5 and minute (125000 - 5000)
            // / 60000 = 2, shown as "02:05"; any part below 1 is shown as "00".
            long seconds = millisecondsLeft % (1000 * 60) / 1000;
            long minute = (millisecondsLeft - 1000 * seconds) / (1000 * 60);

            String secondText = seconds >= 10 ? seconds + "" : (seconds > 0 ? "0" + seconds : "00");
            String countDownText = (minute >= 10 ? minute + "" : (minute > 0 ? "0" + minute : "00")) + ":" + secondText;

            holder.tvCountDownTime.setText(countDownText);
            // Fraction of the allowed time still left, e.g. 125000 / 300000 ≈ 0.42.
            holder.ivCountDownRatio.updateRatio((float) (millisecondsLeft * 1.0 / allowOutTime));

        } else {
            holder.layoutNormal.setVisibility(View.VISIBLE);
            holder.layoutCountDown.setVisibility(View.GONE);
            holder.tv_lotName.setVisibility(View.VISIBLE);
            YYDateUtils timeFrom = new YYDateUtils(item.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
            YYDateUtils timeNow = new YYDateUtils();
            holder.tv_timeText.setText(YYDateUtils.formatDuring(timeFrom, timeNow));
            holder.tv_parkTime.setText(parkStartDate.getDateToFormat("MM月dd日 HH:mm"));

            // 超出允许离场时间约1秒时，发送倒计时事件
            if (item.getStatusId() == 6) {
                // outTime is how far past the allowed time the record is. Minute 0 with seconds 1
                // holds only for outTime from 1000 to 1999 ms (1500 gives seconds 1 and minute 500
                // / 60000 = 0), so the event is posted only by a bind that falls within that
                // second.
                long outTime = diffTime - allowOutTime;
                long seconds = outTime % (1000 * 60) / 1000;
                long minute = (outTime - 1000 * seconds) / (1000 * 60);
                if (minute == 0 && seconds == 1) {
                    CountDownEvent event = new CountDownEvent();
                    EventBus.getDefault().post(event);
                }
            }
        }

        holder.tv_carNum.setText(item.getCarNum());
        holder.tvCountDownPrompt.setText("请在"+item.getTimeOut()+"分钟之内离场，否则将继续计费");
        // Both listeners capture the position passed to this bind, so the callback gets that index
        // into items.
        holder.tvLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLock(position);
                }
            }
        });
        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPay(position);
                }
            }
        });

        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Stores the lock value for a car number and rebinds every visible row so it takes effect; a
     * second call for the same car number replaces the earlier value.
     */
    public void setLockInfo(String carNum, int lock) {
        carMap.put(carNum, lock);
        notifyDataSetChanged();
    }

    public void setListener(LockListener listener) {
        this.listener = listener;
    }


    public interface LockListener {
        void onLock(int position);

        void onPay(int position);
    }

    /**
     * Finds each child view once per inflated row so binds do not search the hierarchy again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_lotName;
        TextView tv_carNum;
        TextView tv_parkTime;
        TextView tv_timeText;
        TextView tv_cost;
        TextView tvLock;
        TextView btnPay;

        LinearLayout layoutNormal;
        LinearLayout layoutCountDown;
        TextView tvCountDownPrompt;
        TextView tvCountDownTime;
        CountdownView2 ivCountDownRatio;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_carNum = (TextView) itemView.findViewById(R.id.carNum);
            tv_lotName = (TextView) itemView.findViewById(R.id.lotName);
            tv_parkTime = (TextView) itemView.findViewById(R.id.parkTime);
            tv_timeText = (TextView) itemView.findViewById(R.id.timeText);
            tv_cost = (TextView) itemView.findViewById(R.id.cost);
            tvLock = (TextView) itemView.findViewById(R.id.tvLock);

            btnPay = (TextView) itemView.findViewById(R.id.btnPay);

            layoutNormal = (LinearLayout) itemView.findViewById(R.id.layoutNormal);
            layoutCountDown = (LinearLayout) itemView.findViewById(R.id.layoutCountDown);
            tvCountDownPrompt = (TextView) itemView.findViewById(R.id.tvCountDownPrompt);
            tvCountDownTime = (TextView) itemView.findViewById(R.id.tvCountDownTime);
            ivCountDownRatio = (CountdownView2) itemView.findViewById(R.id.ivCountDownRatio);
        }
    }
}
