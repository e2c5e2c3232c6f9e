/*
 * Base activity that adds each instance to the shared list from YYApplication in onCreate and
 * removes it in onDestroy. It tracks foreground state between onResume and onPause, and implements
 * the YYActivityManage calls so code holding that list can check, reorder or finish each screen.
 */
package com.yy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity基类：创建时加入YYApplication的Activity集合，销毁时移除
 */
public abstract class YYActivity extends Activity implements YYActivityManage {

    // 在集合中的序号
    private int index;
    // 是否处于前台
    private boolean isRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size is read before the add, so it is the position this activity takes in the list;
        // with two screens already open it is 2.
        index = YYApplication.getListActivitys().size();
        YYApplication.getListActivitys().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRun = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRun = false;
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the list no longer holds this instance while
        // destruction proceeds.
        YYApplication.getListActivitys().remove(this);
        super.onDestroy();
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isRun() {
        return isRun;
    }

    /**
     * 把本Activity带回前台
     */
    @Override
    public void restore() {
        // REORDER_TO_FRONT moves the existing instance of this class to the top of its task
        // instead of creating a new one.
        startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void close() {
        finish();
    }
}
