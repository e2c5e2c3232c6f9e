/*
 * Shows parking lots on a map around the user's location or a searched point, lets the user filter
 * them by type, inspect one in a bottom panel, and start driving navigation or open the lot's map
 * page. The first valid location fix centers the map and calls getParks. getParks stores the
 * server's array in allParksData, and showAllParks rebuilds the markers, each carrying a
 * ParkingLot in its extra bundle. A marker tap copies that lot into the selection fields and the
 * panel. mLayerType (0 default, 1 detail, 2 rules, 3 type selector) is shared state:
 * showBottomDetail renders it and onBackPressed steps it back. initListeners uses mBaiduMap and
 * myOrientationListener, which initMap creates, so initDatas must run first.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.ralvano.customer.R;
import com.ralvano.customer.model.ParkingLot;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.utils.MyOrientationListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.utils.YYFileUtils;
import com.yy.utils.YYSDCardUtils;
import com.yy.utils.YYTextViewUtils;
import com.yy.view.YYRectangleRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSpacesActivity extends BaseActivity implements View.OnClickListener{
	private AutoCompleteTextView tvSearchKey;
	private ImageView ivVoiceInput;
	private ImageView ivMapJia;
	private ImageView ivMapJian;
	private TextView tvTraffic;
	private ImageView ivParkType;
	private ImageView ivMapRefresh;
	private ImageView ivMapLoc;
	private LinearLayout layoutRule;
	private TextView tvRuleDetail;
	private TextView tvParkName;
	private TextView tvParkDistance;
	private TextView tvParkFreeNum;
	private TextView tvParkFreeTime;
	private TextView tvParkCharge;
	private LinearLayout layoutRuleContent;
	private TextView tvRuleContent;
	private LinearLayout layoutParkNav;
	private LinearLayout layoutParkMap;
	private ImageView ivDivider;
	private TextView tvShadow;
	private ImageView ivParkTypeClose;
	private YYRectangleRadioGroup rgParkType;
	private MapView mMapView;
	
	//界面显示层级  0底部默认  1详细  2规则  3切换
	private int mLayerType = 0;
	//切换为全部
	private int mRadioPark = 0;
	
	/**
	 * Latest "data" array from the server; showAllParks rebuilds every marker from it, and it
	 * starts empty so nothing is drawn before the first response.
	 */
	private JSONArray allParksData;
	
	/**
	 * Coordinates, name and id of the lot whose marker was last tapped; the navigation button
	 * reads lat, lng and name from here.
	 */
	private double lat;
	private double lng;
	private String name;
	private int id;
	
	/**
	 * Subtracted from the map's maximum zoom level whenever the map is centered on a point, so
	 * centering always zooms to five levels below the closest zoom.
	 */
	private final int MAP_ZOOM = 5;
	private BaiduMap mBaiduMap;
	/**
	 * isFirstLoc lets only the first valid fix center the map and load lots; isFirstLocFailed
	 * limits the server-error toast to one showing.
	 */
	private boolean isFirstLoc = true;
	private boolean isFirstLocFailed = true;
	/**
	 * Set only on the first valid fix and not updated afterwards; the panel distance and the
	 * navigation start point are measured from it.
	 */
	private LatLng mMyLatLng;
	private String mMyAddress;
	private String mCity = "武汉";
	/**
	 * Center at which lots were last loaded after panning; onMapStatusChangeFinish reloads only
	 * when the new center is more than 3000 m from it.
	 */
	private LatLng mLastLatLng;
	/**
	 * Map page URL of the selected lot, set in updateBottomDetail; when empty, the map button
	 * shows a toast instead of opening the page.
	 */
	private String lotIdbnUrl = "";
	
	/**
	 * Marker currently shown with its pressed icon; its title holds the lot's nature id as text,
	 * which decides the normal icon it gets back when reset.
	 */
	Marker mLastMarker;
	//marker图标
	private final int[] icons = {R.mipmap.ic_marker_all,R.mipmap.ic_marker_road,R.mipmap.ic_marker_parkinglot};
	/**
	 * Indexed like icons: 1 is the roadside icon and 2 the parking-lot icon; index 0 is not read
	 * in this class.
	 */
	private final int[] iconsPressed = {R.mipmap.ic_marker_all_pressed,R.mipmap.ic_marker_road_pressed,R.mipmap.ic_marker_parkinglot_pressed};
	//当前中心点经纬度
	private LatLng mCenterLatLng;
	//地图搜索关键字
	private String mkeyWord;
	/**
	 * mkeyLng and mkeyLat hold, as decimal strings, the point that filter changes, refresh and the
	 * locate button query around, and that showAllParks centers on when asked to move.
	 */
	private String mkeyLng;
	private String mkeyLat;
    //搜索请求码
    public static final int REQUSET = 1;
    
    //定位
    private LocationClient mLocClient;
    public MyLocationListenner myListener;
    //方向传感器的值  
    private int mZDirection;  
    private MyOrientationListener myOrientationListener;
    /**
     * Accuracy and coordinates of the last fix, kept so orientation changes can redraw the
     * location dot without waiting for a new fix.
     */
    private float mCurrentAccracy;
    private double mCurrentLantitude;
    private double mCurrentLongitude;  
	
	/**
	 * Binds every view field from the layout; initListeners attaches listeners to these fields, so
	 * this must run first.
	 */
	@Override
	protected void initViews() {		
		tvSearchKey = (AutoCompleteTextView)findViewById(R.id.tvSearchKey);
		ivVoiceInput = (ImageView)findViewById(R.id.ivVoiceInput);
		ivMapJia = (ImageView)findViewById(R.id.ivMapJia);
		ivMapJian = (ImageView)findViewById(R.id.ivMapJian);
		tvTraffic = (TextView)findViewById(R.id.tvTraffic);
		ivParkType = (ImageView)findViewById(R.id.ivParkType);
		ivMapRefresh = (ImageView)findViewById(R.id.ivMapRefresh);
		ivMapLoc = (ImageView)findViewById(R.id.ivMapLoc);
		layoutRule = (LinearLayout)findViewById(R.id.layoutRule);
		tvRuleDetail = (TextView)findViewById(R.id.tvRuleDetail);
		tvParkName = (TextView)findViewById(R.id.tvParkName);
		tvParkDistance = (TextView)findViewById(R.id.tvParkDistance);
		tvParkFreeNum = (TextView)findViewById(R.id.tvParkFreeNum);
		tvParkFreeTime = (TextView)findViewById(R.id.tvParkFreeTime);
		tvParkCharge = (TextView)findViewById(R.id.tvParkCharge);
		layoutRuleContent = (LinearLayout)findViewById(R.id.layoutRuleContent);
		tvRuleContent = (TextView)findViewById(R.id.tvRuleContent);
		layoutParkNav = (LinearLayout)findViewById(R.id.layoutParkNav);
		layoutParkMap = (LinearLayout)findViewById(R.id.layoutParkMap);
		ivDivider = (ImageView)findViewById(R.id.ivDivider);
		tvShadow = (TextView)findViewById(R.id.tvShadow);
		ivParkTypeClose = (ImageView)findViewById(R.id.ivParkTypeClose);
		rgParkType = (YYRectangleRadioGroup)findViewById(R.id.rgParkType);
		mMapView = (MapView)findViewById(R.id.mapView);
		
	}

	/**
	 * Starts with an empty lot list and builds the map, location client and orientation listener
	 * through initMap.
	 */
	@Override
	protected void initDatas() {		
		tvTitle.setText("找车位");
		allParksData = new JSONArray();
		initMap();
	}

	@Override
	protected void initListeners() {
		tvSearchKey.setOnClickListener(this);
		ivVoiceInput.setOnClickListener(this);
		ivMapJia.setOnClickListener(this);
		ivMapJian.setOnClickListener(this);
		tvTraffic.setOnClickListener(this);
		ivParkType.setOnClickListener(this);
		ivMapRefresh.setOnClickListener(this);
		ivMapLoc.setOnClickListener(this);
		tvRuleDetail.setOnClickListener(this);
		layoutParkNav.setOnClickListener(this);
		layoutParkMap.setOnClickListener(this);
		ivParkTypeClose.setOnClickListener(this);
		tvShadow.setOnClickListener(this);
		// Returning true consumes every touch on the detail panel, so touches on it are not passed
		// on to views beneath it, such as the map.
		layoutRule.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Each choice stores the type code sent to the server (0 all, 1 roadside, 2 parking lot, 3
		// paid) and a matching button icon, then closes the selector and reloads around
		// mkeyLng/mkeyLat with move 1, which recenters the map.
		rgParkType.setOnCheckedChangeListener(new YYRectangleRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(YYRectangleRadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.rbAll:	//全部
						mRadioPark = 0;
						ivParkType.setImageResource(R.mipmap.ic_marker_selector_all);
						break;
					case R.id.rbParkinglot:	//停车场
						mRadioPark = 2;
						ivParkType.setImageResource(R.mipmap.ic_marker_selector_parkinglot);
						break;
					case R.id.rbRoad:	//路边
						mRadioPark = 1;
						ivParkType.setImageResource(R.mipmap.ic_marker_selector_road);
						break;
					case R.id.rbMoney:	//有偿
						mRadioPark = 3;
						ivParkType.setImageResource(R.mipmap.ic_marker_selector_money);
						break;
				}
				dismissSelectorLayer();
				getParks(mkeyLng,mkeyLat,mRadioPark,1);
			}
		});

		// Each heading change re-sends the last stored fix with the new direction, so the location
		// arrow turns between location fixes.
		myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {  
            @Override  
            public void onOrientationChanged(float x) {  
                mZDirection = (int) x;  
                //设定定位数据  
                mBaiduMap.setMyLocationData(new MyLocationData.Builder()  
                        .accuracy(mCurrentAccracy)  
                        .direction(mZDirection)  
                        .latitude(mCurrentLantitude)  
                        .longitude(mCurrentLongitude)  
                        .build());  
            }  
        });
		
		//地图变化监听
	    mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
	        
			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
			
			}
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// The visible area's center becomes the query point after every pan or zoom.
				// Example: a 2 km pan keeps the current markers, a 3.5 km pan reloads with move 0
				// so the camera stays where the user left it, and that center becomes the new
				// mLastLatLng.
				mCenterLatLng = mBaiduMap.getMapStatus().bound.getCenter();
				double distance = DistanceUtil.getDistance(mCenterLatLng, mLastLatLng);
				if(distance > 3000){
					getParks(mCenterLatLng.longitude+"", mCenterLatLng.latitude+"", mRadioPark,0);
					mLastLatLng = mCenterLatLng;
				}
				mkeyLat = mCenterLatLng.latitude+"";
				mkeyLng = mCenterLatLng.longitude+"";
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {			
			
			}
	    });
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only markers whose lot data was fully parsed in showAllParks carry a bundle;
				// returning false for others leaves the click to the map's default handling.
				if(marker.getExtraInfo() == null)
					return false;
				
				ParkingLot plot = (ParkingLot)marker.getExtraInfo().get("pLot");
				lat = plot.getLat();
				lng = plot.getLng();
				name = plot.getName();
				id = plot.getId();
				//底部显示详情
				mLayerType = 1;
				updateBottomDetail(plot);
				showBottomDetail();
				//更改点击图标
				BitmapDescriptor bdRoad = BitmapDescriptorFactory.fromResource(icons[1]);
				BitmapDescriptor bdParkinglot = BitmapDescriptorFactory.fromResource(icons[2]);
				if(mLastMarker != null){
					if(mLastMarker.getTitle().equals("3")){
						mLastMarker.setIcon(bdRoad);
					}else{
						mLastMarker.setIcon(bdParkinglot);
					}
				}
				BitmapDescriptor bdRoadP = BitmapDescriptorFactory.fromResource(iconsPressed[1]);
				BitmapDescriptor bdParkinglotP = BitmapDescriptorFactory.fromResource(iconsPressed[2]);
				if(plot.getNatureId() == 3){
					marker.setIcon(bdRoadP);
				}else{
					marker.setIcon(bdParkinglotP);
				}
				mLastMarker = marker;
				// Stores the nature id so a later reset here or in showBottomDetail can pick the
				// right normal icon.
				marker.setTitle(plot.getNatureId()+"");
				return true;
			}
		});
		
		// Tapping empty map or a map POI returns to mode 0, which hides the panel and resets the
		// highlighted marker's icon.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				mLayerType = 0;
				showBottomDetail();
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				mLayerType = 0;
				showBottomDetail();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Text and voice search open SearchActivity with the same request code, differing only
			// in the isVoice flag; the chosen place comes back through onActivityResult.
			case R.id.tvSearchKey:	//搜索
				Intent searchIntent = new Intent(DiscoverSpacesActivity.this, SearchActivity.class);
				Bundle searchBundle = new Bundle();
				searchBundle.putString("city", mCity);
				searchBundle.putBoolean("isVoice", false);
				searchIntent.putExtras(searchBundle);
				startActivityForResult(searchIntent,REQUSET);
				break;
				
			case R.id.ivVoiceInput:	//语音搜索
				Intent voiceIntent = new Intent(DiscoverSpacesActivity.this,SearchActivity.class);
				Bundle voiceBundle = new Bundle();
				voiceBundle.putString("city", mCity);
				voiceBundle.putBoolean("isVoice", true);
				voiceIntent.putExtras(voiceBundle);
				startActivityForResult(voiceIntent,REQUSET);
				break;
				
			case R.id.ivMapJia:
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
				break;
				
			case R.id.ivMapJian:
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
				break;
				
			case R.id.tvTraffic:	
				// Toggles the traffic layer, with the button's color and top icon showing whether
				// it is on.
				if(mBaiduMap.isTrafficEnabled()){
					mBaiduMap.setTrafficEnabled(false);
					tvTraffic.setTextColor(Color.parseColor("#666666"));
					YYTextViewUtils.setDrawableTop(tvTraffic, R.mipmap.map_traffic);
				}else{
					mBaiduMap.setTrafficEnabled(true);
					tvTraffic.setTextColor(Color.parseColor("#48b4ff"));
					YYTextViewUtils.setDrawableTop(tvTraffic, R.mipmap.map_traffic_pressed);
				}
				break;
				
			case R.id.ivParkType:	//切换图标
				showSelectorLayer();
				break;
				
			case R.id.ivParkTypeClose:
				dismissSelectorLayer();
				break;
				
			case R.id.tvShadow:
				dismissSelectorLayer();
				break;
				
			case R.id.ivMapRefresh:
				mapRefresh();
				break;
				
			case R.id.ivMapLoc:	//定位
				// Does nothing before the first fix; afterwards it clears the search text and
				// reloads around the user's position with move 1, recentering the map there.
				if(mMyLatLng != null){
					mkeyLng = mMyLatLng.longitude+"";
					mkeyLat = mMyLatLng.latitude+"";
					tvSearchKey.setText("");
					getParks(mkeyLng,mkeyLat,mRadioPark,1);
				}
				break;
				
			case R.id.tvRuleDetail:	//显示详情
				// Toggles between detail (1) and rules (2); from modes 0 or 3 it goes to 1.
				if(mLayerType == 1){
					mLayerType = 2;
				}else{
					mLayerType = 1;
				}
				showBottomDetail();
				break;
				
			case R.id.layoutParkNav:
				// Navigation starts only after the navigation SDK reports it is initialized, which
				// initNavi triggers once the map has loaded; before that the tap does nothing.
				if(BaiduNaviManager.isNaviInited()){
					routePlanToNavi(lng,lat,name,BNRoutePlanNode.CoordinateType.BD09LL);
				}				
				break;
				
			case R.id.layoutParkMap:
				// An empty URL means the selected lot has no map page, so only a toast is shown.
				if(TextUtils.isEmpty(lotIdbnUrl)){
					YYToast.show(this, "暂无该停车场地图");
					return;
				}
				// Logged-in users open BluetoothNavi with the lot URL extended by stored account
				// values; others are sent to LoginActivity first.
				if(sp.getData("IS_LOGIN", false)){
					Intent intent = new Intent(DiscoverSpacesActivity.this,BluetoothNavi.class);
					intent.putExtra("bnUrl", lotIdbnUrl + "&userid=" + sp.getData("USER_ID", 0) + "&pword=" + sp.getData("USER_PASSWORD", ""));
					startActivity(intent);
				}else{
					Intent intent = new Intent(DiscoverSpacesActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				
				break;
				
			default:
				break;
		}
	}

	//地图生命周期
	@Override
	protected void onPause() {
		super.onPause();
		// The map view's pause and resume follow the activity's, as the map SDK needs.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	//定位
	@Override
	protected void onStart() {
		super.onStart();
		// Location updates and the orientation sensor run only while the activity is visible; the
		// isStarted check keeps the client from being started twice.
		mBaiduMap.setMyLocationEnabled(true);
		if(!mLocClient.isStarted()){
			mLocClient.start();
		}
		//开启方向传感器
		myOrientationListener.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		//停止定位
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient.stop();
		myOrientationListener.stop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Cleared after destroy so MyLocationListenner can ignore fixes that still arrive
		// afterwards.
		mMapView = null;
	}
	
	//初始化地图
	private void initMap(){
		// Creates the orientation listener that initListeners later wires up, and hides the map's
		// zoom controls.
		myOrientationListener = new MyOrientationListener(getApplicationContext());
		//隐藏缩放按钮
        mMapView.showZoomControls(false);
        // Every ImageView child of the map view is hidden.
        for (int i = 0; i < mMapView.getChildCount(); i++) {
			View child = mMapView.getChildAt(i);
			if(child instanceof ImageView)
				child.setVisibility(View.GONE);
		}
		
		mBaiduMap = mMapView.getMap();
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.getUiSettings().setCompassEnabled(false);

		// Navigation SDK initialization waits until the map has finished loading.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				initNavi();
			}
		});
		// 设置自定义图标
		MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked));
		mBaiduMap.setMyLocationConfigeration(config);
		
		mLocClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		// bd09ll coordinates match the BD09LL type used for navigation nodes; a fix is requested
		// every 1000 ms, with address lookup so the first fix can name the navigation start. The
		// client is only configured here and started in onStart.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocClient.setLocOption(option);
		
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A search result supplies the keyword and coordinates as strings, and both coordinate
		// extras must be present and numeric for parseDouble. Setting mLastLatLng to the searched
		// point means the camera move made by getParks ends close to it, so
		// onMapStatusChangeFinish does not load a second time.
		if(requestCode==REQUSET && resultCode==RESULT_OK){
			mkeyWord = data.getStringExtra("keyWord");
			mkeyLng = data.getStringExtra("keyLng").toString();
			mkeyLat = data.getStringExtra("keyLat").toString();
			mCenterLatLng = new LatLng(Double.parseDouble(mkeyLat), Double.parseDouble(mkeyLng));
			mLastLatLng = mCenterLatLng;
			tvSearchKey.setText(mkeyWord);
			getParks(mkeyLng,mkeyLat,mRadioPark,1);
		}
	}
	
	//获取停车场
    private void getParks(String lng,String lat,int parkType,final int move){
		final HttpClient httpClient = new HttpClient(this);
		NetworkFunction.getParks(httpClient, sp.getData("IS_LOGIN", false), sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), lng, lat, parkType, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				httpClient.cannelProgressBar();
			}

			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject json = new JSONObject(info.result);
					// Markers are replaced only when the "success" field is the string "true"; on
					// any other reply the current markers stay.
					if(json.getString("success").equals("true")){
						allParksData = json.getJSONArray("data");
						showAllParks(move);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				// Runs after the catch too, so the progress bar closes even when the reply is not
				// valid JSON.
				httpClient.cannelProgressBar();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
		});
	}
	
	//显示所有停车场
	private void showAllParks(int move){
		// Removes every overlay before drawing, so the map shows only the latest data.
		mBaiduMap.clear();
		
		int resId;
		for (int i = 0; i < allParksData.length(); i++) {
			try {
				JSONObject parkJsonObject = allParksData.getJSONObject(i);
				LatLng latLng = new LatLng(parkJsonObject.getDouble("lat"), parkJsonObject.getDouble("lng"));
				
				// optInt yields 0 when "nature.id" is missing, which falls to the parking-lot
				// icon.
				if(parkJsonObject.optInt("nature.id") == 3){	//路边
					resId = icons[1];
				}else{			//停车场
					resId = icons[2];
				}
					
				MarkerOptions option = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(resId));
				// The marker is added before the lot fields are read, so if a required field such
				// as "distance" is missing, the marker stays on the map without lot data.
				Marker marker = (Marker)mBaiduMap.addOverlay(option);
				
				ParkingLot plot = new ParkingLot();
				plot.setId(parkJsonObject.getInt("id"));
				plot.setName(parkJsonObject.getString("name"));
				plot.setAddress(parkJsonObject.getString("address"));
				plot.setDistance(parkJsonObject.getInt("distance"));
				plot.setPrice((float) parkJsonObject.getDouble("price"));
				plot.setLat(parkJsonObject.getDouble("lat"));
				plot.setLng(parkJsonObject.getDouble("lng"));
				plot.setIpsNum(parkJsonObject.getInt("ipsNum"));
				plot.setIplNum(parkJsonObject.getInt("iplNum"));
				plot.setIpsRemainNum(parkJsonObject.getInt("ipsRemainNum"));
				plot.setIplRemainNum(parkJsonObject.getInt("iplRemainNum"));
				plot.setNatureId(parkJsonObject.getInt("nature.id"));
				plot.setNatureName(parkJsonObject.optString("nature.nature"));
				plot.setType(parkJsonObject.getInt("type.id"));
				plot.setInfo(parkJsonObject.optString("info"));
				plot.setFreeTime(parkJsonObject.optString("freeTime"));
				// The map page URL is optional; optString gives an empty string when absent, which
				// later hides the map button.
				plot.setLotIdbnUrl(parkJsonObject.optString("bnUrl"));
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("pLot", plot);
				marker.setExtraInfo(bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Example: with a maximum zoom of 21 the map centers on the query point at level 16.
		if(move == 1){
			if(!TextUtils.isEmpty(mkeyLat) && !TextUtils.isEmpty(mkeyLng)){
				MapStatusUpdate m1 = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mkeyLat), Double.parseDouble(mkeyLng)), mBaiduMap.getMaxZoomLevel()-MAP_ZOOM);
				mBaiduMap.setMapStatus(m1);
			}
		}
	}
	
	//初始化驾车导航
	private void initNavi() {
		// Needs an SD card path and an "OKPS" folder under it; otherwise it returns quietly,
		// navigation is never initialized, and the navigation button stays inert.
		String sdcardPath = YYSDCardUtils.getSDCardPath();
		if(sdcardPath==null){
			return;
		}else{
			String path = sdcardPath+"/OKPS";
			if(!YYFileUtils.createFolder(path)){
				return;
			}
		}
		
		// Initializes the navigation SDK on the SD card root with the "OKPS" folder; when
		// initialization starts, the speech app id is passed to the SDK settings.
		BaiduNaviManager.getInstance().init(this, sdcardPath, "OKPS" ,new BaiduNaviManager.NaviInitListener() {
	        @Override
	        public void onAuthResult(int status, String msg) {
	        }

	        public void initSuccess() {
	        }

	        public void initStart() {
	        	//设置APPId
		    	Bundle bundle = new Bundle();
		    	bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
				BNaviSettingManager.setNaviSdkParam(bundle);
	        }

	        public void initFailed() {
	        }

	    }, null, null, null);
    }

	//显示驾车导航
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener{
        /**
         * Keeps the start node so that, once route planning finishes, onJumpToNavigator can open
         * BNDemoGuideActivity with it as the "routePlanNode" extra.
         */
        private BNRoutePlanNode mBNRoutePlanNode = null;
        
        public DemoRoutePlanListener(BNRoutePlanNode node){
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(DiscoverSpacesActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
        }
    }
	
	private void routePlanToNavi(Double lng, Double lat, String name, BNRoutePlanNode.CoordinateType coType) {
		// Routes from the first location fix to the selected lot; closer than 50 m only a toast is
		// shown. The node list must stay in order: start first, then destination.
		LatLng parkLatLng = new LatLng(lat, lng);
		double distance = DistanceUtil.getDistance(mMyLatLng, parkLatLng);
		if(distance < 50){
			Toast.makeText(this, "距离过近无法导航", Toast.LENGTH_SHORT).show();
			return;
		}
		BNRoutePlanNode sNode = new BNRoutePlanNode(mMyLatLng.longitude, mMyLatLng.latitude, mMyAddress, null, coType);
        BNRoutePlanNode eNode = new BNRoutePlanNode(lng, lat, name, null, coType);
        
        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
        list.add(sNode);
        list.add(eNode);
        
        BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
    }
	
	//地图信息刷新
	private void mapRefresh(){
		// Without a search keyword, it reloads around the current view center; with one, it keeps
		// the searched point. Nothing happens until a center exists, and move 0 keeps the camera
		// still.
		if(mCenterLatLng != null){
			if(mkeyWord==null || mkeyWord.equals("")){
				mkeyLng = mCenterLatLng.longitude+"";
				mkeyLat = mCenterLatLng.latitude+"";
			}
			getParks(mkeyLng,mkeyLat,mRadioPark,0);
		}
	}
	
	//定位监听
	public class MyLocationListenner implements BDLocationListener {
		//接收异步返回定位结果
		@Override
		public void onReceiveLocation(BDLocation location) {
			//界面销毁后不再处理
			if (location == null || mMapView == null)
				return;
			// Only GPS, network and offline fixes update the dot; their accuracy and coordinates
			// are stored for the orientation listener.
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(mZDirection)//方向
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				
				mCurrentAccracy = location.getRadius();
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();
				mBaiduMap.setMyLocationData(locData);
				
				if (isFirstLoc) {	//第一次定位时回到定位点
					isFirstLoc = false;
					// The first fix sets the user's position and address, the last-load point, the
					// center and the query point, then zooms there and loads lots. Because
					// mLastLatLng is set before the camera moves, the resulting status change sees
					// almost no distance and does not reload.
					mMyLatLng = new LatLng(mCurrentLantitude, mCurrentLongitude);
					mMyAddress = location.getAddress().address;
					mLastLatLng = mMyLatLng;
					mCenterLatLng = mMyLatLng;
					mkeyLat = mCenterLatLng.latitude+"";
					mkeyLng = mCenterLatLng.longitude+"";
					MapStatusUpdate m1 = MapStatusUpdateFactory.newLatLngZoom(mMyLatLng, mBaiduMap.getMaxZoomLevel()-MAP_ZOOM);
					mBaiduMap.setMapStatus(m1);
					
					getParks(mCurrentLongitude+"",mCurrentLantitude+"",mRadioPark,0);
					
					// Keeps the default city when none is reported; the city is passed to
					// SearchActivity.
					if(location.getCity() != null)
					mCity = location.getCity();
				}

			}else if(location.getLocType() == BDLocation.TypeServerError){
				if(isFirstLocFailed){
					isFirstLocFailed = false;
					Toast.makeText(DiscoverSpacesActivity.this,"请检查是否禁用获取位置信息权限", Toast.LENGTH_LONG).show();
				}
			}else if(location.getLocType() == BDLocation.TypeNetWorkException){
				
			}else if(location.getLocType() == BDLocation.TypeCriteriaException){
				
			}else{
				
			}
			
		}
		
	}
	
	//更新底部详情
	private void updateBottomDetail(ParkingLot plot){
		
		// The divider and map button are shown only when the lot has a map page URL.
		if(TextUtils.isEmpty(plot.getLotIdbnUrl())){
			ivDivider.setVisibility(View.GONE);
			layoutParkMap.setVisibility(View.GONE);
		}else{
			ivDivider.setVisibility(View.VISIBLE);
			layoutParkMap.setVisibility(View.VISIBLE);
		}
		
		lotIdbnUrl = plot.getLotIdbnUrl();
		
		tvParkName.setText(plot.getName());

		// Example: 850 m shows "850m"; 2345 m gives Math.round(23.45) = 23, divided by 10d is 2.3,
		// shown as "2.3km".
		double distance = DistanceUtil.getDistance(mMyLatLng, new LatLng(plot.getLat(), plot.getLng()));
		if (distance < 1000) {
			tvParkDistance.setText(Math.round(distance) + "m");
		} else {
			tvParkDistance.setText(Math.round(distance/100) / 10d + "km");
		}
		
		// Shows remaining over total using only the ips counts, with the remaining number colored.
		tvParkFreeNum.setText(Html.fromHtml("<font color='#00ccff'>" + plot.getIpsRemainNum() + "</font>/" + plot.getIpsNum()));
		
		tvParkFreeTime.setText(Html.fromHtml("<font color='#00ccff'>" + plot.getFreeTime() + "</font>分钟"));
		
		tvParkCharge.setText(Html.fromHtml("<font color='#00ccff'>" + plot.getPrice() + "</font>元/小时"));
		// The lot info is rendered as HTML, with a placeholder when it is empty.
		if(TextUtils.isEmpty(plot.getInfo())){
			tvRuleContent.setText("暂无数据");
		}else{
			tvRuleContent.setText(Html.fromHtml(plot.getInfo()));
		}		
	}
	
	//显示详情
	private void showBottomDetail(){
		// Modes 0 and 3 render the same way: the panel is hidden and the highlighted marker gets
		// its normal icon back. Mode 1 shows the collapsed panel, and mode 2 expands the rules
		// with the "收起" label.
		switch (mLayerType) {
			case 0://底部默认
				layoutRule.setVisibility(View.GONE);
				tvRuleDetail.setText("详情");
				YYTextViewUtils.setDrawableRight(tvRuleDetail, R.mipmap.main_top);
				layoutRuleContent.setVisibility(View.GONE);
				//更改点击图标
				BitmapDescriptor bdRoad0 = BitmapDescriptorFactory.fromResource(icons[1]);
				BitmapDescriptor bdParkinglot0 = BitmapDescriptorFactory.fromResource(icons[2]);
				if(mLastMarker != null){
					if(mLastMarker.getTitle().equals("3")){
						mLastMarker.setIcon(bdRoad0);
					}else{
						mLastMarker.setIcon(bdParkinglot0);
					}
				}
				break;
			case 1://底部详情
				layoutRule.setVisibility(View.VISIBLE);
				tvRuleDetail.setText("详情");
				YYTextViewUtils.setDrawableRight(tvRuleDetail, R.mipmap.main_top);
				layoutRuleContent.setVisibility(View.GONE);
				break;
			case 2://底部规则
				layoutRule.setVisibility(View.VISIBLE);
				tvRuleDetail.setText("收起");
				YYTextViewUtils.setDrawableRight(tvRuleDetail, R.mipmap.main_buttom);
				layoutRuleContent.setVisibility(View.VISIBLE);
				break;
			case 3://切换
				layoutRule.setVisibility(View.GONE);
				tvRuleDetail.setText("详情");
				YYTextViewUtils.setDrawableRight(tvRuleDetail, R.mipmap.main_top);
				layoutRuleContent.setVisibility(View.GONE);
				//更改点击图标
				BitmapDescriptor bdRoad3 = BitmapDescriptorFactory.fromResource(icons[1]);
				BitmapDescriptor bdParkinglot3 = BitmapDescriptorFactory.fromResource(icons[2]);
				if(mLastMarker != null){
					if(mLastMarker.getTitle().equals("3")){
						mLastMarker.setIcon(bdRoad3);
					}else{
						mLastMarker.setIcon(bdParkinglot3);
					}
				}
				break;
		}
	}
	
	//显示选择切换
	private void showSelectorLayer(){
		// Switches to mode 3, which hides the detail panel first; the shadow appears only after
		// the slide-in animation ends.
		mLayerType = 3;
		showBottomDetail();
		
		ivParkTypeClose.setVisibility(View.VISIBLE);
		rgParkType.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.marker_in_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tvShadow.setVisibility(View.VISIBLE);
			}
		});
		rgParkType.startAnimation(animation);
		
	}
	
	private void dismissSelectorLayer(){
		// Sets mode 0 without calling showBottomDetail, since mode 3 already hid the panel; the
		// selector views are hidden only when the slide-out animation ends.
		mLayerType = 0;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.marker_out_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tvShadow.setVisibility(View.GONE);
				ivParkTypeClose.setVisibility(View.GONE);
				rgParkType.setVisibility(View.GONE);
			}
		});
		rgParkType.startAnimation(animation);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps out one layer at a time: selector to default, rules to detail, detail to
		// default; only from default does it leave the activity.
		if(mLayerType == 3){
			mLayerType = 0;
			dismissSelectorLayer();
		}else if(mLayerType == 2){
			mLayerType = 1;
			showBottomDetail();
		}else if(mLayerType == 1){
			mLayerType = 0;
			showBottomDetail();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Supplies the layout that the base activity inflates.
	 */
	@Override
	protected int setLayoutId() {
		return R.layout.activity_discover_spaces;
	}
}
