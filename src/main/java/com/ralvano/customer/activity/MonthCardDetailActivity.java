/*
 * Shows one month card's details using only the Intent extras it is started with. A LOT_ID of 0,
 * or a missing LOT_ID, selects the roadside layout, which shows SPACES; any other value shows the
 * lot layout with LOT_NAME. The validity range comes from parsing TIME_FROM and TIME_TO as
 * "yyyy-MM-dd HH:mm:ss" and printing only the date parts. The remaining days are counted from the
 * current time to TIME_TO.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.yy.utils.YYDateUtils;

public class MonthCardDetailActivity extends BaseActivity {

	private LinearLayout layoutParkLot, layoutRoadside;
	private TextView tvParkLotName, tvLicense, tvTimeAvailable, tvTimeLong,  tvRoadsideName, tvRoadsideSpaces;
	
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_month_card_detail;
	}

	@Override
	protected void initViews() {
		layoutParkLot = (LinearLayout) findViewById(R.id.layoutParkLot);
		tvParkLotName = (TextView) findViewById(R.id.tvParkLotName);
		tvLicense = (TextView) findViewById(R.id.tvLicense);
		tvTimeAvailable = (TextView) findViewById(R.id.tvTimeAvailable);
		tvTimeLong = (TextView) findViewById(R.id.tvTimeLong);
		layoutRoadside = (LinearLayout) findViewById(R.id.layoutRoadside);
		tvRoadsideName = (TextView) findViewById(R.id.tvRoadsideName);
		tvRoadsideSpaces = (TextView) findViewById(R.id.tvRoadsideSpaces);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("月卡详情");
		
		Intent intent = getIntent();
		// getIntExtra returns the default 0 when LOT_ID is absent, so a caller that omits it gets
		// the roadside view.
		if(intent.getIntExtra("LOT_ID", 0) == 0){
			layoutParkLot.setVisibility(View.GONE);
			layoutRoadside.setVisibility(View.VISIBLE);
			
			tvRoadsideName.setText("路边车位");
			tvRoadsideSpaces.setText(intent.getStringExtra("SPACES"));
		}else{
			layoutParkLot.setVisibility(View.VISIBLE);
			layoutRoadside.setVisibility(View.GONE);
			
			tvParkLotName.setText(intent.getStringExtra("LOT_NAME"));
		}
		
		tvLicense.setText(intent.getStringExtra("CAR_NUMBER"));
		
		YYDateUtils dateFrom = new YYDateUtils(intent.getStringExtra("TIME_FROM"), "yyyy-MM-dd HH:mm:ss");
		YYDateUtils dateTo = new YYDateUtils(intent.getStringExtra("TIME_TO"), "yyyy-MM-dd HH:mm:ss");
		
		// The time of day is dropped: both ends are reformatted to "yyyy-MM-dd" and joined by a
		// separator.
		tvTimeAvailable.setText(dateFrom.getDateToFormat("yyyy-MM-dd") + "至" + dateTo.getDateToFormat("yyyy-MM-dd"));
		
		YYDateUtils now = new YYDateUtils();
		// The day count is measured from the moment the screen opens, not from TIME_FROM.
		tvTimeLong.setText(YYDateUtils.formatDuringForDay(now, dateTo) + "天");
	}

	@Override
	protected void initListeners() {
		
	}

}
