/*
 * ListView version of the pull-to-refresh layout: the top status text becomes a list header, the
 * bottom one stays below the list, and both ready checks read the first or last visible row
 * against the list's padding.
 */
package com.yy.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载的ListView。状态头是列表的第0行（不可点击），所以列表项点击的position比数据下标大1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setHeaderDividersEnabled(false);
        return listView;
    }

    @Override
    protected void addHeaderView(View header) {
        // Adding the text to the list rather than the layout makes it scroll with the rows; the
        // false flag keeps it unselectable.
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // Position 0 is the status header itself, so a pull may start only when that row has not
        // scrolled above the top padding; an empty list counts as ready.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int count = listView.getChildCount();
        // getCount includes the header row, so count - 1 is the last row overall, and that row
        // must end within the bottom padding.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && (count == 0 || listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
