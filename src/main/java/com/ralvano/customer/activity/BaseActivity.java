/*
 * Base screen that gives subclasses a shared title bar, a content frame and a fixed setup order.
 * onCreate sets the base layout, binds the title-bar views and makes the back icon finish the
 * screen. It then inflates the subclass layout into the content frame and calls initViews,
 * initDatas and initListeners in that order. So any of those hooks can use both the title fields
 * and the subclass's own views. onResume and onPause report each visit to Baidu's StatService.
 */
package com.ralvano.customer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralvano.customer.R;
import com.yy.activity.YYActivity;
import com.yy.utils.YYPreferencesUtils;

/**
 * Activity基类
 */
public abstract class BaseActivity extends YYActivity {
	//Preferences
	public YYPreferencesUtils sp = new YYPreferencesUtils("HappyParkingConfig");
	
	/*标题栏及内容区域*/
	protected RelativeLayout layoutTitle;
	/**
	 * Title-bar views bound in onCreate before any hook runs, so subclasses may use them in all
	 * three hooks.
	 */
	protected ImageView ivBack,ivOther;
	protected TextView tvTitle,tvOther,tvDivider;
	protected FrameLayout layoutContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		layoutTitle = (RelativeLayout)findViewById(R.id.layoutTitle);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		ivOther = (ImageView)findViewById(R.id.ivOther);
		tvOther = (TextView)findViewById(R.id.tvOther);
		tvDivider = (TextView)findViewById(R.id.tvDivider);
		layoutContent = (FrameLayout)findViewById(R.id.layoutContent);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//布局
        int layoutID = setLayoutId();
        // A subclass returning 0 gets no content inflated, but the title bar still shows.
        if (layoutID != 0) {
        	// Inflated with a null parent, so the root's layout_ attributes are dropped and the
        	// frame's default params apply on addView.
        	View view = LayoutInflater.from(BaseActivity.this).inflate(layoutID,null);
        	layoutContent.addView(view);
        }
        //初始化View
        initViews();
        //初始化数据
        initDatas();
        //注册事件
        initListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		/*百度统计分析*/
		StatService.onPause(this);
	}
	
	/**
	 * 设置布局文件
	 * @return 布局文件ID
	 */
	protected abstract int setLayoutId();
	
	/**
	 * 初始化View。
	 * 重写该方法来处理UI组件的处理
	 * <br/>
	 */
    protected abstract void initViews();

    /**
     * 初始化界面数据。
     * 重写这个方法初始化View或者网络数据处理
     */
    protected abstract void initDatas();

    /**
     * 初始化监听器
     */
    protected abstract void initListeners();
}
