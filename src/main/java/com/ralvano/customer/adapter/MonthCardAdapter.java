/*
 * Binds each month-card record into a list row showing lot type, plate, lot name, validity range
 * and a day count, and decides whether the row's renew button looks active. getView places the
 * card against the current time as not yet started, active or expired, and colours the row to
 * match. Along the way it writes renewalButtonEnable, promptTitle and promptDetails back into the
 * model, so a renew handler can read them for the tapped position. Those model fields change only
 * when a row is bound, so they reflect the time of the last bind.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.MonthCardModel;
import com.yy.adapter.YYBaseAdapter;
import com.yy.utils.YYDateUtils;

/**
 * Relies on the base class for getItem and for the inflater used below; the renew listener is
 * optional, and taps are dropped while it is null.
 */
public class MonthCardAdapter extends YYBaseAdapter<MonthCardModel> {
    private MonthCardRenewListener renewListener;

    public MonthCardAdapter(Context context) {
        super(context);
    }

    public void setMonthCardRenewListener(MonthCardRenewListener listener) {
        this.renewListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MonthCardModel model = getItem(position);
        ViewHolder viewHolder;
        // A recycled row brings back its holder through the tag, so every branch below sets all
        // colours and the button background again, otherwise a row would keep the previous card's
        // look.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_month_card, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A lotId of 0 marks a roadside card (路边); any other id is shown as a parking-lot card
        // (停车场).
        if (model.getLotId() == 0) {
            viewHolder.tvMonthCardType.setText("路边");
        } else {
            viewHolder.tvMonthCardType.setText("停车场");
        }
        viewHolder.tvMonthCardCarNumber.setText(model.getCarNumber());
        viewHolder.tvMonthCardName.setText(model.getLotName());
        // Both bounds are parsed with the full date-time pattern, while the validity line shows
        // only the date part; timeNow is taken once, so every comparison in this bind uses the
        // same instant.
        YYDateUtils timeFrom = new YYDateUtils(model.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
        YYDateUtils timeTo = new YYDateUtils(model.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
        YYDateUtils timeNow = new YYDateUtils();

        viewHolder.tvTimeValidity.setText("有效期：" + timeFrom.getDateToFormat("yyyy-MM-dd") + "至" + timeTo.getDateToFormat("yyyy-MM-dd"));

        // Three cases follow: started and not yet ended, started and already ended, and not yet
        // started (the final else).
        if (timeFrom.getTimestamp() <= timeNow.getTimestamp()) {
            int validDay;
            if (timeTo.getTimestamp() > timeNow.getTimestamp()) {
                // Active card: with, say, 10 days left the first branch greys the button and sets
                // the 'too early' prompt; with 5 days left the texts turn #ff6000 and renewal
                // depends on isRenewal.
                validDay = YYDateUtils.formatDuringForDay(timeNow, timeTo);
                viewHolder.tvTimeLong.setText(validDay + "天");

                if (validDay > 7) {
                    viewHolder.tvTimeLong.setTextColor(Color.parseColor("#296997"));
                    viewHolder.tvTimeValidity.setTextColor(Color.parseColor("#555555"));
                    viewHolder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
                    viewHolder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
                    model.setRenewalButtonEnable(false);
                    model.setPromptTitle("早于到期前7天续费");
                    model.setPromptDetails("月卡到期前7天内允许续费，时间还早，不要心急(O(∩_∩)O)。");
                } else {
                    viewHolder.tvTimeLong.setTextColor(Color.parseColor("#ff6000"));
                    viewHolder.tvTimeValidity.setTextColor(Color.parseColor("#ff6000"));
                    // Inside the last 7 days, isRenewal equal to 1 is the only case that enables
                    // renewal, and it leaves both prompts empty.
                    if (model.getIsRenewal() == 1) {
                        viewHolder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_blue);
                        viewHolder.tvMonthCardRenew.setTextColor(Color.parseColor("#48b4ff"));
                        model.setRenewalButtonEnable(true);
                        model.setPromptTitle("");
                        model.setPromptDetails("");
                    } else {
                        viewHolder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
                        viewHolder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
                        model.setRenewalButtonEnable(false);
                        model.setPromptTitle("不允许在线续费");
                        model.setPromptDetails("此月卡未开通在线续费功能，如有疑问请联系停车场管理员。");
                    }
                }
            } else {
                validDay = YYDateUtils.formatDuringForDay(timeNow, timeTo);
                viewHolder.tvTimeLong.setText(validDay + "天");

                // overDay counts from the end date to now. At 8 days overdue the 7-day limit
                // disables renewal whatever isRenewal says, while at 3 days overdue with isRenewal
                // 1 renewal is enabled with a notice that the new period runs from the old end
                // date.
                int overDay = YYDateUtils.formatDuringForDay(timeTo, timeNow);

                if (overDay > 7) {
                    viewHolder.tvTimeLong.setTextColor(Color.parseColor("#ff6000"));
                    viewHolder.tvTimeValidity.setTextColor(Color.parseColor("#ff6000"));
                    viewHolder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
                    viewHolder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
                    model.setRenewalButtonEnable(false);
                    model.setPromptTitle("逾期超过7天");
                    model.setPromptDetails("逾期超过7天月卡将不允许在线续费，如需续费请联系停车场管理员。");
                } else {
                    viewHolder.tvTimeLong.setTextColor(Color.parseColor("#ff6000"));
                    viewHolder.tvTimeValidity.setTextColor(Color.parseColor("#ff6000"));
                    if (model.getIsRenewal() == 1) {
                        viewHolder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_blue);
                        viewHolder.tvMonthCardRenew.setTextColor(Color.parseColor("#48b4ff"));
                        model.setRenewalButtonEnable(true);
                        model.setPromptTitle("提示");
                        model.setPromptDetails("已过期月卡的续费日期将从之前到期日开始计算，如有疑问，请联系停车场管理员！");
                    } else {
                        viewHolder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
                        viewHolder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
                        model.setRenewalButtonEnable(false);
                        model.setPromptTitle("不允许在线续费");
                        model.setPromptDetails("此月卡未开通在线续费功能，如有疑问请联系停车场管理员。");
                    }
                }
            }

        } else {
            // Card not yet started: the count runs from start to end rather than from now, and
            // renewal is always disabled with the 'too early' prompt.
            int validDay = YYDateUtils.formatDuringForDay(timeFrom, timeTo);
            viewHolder.tvTimeLong.setText(validDay + "天");
            viewHolder.tvTimeLong.setTextColor(Color.parseColor("#296997"));
            viewHolder.tvTimeValidity.setTextColor(Color.parseColor("#555555"));
            viewHolder.tvMonthCardRenew.setBackgroundResource(R.drawable.shape_month_card_renew_gray);
            viewHolder.tvMonthCardRenew.setTextColor(Color.parseColor("#999999"));
            model.setRenewalButtonEnable(false);
            model.setPromptTitle("早于到期前7天续费");
            model.setPromptDetails("月卡到期前7天内允许续费，时间还早，不要心急(O(∩_∩)O)。");
        }

        // Runs after all three branches and reads back the text just set, so it depends on the
        // exact validDay + "天" format; whichever branch produced a zero count shows 已过期 (expired)
        // in grey instead.
        if (viewHolder.tvTimeLong.getText().toString().equals("0天")) {
            viewHolder.tvTimeLong.setText("已过期");
            viewHolder.tvTimeLong.setTextColor(Color.parseColor("#888888"));
        }

        // Reattached on every bind so a recycled row reports its current position rather than the
        // one it was created for.
        viewHolder.tvMonthCardRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renewListener != null) {
                    renewListener.onRenew(position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvMonthCardType;
        TextView tvMonthCardName;
        TextView tvTimeLong;
        TextView tvTimeValidity;
        TextView tvMonthCardCarNumber;
        TextView tvMonthCardRenew;

        ViewHolder(View convertView) {
            this.tvMonthCardType = convertView.findViewById(R.id.tvMonthCardType);
            this.tvMonthCardName = convertView.findViewById(R.id.tvMonthCardName);
            this.tvTimeLong = convertView.findViewById(R.id.tvTimeLong);
            this.tvTimeValidity = convertView.findViewById(R.id.tvTimeValidity);
            this.tvMonthCardCarNumber = convertView.findViewById(R.id.tvMonthCardCarNumber);
            this.tvMonthCardRenew = convertView.findViewById(R.id.tvMonthCardRenew);
        }
    }

    /**
     * Receives the position of the tapped renew text; the view is never disabled, so onRenew fires
     * even when the model's renewalButtonEnable is false.
     */
    public interface MonthCardRenewListener {
        void onRenew(int position);
    }
}
