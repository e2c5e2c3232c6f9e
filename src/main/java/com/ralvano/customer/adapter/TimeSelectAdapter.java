/*
 * Shows each string of the given list as one row of the item_time_select layout, with the row's
 * position stored as its item view's tag.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvano.customer.R;

import java.util.List;

public class TimeSelectAdapter extends RecyclerView.Adapter<TimeSelectAdapter.ViewHolder> {

    private List<String> timeArray;

    /**
     * The caller's list is kept by reference, so the row count and texts follow later changes to
     * it once the adapter is notified.
     */
    public TimeSelectAdapter(List<String> timeArray) {
        this.timeArray = timeArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_time_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvTimeSelect.setText(timeArray.get(position));
        // The tag lets code that holds only the item view read the row's position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return timeArray.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTimeSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTimeSelect = (TextView) itemView.findViewById(R.id.tvTimeSelect);
        }
    }
}
