/*
 * Onboarding pager that hides the title bar and shows the images in pages as swipeable full-size
 * pages. Each page before the last is a plain stretched ImageView. The last wraps its image in a
 * RelativeLayout with a "立即体验" button near the bottom. That button starts MainActivity and
 * finishes this screen, so going back does not return to the guide. All page views are built in
 * initDatas and handed to a YYBasePagerAdapter.
 */
package com.ralvano.customer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.yy.adapter.YYBasePagerAdapter;
import com.yy.utils.YYScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity {
	
	//引导页图
	private static final int[] pages = { 
		   R.mipmap.guide_page1, 
		   R.mipmap.guide_page2, 
		   R.mipmap.guide_page3
		};
	private ViewPager viewPager;
		
	@Override
	protected int setLayoutId() {
		return R.layout.activity_guide_page;
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager)findViewById(R.id.img_advert);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initDatas() {
		 /** 标题部分隐藏 */
		 layoutTitle.setVisibility(View.GONE);
		 tvDivider.setVisibility(View.GONE);
		List<View> list = new ArrayList<>();
		 for (int i = 0; i < pages.length; i++) {
			 // With three images, i = 0 and 1 take this branch and i = 2 builds the final page.
			 // Adding an image to pages keeps the button on whichever page is last.
			 if(i<pages.length-1){
				 ImageView imageView = new ImageView(this);
				 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				 imageView.setImageResource(pages[i]);
				 list.add(imageView);
			 }else{
				 /** 设置最后一屏 */
				 RelativeLayout rLayout = new RelativeLayout(this);
				 ImageView imageView = new ImageView(this);
				 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				 imageView.setImageResource(pages[i]);
				 // The image fills the layout and is added before the button, so the button draws
				 // on top of it.
				 rLayout.addView(imageView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				 TextView tv = new TextView(this);
				 tv.setBackgroundResource(R.drawable.shape_guide_bg);
				 tv.setText("立即体验");
				 tv.setTextColor(Color.parseColor("#48b4ff"));
				 tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				 // Padding and margin are given in dp and converted to pixels, so the button keeps
				 // its size across screen densities.
				 tv.setPadding(YYScreenUtils.dpToPx(18), YYScreenUtils.dpToPx(6), YYScreenUtils.dpToPx(18), YYScreenUtils.dpToPx(6));
				 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
				 params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				 // Keeps the button 40dp above the bottom edge, centred horizontally.
				 params.bottomMargin=YYScreenUtils.dpToPx(40);
				 params.addRule(RelativeLayout.ALIGN_BASELINE,RelativeLayout.TRUE);
				 tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(GuidePageActivity.this,MainActivity.class);
						startActivity(intent);
						// Finishing removes the guide from the back stack once MainActivity is
						// launched.
						finish();
					}
				 });
				 rLayout.addView(tv,params);
				 list.add(rLayout);
			 }
		 }
		 YYBasePagerAdapter yyBasePagerAdapter = new YYBasePagerAdapter(list);
		 viewPager.setAdapter(yyBasePagerAdapter);
	}

	@Override
	protected void initListeners() {
		
	}
}
