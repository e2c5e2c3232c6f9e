/*
 * Binds Notice items to rows of the notice list with the view-holder pattern. Each row view keeps
 * its three looked-up TextViews in its tag, so a recycled row skips the findViewById calls.
 * getView then copies the title, time and content strings of the item at that position into those
 * views.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.Notice;
import com.yy.adapter.YYBaseAdapter;

/**
 * 消息通知列表
 */
public class NoticeAdapter extends YYBaseAdapter<Notice> {

    public NoticeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no recycled row to offer. A new row is inflated
        // with attachToRoot false because the list view adds it to parent itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice item = getItem(position);
        holder.tvNoticeTitle.setText(item.getTitle());
        holder.tvNoticeTime.setText(item.getTime());
        holder.tvNoticeContent.setText(item.getContent());
        return convertView;
    }

    class ViewHolder {
        TextView tvNoticeTitle, tvNoticeTime, tvNoticeContent;

        ViewHolder(View view) {
            tvNoticeTitle = (TextView) view.findViewById(R.id.tvNoticeTitle);
            tvNoticeTime = (TextView) view.findViewById(R.id.tvNoticeTime);
            tvNoticeContent = (TextView) view.findViewById(R.id.tvNoticeContent);
        }
    }
}
