/*
 * Shows a route node handed over by the launching screen: initDatas reads the serialized node from
 * the intent and writes its name and coordinates into two text views.
 */
package com.ralvano.customer.activity;

import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.ralvano.customer.R;

/**
 * 导航页：显示路线规划传来的节点
 */
public class BNDemoGuideActivity extends BaseActivity {

	@Override
	protected int setLayoutId() {
		return R.layout.activity_bn_guide;
	}

	@Override
	protected void initViews() {}

	@Override
	protected void initDatas() {
		tvTitle.setText("导航");
		// The extra key must match the key the caller used when it put the node into the intent,
		// and the stored object must be a BNRoutePlanNode for the cast to hold.
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
		((TextView) findViewById(R.id.tvGuideName)).setText(node.getName());
		((TextView) findViewById(R.id.tvGuideLatLng)).setText("纬度 " + node.getLatitude() + "，经度 " + node.getLongitude());
	}

	@Override
	protected void initListeners() {}
}
