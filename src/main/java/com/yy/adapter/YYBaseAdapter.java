/*
 * Base list adapter over a list of items; every change through the set, add or clear methods ends
 * with notifyDataSetChanged so the list view redraws, and item ids are simply positions.
 */
package com.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现getView
 */
public abstract class YYBaseAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;

    private List<T> items = new ArrayList<>();

    public YYBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 使用调用方的集合实例（不复制），调用方之后改动集合再调用notifyDataSetChanged即可
     */
    public void setItems(List<T> items) {
        // The list is kept by reference, so later addItems and clearItems change the caller's own
        // list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }
}
