/*
 * Supplies a fixed list of page views to a ViewPager, either as a plain pager or, with cycling on,
 * as a near-endless loop that maps each large position back onto the list by remainder.
 */
package com.yy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class YYBasePagerAdapter extends PagerAdapter {

    // 页面缓存
    private final List<View> viewCache;

    // 轮播式翻页
    private boolean isCycleFlow = false;

    public YYBasePagerAdapter(List<View> viewCache) {
        this.viewCache = viewCache;
    }

    /**
     * 是否轮播翻页
     *
     * @param isCycleFlow
     */
    public void isCycleFlow(boolean isCycleFlow) {
        this.isCycleFlow = isCycleFlow;
    }

    /**
     * 获取真正数量
     *
     * @return
     */
    public int getRealCount() {
        return viewCache.size();
    }

    /**
     * 根据当前position 获取页面索引
     *
     * @param position
     * @return
     */
    public int getRealPosition(int position) {
        // Position 7 with 3 views gives page 1.
        return position % getRealCount();
    }

    @Override
    public int getCount() {
        int count = viewCache.size();
        // With cycling and 3 views the pager sees 32767 pages; a single view never cycles.
        return isCycleFlow == true && count > 1 ? Short.MAX_VALUE : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewPosition = getRealPosition(position);
        final View view = viewCache.get(viewPosition);
        // In cycle mode one view backs several positions, so it is detached from its current
        // parent before being added again.
        if (isCycleFlow == true) {
            ViewGroup viewParent = (ViewGroup) view.getParent();
            if (viewParent != null) {
                viewParent.removeView(view);
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cycle mode keeps views attached, since the same view may still serve another position;
        // instantiateItem detaches it on reuse.
        if (isCycleFlow == false) {
            container.removeView((View) object);
        }

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
