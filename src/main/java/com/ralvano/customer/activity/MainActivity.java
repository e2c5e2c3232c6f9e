/*
 * Runs the home screen of a parking customer app. A location client finds the device's city, and
 * that city drives the advert list, the weather header and a push tag. For a user who is logged in
 * and has a stored password, the screen loads parking records into a horizontal gallery and asks
 * for each record's pay sum. It also loads the car lock states and the most recent order. All of
 * this state lives in the shared items list and the views. Pull-to-refresh, activity results and
 * EventBus events start the reloads, and a self-reposting runnable rebinds the cards every second.
 * initListeners calls adapter.setListener, so initDatas must create the adapter first.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.ralvano.customer.R;
import com.ralvano.customer.adapter.ParkInfoNewAdapter;
import com.ralvano.customer.dialog.LogoutDialog;
import com.ralvano.customer.dialog.SetPasswordDialog;
import com.ralvano.customer.events.ApkDownloadEvent;
import com.ralvano.customer.events.CountDownEvent;
import com.ralvano.customer.events.LoginEvent;
import com.ralvano.customer.events.LogoutEvent;
import com.ralvano.customer.events.OrderEvent;
import com.ralvano.customer.events.ParkEvent;
import com.ralvano.customer.events.RegisterEvent;
import com.ralvano.customer.model.Orders;
import com.ralvano.customer.model.ParkIncome;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.utils.JPushUtil;
import com.ralvano.customer.utils.Utils;
import com.ralvano.customer.utils.VersionUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.yy.activity.YYApplication;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshScrollView;
import com.yy.utils.YYBitmapDownloadUtils;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYScreenUtils;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYSystemUtils;
import com.yy.utils.YYTextViewUtils;

import de.greenrobot.event.EventBus;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable id on this screen. initListeners registers only
 * ivDrawer, ivMenu and layoutOrder. The drawer and shortcut ids in the switch reach this method
 * only if some other code sets this activity as their click listener.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They must stay
     * distinct, because each code picks its own reload rule when the started screen returns
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_SELF_PARK = 0;
    public static final int REQUEST_CODE_ORDER_LATELY = 1;
    public static final int REQUEST_CODE_ORDER_LIST = 2;
    public static final int REQUEST_CODE_SELF_PAY = 3;

    /**
     * View references bound once in initViews. The casts there must match the view types in
     * activity_main, or findViewById fails with a ClassCastException.
     */
    private LinearLayout layoutParkNone, layoutAdvert, layoutDots, layoutOrder;
    private FrameLayout layoutParkInfo;
    private ImageView ivDrawer, ivAvatar, ivWeather, ivAirDot, ivMenu;
    private TextView tvTemp, tvCity, tvDescribe, tvName, tvApkDownload, tvAirCondition;
    private DrawerLayout mDrawerLayout;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private RecyclerView rvParkInfo;

    /**
     * The backing list handed to ParkInfoNewAdapter. It is final and only mutated in place (clear,
     * add), so the adapter always holds the same list object. Every change must be followed by
     * notifyDataSetChanged. getPaySum and the lock and pay callbacks index into it by adapter
     * position.
     */
    private final List<ParkIncome> items = new ArrayList<>();
    /**
     * Created in initDatas; initListeners, the timer runnable, getMyCars and the status loaders
     * all use it after that.
     */
    private ParkInfoNewAdapter adapter;

    // 定位
    private LocationClient mLocClient;
    /**
     * Registered on each new LocationClient that initLocation builds, so every recreated client
     * reports to the same handler.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Set only by mTagsCallback on result code 0. While it stays false, every usable location fix
     * with a city sends the city tag again. Logout does not reset it.
     */
    private boolean setTagSuccess = false;
    /**
     * Makes sure the add-car screen opens at most once between logouts, even though getMyCars runs
     * after login and after every non-empty park-status load. LogoutEvent sets it back to false.
     */
    private boolean hasRequestCar = false;
    /**
     * carNum and isLock are written by onLock just before it calls lock(), which reads them to
     * build the request. They carry the chosen card's values from the adapter callback into the
     * network call.
     */
    private String carNum = "";
    private int isLock = 0;

    @Override
    protected int setLayoutId() {
        // BaseActivity inflates this layout; every id looked up in initViews and onClick must
        // exist in it.
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Each lookup casts to a concrete type, so changing a view's type in the layout requires
        // changing the matching cast here.
        layoutParkNone = (LinearLayout) findViewById(R.id.layoutParkNone);
        layoutParkInfo = (FrameLayout) findViewById(R.id.layoutParkInfo);
        ivDrawer = (ImageView) findViewById(R.id.ivDrawer);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        ivWeather = (ImageView) findViewById(R.id.ivWeather);
        tvTemp = (TextView) findViewById(R.id.tvTemp);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvDescribe = (TextView) findViewById(R.id.tvDescribe);
        tvName = (TextView) findViewById(R.id.tvName);
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvApkDownload = (TextView) findViewById(R.id.tvApkDownload);
        ivAirDot = (ImageView) findViewById(R.id.ivAirDot);
        tvAirCondition = (TextView) findViewById(R.id.tvAirCondition);
        layoutAdvert = (LinearLayout) findViewById(R.id.layoutAdvert);
        rvParkInfo = (RecyclerView) findViewById(R.id.rvParkInfo);
        layoutOrder = (LinearLayout) findViewById(R.id.layoutOrder);
        layoutDots = (LinearLayout) findViewById(R.id.layoutDots);
    }

    @Override
    protected void initDatas() {
        // Registration makes the onEventMainThread methods receive events posted elsewhere.
        // onDestroy unregisters, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        // Hides the title bar and divider inherited from the base activity, because this screen
        // draws its own header.
        layoutTitle.setVisibility(View.GONE);
        tvDivider.setVisibility(View.GONE);
        adapter = new ParkInfoNewAdapter(items);
        // The gallery manager is attached to rvParkInfo with initial position 0 before the adapter
        // is set. It then lays out the cards horizontally and reports which card is selected.
        GalleryLayoutManager manager = new GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL);
        manager.attach(rvParkInfo, 0);
        rvParkInfo.setAdapter(adapter);
        // The dot indicator is rebuilt after each selection. The position is captured as final for
        // use in the delayed runnable.
        manager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, final int position) {
                // Waits 200 ms before redrawing the dots. For example, selecting card 2 of 3
                // redraws three dots with the middle one focused.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDots(position);
                    }
                }, 200);
            }
        });
        // Creates the location client here; onStart is what actually starts it, and the listener
        // stops it after the first usable fix.
        initLocation();
        VersionUtil.getSeverVersionCode(this, false);

        // Another screen can pass an advert link in the launching intent. When ADVERT_WEB_URL is
        // non-empty, the web page opens on top of this screen straight away, with ADVERT_TITLE
        // (possibly null) as its title.
        String webURL = getIntent().getStringExtra("ADVERT_WEB_URL");
        String advertTitle = getIntent().getStringExtra("ADVERT_TITLE");
        if (!TextUtils.isEmpty(webURL)) {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("TITLE", advertTitle);
            intent.putExtra("URL", webURL);
            startActivity(intent);
        }

        // A logged-in user with no stored password gets a password dialog that cannot be cancelled
        // by touching outside or by Back. The early return skips the timer and all data loads
        // until a LoginEvent arrives. Otherwise the timer starts after 1 s and cars, park status
        // and the latest order load in parallel.
        if (sp.getData("IS_LOGIN", false)) {
            if (TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
                SetPasswordDialog dialog = new SetPasswordDialog();
                dialog.builder(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.forbidBack(true);
                dialog.show();
                return;
            }
            handler.postDelayed(runnable, 1000);
            getMyCars();
            getMyParkStatus();
            getLatelyOrder();
        }
    }

    @Override
    protected void initListeners() {
        ivDrawer.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        layoutOrder.setOnClickListener(this);
        // Each pull recreates the location client, so weather, adverts and the tag are refreshed
        // along with the parking data. The old client is stopped first. The new client is never
        // started, so the isStarted check always leads to start.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mLocClient.stop();
                initLocation();
                if (!mLocClient.isStarted())
                    mLocClient.start();
                // Logged in: getMyParkStatus ends the refresh spinner in both its success and its
                // failure callbacks. Logged out: no request runs, so the spinner is closed after 1
                // s here instead.
                if (sp.getData("IS_LOGIN", false)) {
                    getMyParkStatus();
                    getLatelyOrder();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });
        // Routes card buttons from the adapter back to this screen; pos is the adapter position,
        // which is also the index into items.
        adapter.setListener(new ParkInfoNewAdapter.LockListener() {
            @Override
            public void onLock(int pos) {
                // Copies the card's car number and lock flag into fields before lock() runs,
                // because lock() reads the fields rather than taking parameters.
                carNum = items.get(pos).getCarNum();
                isLock = items.get(pos).getIsLock();
                lock();
            }

            @Override
            public void onPay(int pos) {
                // The record is captured as final, so the confirm callback pays for the card
                // tapped even if items is reloaded while the dialog is open.
                final ParkIncome info = items.get(pos);
                final LogoutDialog dialog = new LogoutDialog();
                dialog.builder(MainActivity.this);
                // LogoutDialog serves as a generic confirm dialog here. Only its confirm callback
                // triggers selfPay, and cancelling does nothing.
                dialog.setListener(new LogoutDialog.OnLogoutClickListener() {
                    @Override
                    public void onLogout() {
                        selfPay(info.getSpacesLogId(), info.getLotId(), info.getSpacesId(), info.getCarNum(), info.getTimeFrom());
                    }
                });
                // The message inserts the lot's timeOut value. For example, a timeOut of 15 gives
                // a sentence that names 15 minutes.
                dialog.show("缴费取车确认", "请在" + info.getTimeOut() + "分钟之内完成支付并离场，如未完成将继续计费");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every entry that needs an account follows the same rule: open the target when IS_LOGIN
        // is true, otherwise open LoginActivity. The login screen is started without a request
        // code, so its result never reaches onActivityResult. Refresh after login comes through
        // LoginEvent instead.
        switch (v.getId()) {
            case R.id.ivDrawer:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.tvMainParkSelf: {
                if (sp.getData("IS_LOGIN", false)) {
                    Intent intent = new Intent(MainActivity.this, SelfParkingActivity.class);
                    // Started for a result, so returning with RESULT_OK reloads park status and
                    // the latest order.
                    startActivityForResult(intent, REQUEST_CODE_SELF_PARK);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.tvBill: {
                if (sp.getData("IS_LOGIN", false)) {
                    // The order list returns a paymentSuccess extra; onActivityResult reloads only
                    // when it is true.
                    startActivityForResult(new Intent(MainActivity.this, MyOrderListActivity.class), REQUEST_CODE_ORDER_LIST);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.tvBalance: {
                if (sp.getData("IS_LOGIN", false)) {
                    Intent intent = new Intent(MainActivity.this, MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
            // Opens a fixed web page with no login check, unlike the neighbouring entries.
            case R.id.tvPay: {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "欠费补缴");
                intent.putExtra("URL", "http://api.parkpay.example/oldpay.jsp?time=1");
                startActivity(intent);
                break;
            }
            case R.id.tvCar: {
                if (sp.getData("IS_LOGIN", false)) {
                    Intent intent = new Intent(MainActivity.this, MyCarActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.ivMenu: {
                startActivity(new Intent(MainActivity.this, DiscoverSpacesActivity.class));
                break;
            }
            case R.id.layoutUserInfo: {
                if (sp.getData("IS_LOGIN", false)) {
                    Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
            // getLatelyOrder stores the Orders object as the card's tag. Before any order loads,
            // or after logout hides the card, the tag may be null, and a tap does nothing.
            case R.id.layoutOrder:
                if (layoutOrder.getTag() != null) {
                    Intent intent = new Intent(MainActivity.this, MyOrderDetailsActivity.class);
                    intent.putExtra("orderInfo", (Orders) layoutOrder.getTag());
                    startActivityForResult(intent, REQUEST_CODE_ORDER_LATELY);
                }
                break;
            case R.id.item_month_card:
                if (sp.getData("IS_LOGIN", false)) {
                    startActivity(new Intent(MainActivity.this, MyMonthCardActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
                break;
            case R.id.item_reservation_record:
                if (sp.getData("IS_LOGIN", false)) {
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("TITLE", "预约记录");
                    // The page URL is built from the server host with the stored user id and
                    // password as query values. A user id of 0 is sent if none is stored.
                    intent.putExtra("URL", Utils.getHost() + "cBooking.html?userid=" + sp.getData("USER_ID", 0) + "&pword=" + sp.getData("USER_PASSWORD", ""));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.item_service: {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "客服中心");
                intent.putExtra("URL", Utils.getHost() + "call/");
                startActivity(intent);
                break;
            }
            case R.id.item_share:
                startActivity(new Intent(MainActivity.this, RecommendActivity.class));
                break;
            case R.id.item_message:
                startActivity(new Intent(MainActivity.this, NoticeActivity.class));
                break;
            case R.id.item_feedback:
                startActivity(new Intent(MainActivity.this, SettingsFeedbackActivity.class));
                break;
            case R.id.item_settings:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. For each code, a reload also requires
        // IS_LOGIN and a non-empty stored password, the same conditions that gate loading in
        // initDatas.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELF_PARK:
                    if (sp.getData("IS_LOGIN", false) && !TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
                        getMyParkStatus();
                        getLatelyOrder();
                    }
                    break;
                // The order-detail and order-list screens cause a reload only when they return
                // paymentSuccess true. data is dereferenced directly, so those screens must return
                // an Intent with RESULT_OK.
                case REQUEST_CODE_ORDER_LATELY:
                    boolean paymentSuccess = data.getBooleanExtra("paymentSuccess", false);
                    if (paymentSuccess && sp.getData("IS_LOGIN", false) && !TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
                        getMyParkStatus();
                        getLatelyOrder();
                    }
                    break;
                case REQUEST_CODE_ORDER_LIST:
                    if (data.getBooleanExtra("paymentSuccess", false) && sp.getData("IS_LOGIN", false) && !TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
                        getMyParkStatus();
                        getLatelyOrder();
                    }
                    break;
                // Returning from the detail screen opened by selfPay reloads without checking
                // paymentSuccess, the same way the self-park code does.
                case REQUEST_CODE_SELF_PAY:
                    if (sp.getData("IS_LOGIN", false) && !TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
                        getMyParkStatus();
                        getLatelyOrder();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and removes the runnable before the base class tears down.
        // Without removeCallbacks, the runnable would keep reposting itself and touching the views
        // after destroy.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location runs only while the activity is visible; onStart restarts it.
        mLocClient.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isStarted guard keeps an already running client from being started twice, for
        // example right after a refresh has started it.
        if (!mLocClient.isStarted())
            mLocClient.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with StatService.onResume to report page time to the statistics service.
        StatService.onPause(this);
        // Refreshes the drawer header from stored data in the same way as onResume. The avatar is
        // drawn through CircleBitmapDisplayer and is loaded only when a stored path exists. When
        // logged out, a login prompt and the default icon are shown instead.
        if (sp.getData("IS_LOGIN", false)) {
            tvName.setText(sp.getData("USER_NAME", ""));
            if (!sp.getData("USER_ATTACHMENTPATH", "").equals("")) {
                YYBitmapDownloadUtils.getInstance().display(ivAvatar, sp.getData("USER_ATTACHMENTPATH", ""), null, null, new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        new CircleBitmapDisplayer().display(bitmap, imageAware, loadedFrom);
                    }
                });
            }
        } else {
            tvName.setText("登录");
            ivAvatar.setImageResource(R.mipmap.ic_accounts);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only with the drawer closed does it go to the
        // two-press exit helper.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            YYSystemUtils.exitAppBy2Click(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (sp.getData("IS_LOGIN", false)) {
            tvName.setText(sp.getData("USER_NAME", ""));
            if (!sp.getData("USER_ATTACHMENTPATH", "").equals("")) {
                YYBitmapDownloadUtils.getInstance().display(ivAvatar, sp.getData("USER_ATTACHMENTPATH", ""), null, null, new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        new CircleBitmapDisplayer().display(bitmap, imageAware, loadedFrom);
                    }
                });
            }
        } else {
            tvName.setText("登录");
            ivAvatar.setImageResource(R.mipmap.ic_accounts);
        }
    }

    private void initLocation() {
        // Builds a new client on every call, registers myListener on it and applies options. The
        // client is stored in mLocClient, which onStart, onStop and the refresh handler all use.
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // bd09ll is the coordinate type the location SDK returns. A scan span of 0 asks for a
        // single fix rather than periodic updates. Address data must be enabled, because the
        // listener reads getCity.
        option.setCoorType("bd09ll");          // 设置坐标类型
        option.setScanSpan(0);                 // 设置发起定位请求的间隔时间
        option.setIsNeedAddress(true);         // 返回的定位结果包含地址信息
        option.setOpenGps(true);               // 打开gps
        mLocClient.setLocOption(option);
    }

    private void getAdvert(String city) {
        // Reads a JSON body whose "success" field is the string "true" and whose "data" array
        // holds advert items. A failed request, a JSON error or a non-true success flag leaves the
        // current adverts on screen. A successful empty array clears them.
        NetworkFunction.getAdvert(new HttpClient(MainActivity.this), 5, city, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject response = new JSONObject(responseInfo.result);
                    if (response.getString("success").equals("true")) {
                        final JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            // Clears the old cards before adding new ones, so repeated location
                            // fixes replace the list instead of duplicating it.
                            layoutAdvert.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final JSONObject dataItem = jsonArray.getJSONObject(i);
                                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_advert, null);
                                TextView tvAdvertTitle = (TextView) view.findViewById(R.id.tvAdvertTitle);
                                ImageView ivAdvert = (ImageView) view.findViewById(R.id.ivAdvert);
                                TextView tvAdvertConfirm = (TextView) view.findViewById(R.id.tvAdvertConfirm);
                                tvAdvertTitle.setText(dataItem.optString("title"));
                                // optString looks up the whole dotted name as one flat key, so the
                                // server must send the attachment path under that exact key.
                                // Missing keys give an empty string, and the image is then
                                // skipped.
                                if (!TextUtils.isEmpty(dataItem.optString("img_attachment.attachmentPath"))) {
                                    YYBitmapDownloadUtils.getInstance().display(ivAdvert,
                                            dataItem.optString("img_attachment.attachmentPath"),
                                            getResources().getDrawable(R.mipmap.icon_main_banner),
                                            getResources().getDrawable(R.mipmap.icon_main_banner));
                                }
                                // Only adverts with a url are clickable; the click opens a
                                // shareable web view with the title and remark. Adverts without a
                                // url get grey confirm text to mark that they do nothing.
                                if (!TextUtils.isEmpty(dataItem.optString("url"))) {
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                            intent.putExtra("TITLE", "详情");
                                            intent.putExtra("URL", dataItem.optString("url"));
                                            intent.putExtra("SHARE_TITLE", dataItem.optString("title"));
                                            intent.putExtra("REMARK", dataItem.optString("remark"));
                                            intent.putExtra("share", true);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    tvAdvertConfirm.setTextColor(Color.parseColor("#999999"));
                                }
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Each card spans the full width with a 10 dp gap below it,
                                // converted to pixels for the current screen density.
                                layoutParams.bottomMargin = YYScreenUtils.dpToPx(10);
                                layoutAdvert.addView(view, layoutParams);
                            }
                        } else {
                            layoutAdvert.removeAllViews();
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    private void getWeather(String city) {
        // Weather comes from a public weather query service. The city name is URL-encoded as UTF-8
        // before it goes into the query string, and the method gives up silently if encoding
        // fails.
        HttpUtils http = new HttpUtils();
        String url;
        try {
            url = "http://apicloud.mob.com/v1/weather/query?key=YOUR_MOB_APP_KEY&city=" + URLEncoder.encode(city, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject response = new JSONObject(responseInfo.result);
                    LogUtils.e("天气                    " + response.toString());
                    // Only a "msg" of "success" updates the header. The first element of "result"
                    // fills temperature, city, description and air condition, and the
                    // air-condition dot becomes visible. Failures leave the previous values.
                    if (response.getString("msg").equals("success")) {
                        // getJSONObject(0) throws JSONException on an empty result array; the
                        // catch below logs it and leaves the header unchanged.
                        JSONObject dataItem = response.getJSONArray("result").getJSONObject(0);
                        tvTemp.setText(dataItem.optString("temperature"));
                        tvCity.setText(dataItem.optString("city"));
                        tvDescribe.setText(dataItem.optString("weather"));
                        ivAirDot.setVisibility(View.VISIBLE);
                        tvAirCondition.setText(dataItem.optString("airCondition"));
                        setWeatherIcon(dataItem.optString("weather"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Picks an icon by exact string equality on the weather description. An empty string, or any
     * text not listed, gets the default icon, so a new compound description from the service needs
     * its own entry here. For example, a description matching none of the branches ends in the
     * final else.
     */
    private void setWeatherIcon(String weatherString) {
        if (TextUtils.isEmpty(weatherString)) {
            ivWeather.setImageResource(R.mipmap.icon_weather_default);
        } else {
            if (weatherString.equals("晴天") || weatherString.equals("晴") || weatherString.equals("少云")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_sunny);
            } else if (weatherString.equals("多云")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_cloud);
            } else if (weatherString.equals("阴")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_overcast);
            } else if (weatherString.equals("小雨") || weatherString.equals("雨") || weatherString.equals("阵雨") || weatherString.equals("零散阵雨")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_rain_light);
            } else if (weatherString.equals("中雨") || weatherString.equals("小到中雨")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_rain_moderate);
            } else if (weatherString.equals("中到大雨") || weatherString.equals("大到暴雨") || weatherString.equals("暴雨到大暴雨") || weatherString.equals("大暴雨到特大暴雨")
                    || weatherString.equals("大雨") || weatherString.equals("暴雨") || weatherString.equals("大暴雨") || weatherString.equals("特大暴雨")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_rain_heavy);
            } else if (weatherString.equals("小雪") || weatherString.equals("阵雪") || weatherString.equals("小到中雪")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_snow_light);
            } else if (weatherString.equals("中雪") || weatherString.equals("中到大雪")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_snow_moderate);
            } else if (weatherString.equals("大雪") || weatherString.equals("暴雪") || weatherString.equals("大到暴雪")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_snow_heavy);
            } else if (weatherString.equals("雷阵雨") || weatherString.equals("零散雷雨")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_thunder);
            } else if (weatherString.equals("雷阵雨伴有冰雹")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_hail);
            } else if (weatherString.equals("雨夹雪") || weatherString.equals("冻雨")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_sleet);
            } else if (weatherString.equals("扬沙") || weatherString.equals("强沙尘暴") || weatherString.equals("沙尘暴")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_sand);
            } else if (weatherString.equals("浮尘") || weatherString.equals("霾")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_smog);
            } else if (weatherString.equals("雾")) {
                ivWeather.setImageResource(R.mipmap.icon_weather_fog);
            } else {
                ivWeather.setImageResource(R.mipmap.icon_weather_default);
            }
        }
    }

    /**
     * Only GPS, network and offline fix types count as usable. A usable fix stops the client
     * whether or not it carried a city. Server-error fixes show a permission hint, and the other
     * listed error types are ignored while the client keeps running.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                // The city is saved in preferences for other screens. It then drives the advert
                // request and the weather request, which drops one suffix character from the city
                // name first. The push tag is sent only until a tag call has succeeded.
                if (location.getCity() != null) {
                    sp.setData("CITY", location.getCity());
                    sp.saveData();
                    getAdvert(location.getCity());
                    getWeather(location.getCity().replace("市", ""));
                    if (!setTagSuccess) {
                        Set<String> set = new HashSet<>();
                        set.add(location.getCity());
                        // Replaces the device's push tags with a one-element set holding the city;
                        // the result arrives in mTagsCallback.
                        JPushInterface.setTags(MainActivity.this, set, mTagsCallback);
                    }
                }
                mLocClient.stop();
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                Toast.makeText(MainActivity.this, "请检查是否禁用获取位置信息权限", Toast.LENGTH_LONG).show();
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {

            }
        }
    }

    // Refreshes the parking cards every second while they are shown
    Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms with no end condition. Only removeCallbacks in onDestroy and
     * the logout handler stops it. Each postDelayed call in initDatas and the login handler starts
     * a chain, and removeCallbacks clears every pending post of this runnable at once. Cards are
     * rebound only while the park panel is visible and has at least one item.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (layoutParkInfo.getVisibility() == View.VISIBLE && items.size() > 0) {
                adapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Runs the same password gate as initDatas. With a password, it also registers the push id
     * with the server before starting the timer and the three loads.
     */
    public void onEventMainThread(LoginEvent event) {
        if (TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
            SetPasswordDialog dialog = new SetPasswordDialog();
            dialog.builder(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.forbidBack(true);
            dialog.show();
        } else {
            handler.postDelayed(runnable, 1000);
            sendChannelId();
            getMyCars();
            getMyParkStatus();
            getLatelyOrder();
        }
    }

    /**
     * Order changes elsewhere reload park status and the latest order, subject to the same login
     * and password check as onActivityResult.
     */
    public void onEventMainThread(OrderEvent event) {
        if (sp.getData("IS_LOGIN", false) && !TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
            getMyParkStatus();
            getLatelyOrder();
        }
    }

    public void onEventMainThread(ParkEvent event) {
        if (sp.getData("IS_LOGIN", false) && !TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
            getMyParkStatus();
            getLatelyOrder();
        }
    }

    /**
     * A countdown event reloads only the park status and leaves the latest-order card alone.
     */
    public void onEventMainThread(CountDownEvent event) {
        if (sp.getData("IS_LOGIN", false) && !TextUtils.isEmpty(sp.getData("USER_PASSWORD", ""))) {
            getMyParkStatus();
        }
    }

    /**
     * Registration sends the push registration id without checking the login flag.
     */
    public void onEventMainThread(RegisterEvent event) {
        sendChannelId();
    }

    /**
     * Logout closes the other activities and resets the login flags, park status, phone and
     * password in preferences. It saves them, empties the card list and stops the timer. It also
     * hides the order card. hasRequestCar is reset so the add-car prompt can appear after the next
     * login. When activeOut is false, the login screen opens 1 s later.
     */
    public void onEventMainThread(LogoutEvent event) {
        YYApplication.closeOthers(MainActivity.this);
        hasRequestCar = false;
        sp.setData("AUTO_LOGIN", false);
        sp.setData("IS_LOGIN", false);
        sp.setData("PARK_STATUS", 0);
        sp.setData("USER_PHONE", "");
        sp.setData("USER_PASSWORD", "");
        sp.saveData();
        layoutParkNone.setVisibility(View.VISIBLE);
        layoutParkInfo.setVisibility(View.GONE);
        items.clear();
        adapter.notifyDataSetChanged();
        handler.removeCallbacks(runnable);
        layoutOrder.setVisibility(View.GONE);
        if (!event.activeOut) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }, 1000);
        }
    }

    public void onEventMainThread(ApkDownloadEvent event) {
        // Status 0 and 1 show the event's percent, status 2 always shows 100%, status 3 shows a
        // failure label in red and status 4 a cancel label. Any other status leaves the text as it
        // is.
        switch (event.getStatus()) {
            case 0:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新：", "#000000")
                        + YYTextViewUtils.strAddColor(event.getPercent() + "%", "#1dbdf2")));
                break;
            case 1:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新：", "#000000")
                        + YYTextViewUtils.strAddColor(event.getPercent() + "%", "#1dbdf2")));
                break;
            case 2:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新：", "#000000")
                        + YYTextViewUtils.strAddColor("100%", "#1dbdf2")));
                break;
            case 3:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新失败", "#ff0000")));
                break;
            case 4:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新取消", "#1dbdf2")));
                break;
        }
    }

    /**
     * Sends the stored user id and password together with the push registration id from JPushUtil
     * to the server. Only a success is logged, and failures are ignored.
     */
    private void sendChannelId() {
        NetworkFunction.sendChannelId(new HttpClient(MainActivity.this),
                sp.getData("USER_ID", 0),
                sp.getData("USER_PASSWORD", ""),
                JPushUtil.getRegistrationId(getApplicationContext()), 1, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            if (response.getString("success").equals("true")) {
                                LogUtils.e("推送注册成功");
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    /**
     * Code 0 marks the tag as set, which stops the location listener from sending it again. Code
     * 6002 is logged as a timeout, and any other code is logged with its number. For every
     * non-zero code the flag stays false, so the next usable fix retries.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    setTagSuccess = true;
                    logs = "Set tag and alias success";
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
            LogUtils.e(logs);
        }
    };

    /**
     * An empty car list opens the add-car screen, at most once per login. A non-empty list pushes
     * each car's lock value into the adapter, but only while the park panel is visible. That is
     * why getMyParkStatus calls this again after it shows the panel, since the first call from
     * initDatas may run while the panel is still hidden.
     */
    private void getMyCars() {
        NetworkFunction.getMyCars(new HttpClient(MainActivity.this), sp.getData("USER_ID", 0), new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject response = new JSONObject(responseInfo.result);
                    if (response.getString("success").equals("true")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            if (!hasRequestCar) {
                                hasRequestCar = true;
                                Intent intent = new Intent(MainActivity.this, MyCarSubmitActivity.class);
                                intent.putExtra("notAddCar", true);
                                startActivity(intent);
                            }
                        } else {
                            if (layoutParkInfo.getVisibility() == View.VISIBLE) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject dataItem = jsonArray.getJSONObject(i);
                                    adapter.setLockInfo(dataItem.optString("carNumber"), dataItem.optInt("lock"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Ends the pull-to-refresh spinner before parsing, on success and failure alike. A response
     * whose success is not "true" leaves items and the panels untouched. Otherwise the list is
     * rebuilt from scratch. An empty array shows the no-parking view, and a non-empty one shows
     * the gallery, one ParkIncome per record.
     */
    private void getMyParkStatus() {
        NetworkFunction.getMyParkStatus(new HttpClient(MainActivity.this),
                sp.getData("USER_ID", 0),
                sp.getData("USER_PASSWORD", ""),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mPullRefreshScrollView.onRefreshComplete();
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            if (response.getString("success").equals("true")) {
                                items.clear();
                                JSONArray jsonArray = response.getJSONArray("data");
                                if (jsonArray.length() == 0) {
                                    layoutParkNone.setVisibility(View.VISIBLE);
                                    layoutParkInfo.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    layoutParkNone.setVisibility(View.GONE);
                                    layoutParkInfo.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject dataItem = jsonArray.getJSONObject(i);
                                        ParkIncome item = new ParkIncome();
                                        // The dotted names are flat keys that the server sends as
                                        // they stand; optInt gives 0 and optString gives an empty
                                        // string when a key is missing.
                                        item.setCarNum(dataItem.optString("carNumber"));
                                        item.setLotName(dataItem.optString("lotId.name"));
                                        item.setSettleSum(dataItem.optString("price"));
                                        item.setLotId(dataItem.optInt("lotId.id"));
                                        item.setSpacesId(dataItem.optInt("spacesId.id"));
                                        item.setSpacesLogId(dataItem.optInt("id"));
                                        item.setCenterPayid(dataItem.optInt("lotId.centerPay.id"));
                                        item.setTimeOut(dataItem.optInt("lotId.timeOut"));
                                        item.setStatusId(dataItem.optInt("status.id"));
                                        item.setSpacesCodeText(dataItem.optString("spacesIdcodeText"));
                                        item.setLotIdNatureId(dataItem.optInt("lotIdnatureid"));
                                        item.setTimeFrom(dataItem.optString("optTime"));
                                        // The start time uses optTime when the record has no space
                                        // (spacesId.id of 0) or its status id is 6; otherwise it
                                        // uses the space's parking time. For example, spacesId.id
                                        // 0 with status 3 takes optTime. The unconditional set
                                        // just above is always overwritten here.
                                        if (dataItem.optInt("spacesId.id") == 0 || dataItem.optInt("status.id") == 6) {
                                            item.setTimeFrom(dataItem.optString("optTime"));
                                        } else {
                                            item.setTimeFrom(dataItem.optString("spacesIdparkingTime"));
                                        }
                                        // The toll collector label is set only when the collector
                                        // name is not "sysUser". It is formatted as user name
                                        // followed by the name in full-width brackets.
                                        if (!dataItem.optString("tollCollectorname").equals("sysUser")) {
                                            item.setTollName(dataItem.optString("tollCollectoruserName") + "（" + dataItem.optString("tollCollectorname") + "）");
                                        }
                                        // Elapsed text runs from the start time, parsed as
                                        // yyyy-MM-dd HH:mm:ss, to now. The one-second timer
                                        // rebinds the cards, and getPaySum later replaces this
                                        // value.
                                        YYDateUtils startTime = new YYDateUtils(item.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
                                        YYDateUtils endTime = new YYDateUtils();
                                        item.setTimeText(YYDateUtils.formatDuring(startTime, endTime));
                                        items.add(item);
                                        // Must follow items.add, because getPaySum reads
                                        // items.get(i). Since items was just cleared and filled in
                                        // order, i is the item's own index.
                                        getPaySum(i, item.getLotId(), item.getSpacesId(), item.getSpacesLogId());
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Runs after the park panel is made visible, so the lock
                                    // states from getMyCars are actually applied to the adapter.
                                    getMyCars();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        mPullRefreshScrollView.onRefreshComplete();
                    }
                });
    }

    /**
     * Captures the ParkIncome object at call time, so the response updates that object even if the
     * list is rebuilt before it arrives. On success it overwrites the settle sum and start time
     * from the first data element, recomputes the elapsed text and rebinds the cards. Failures
     * keep the values parsed from the status load.
     */
    private void getPaySum(final int idx, int lotId, int spacesId, int logId) {
        // A missing space id is sent as -1
        final int currentSpacesId;
        final ParkIncome target = items.get(idx);
        // For example, spacesId 0 is sent as -1, while spacesId 57 is sent unchanged.
        if (spacesId == 0) {
            currentSpacesId = -1;
        } else {
            currentSpacesId = spacesId;
        }
        NetworkFunction.getPaySum(new HttpClient(MainActivity.this),
                sp.getData("USER_ID", 0),
                sp.getData("USER_PASSWORD", ""), lotId, currentSpacesId, logId, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            if (response.getString("success").equals("true")) {
                                JSONObject dataItem = response.getJSONArray("data").getJSONObject(0);
                                target.setSettleSum(dataItem.optString("totalSum"));
                                target.setTimeFrom(dataItem.optString("timeFrom"));
                                YYDateUtils startTime = new YYDateUtils(target.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
                                YYDateUtils endTime = new YYDateUtils();
                                target.setTimeText(YYDateUtils.formatDuring(startTime, endTime));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    private void lock() {
        // wasLock keeps the flag as it was when the request was built, so the toast matches the
        // action sent. The request sends 1 - isLock: 0 becomes 1 to lock and 1 becomes 0 to
        // unlock. The flag must be 0 or 1, because any other value would send another number, for
        // example 2 becomes -1.
        final int wasLock = isLock;
        NetworkFunction.lock(new HttpClient(MainActivity.this),
                sp.getData("USER_ID", 0),
                sp.getData("USER_PASSWORD", ""),
                carNum, 1 - isLock,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            // On success, a toast reports lock or unlock according to wasLock, and
                            // park status reloads, which also reloads the lock states through
                            // getMyCars. On a server refusal, the server's exception text is
                            // shown.
                            if (response.getString("success").equals("true")) {
                                if (wasLock == 0) {
                                    Toast.makeText(MainActivity.this, "锁车成功！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this, "解锁成功！", Toast.LENGTH_SHORT).show();
                                }
                                getMyParkStatus();
                            } else {
                                Toast.makeText(MainActivity.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(MainActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void selfPay(int logId, int lotId, int spacesId, String carNum, String timeFrom) {
        // One HttpClient is shared by the request and its callbacks, so the progress bar shown in
        // onStart is the one cancelled in onSuccess and onFailure.
        final HttpClient httpClient = new HttpClient(MainActivity.this);
        NetworkFunction.selfPay(httpClient,
                sp.getData("USER_ID", 0),
                logId, lotId, spacesId, carNum, timeFrom,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        httpClient.showProgressBar();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        httpClient.cannelProgressBar();
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            // The first data element becomes an Orders object using dotted flat
                            // keys. These differ from the concatenated keys that getLatelyOrder
                            // reads, for example status.id here against statusid there. getInt
                            // throws when id, status.id or lotId.id is missing, and the catch then
                            // shows a network error toast instead of opening the order.
                            if (response.optString("success").equals("true")) {
                                JSONObject dataItem = response.getJSONArray("data").getJSONObject(0);
                                Orders item = new Orders();
                                item.setId(dataItem.getInt("id"));
                                item.setStatus(dataItem.getInt("status.id"));
                                item.setStatusName(dataItem.optString("status.statusName"));
                                item.setOrderNumber(dataItem.optString("orderNumber"));
                                item.setUserName(dataItem.optString("userId.userName"));
                                item.setOrderTime(dataItem.optString("orderTime"));
                                item.setTimeFrom(dataItem.optString("timeFrom"));
                                item.setTimeTo(dataItem.optString("timeTo"));
                                item.setTotalSum((float) dataItem.optDouble("totalSum", 0));
                                item.setPaySum((float) dataItem.optDouble("paySum", 0));
                                item.setPayAccount(dataItem.optString("payAccount"));
                                item.setCodeText(dataItem.optString("spacesId.codeText"));
                                item.setLotId(dataItem.getInt("lotId.id"));
                                item.setLotName(dataItem.optString("lotId.name"));
                                item.setDuration(dataItem.optString("timeText"));
                                item.setCouponsSum((float) dataItem.optDouble("couponsSum", 0));
                                item.setCouponsName(dataItem.optString("couponsName"));
                                item.setPayTypeid(dataItem.optInt("payTypeid"));
                                item.setCarNumber(dataItem.optString("carNumber"));
                                item.setPayType(dataItem.optString("payTypepayType"));
                                item.setDiscountPro(dataItem.optDouble("lotIddiscountPro"));

                                // Opens the order detail with REQUEST_CODE_SELF_PAY, so any
                                // RESULT_OK return reloads park status and the latest order.
                                Intent intent = new Intent(MainActivity.this, MyOrderDetailsActivity.class);
                                intent.putExtra("orderInfo", item);
                                startActivityForResult(intent, REQUEST_CODE_SELF_PAY);
                            } else {
                                Toast.makeText(MainActivity.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MainActivity.this, "网络访问异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        httpClient.cannelProgressBar();
                        Toast.makeText(MainActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A response without a data key, or with an empty array, hides the order card. A response
     * whose success is not "true" leaves the card as it was. Otherwise the first element fills the
     * card and is stored as its tag for the click handler. The refresh spinner is not touched
     * here.
     */
    private void getLatelyOrder() {
        NetworkFunction.getLatelyOrder(new HttpClient(MainActivity.this),
                sp.getData("USER_ID", 0), new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            if (response.getString("success").equals("true")) {
                                if (!response.has("data")) {
                                    layoutOrder.setVisibility(View.GONE);
                                } else {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    if (jsonArray.length() > 0) {
                                        JSONObject dataItem = jsonArray.getJSONObject(0);
                                        Orders item = new Orders();
                                        item.setId(dataItem.getInt("id"));
                                        item.setStatus(dataItem.getInt("statusid"));
                                        item.setStatusName(dataItem.optString("statusstatusName"));
                                        item.setUserName(dataItem.optString("userIduserName"));
                                        item.setOrderTime(dataItem.optString("orderTime"));
                                        item.setOrderNumber(dataItem.optString("orderNumber"));
                                        item.setTotalSum((float) dataItem.optDouble("totalSum", 0));
                                        item.setPaySum((float) dataItem.optDouble("paySum", 0));
                                        item.setPayAccount(dataItem.optString("payAccount"));
                                        item.setCodeText(dataItem.optString("spacesIdcodeText"));
                                        item.setLotId(dataItem.getInt("lotIdid"));
                                        item.setLotName(dataItem.optString("lotIdname"));
                                        item.setTimeFrom(dataItem.optString("timeFrom"));
                                        item.setTimeTo(dataItem.optString("timeTo"));
                                        item.setDuration(dataItem.optString("timeText"));
                                        item.setCouponsName(dataItem.optString("couponsName"));
                                        item.setCouponsSum((float) dataItem.optDouble("couponsSum", 0));
                                        item.setPayTypeid(dataItem.optInt("payTypeid"));
                                        item.setCarNumber(dataItem.optString("carNumber"));
                                        item.setPayType(dataItem.optString("payTypepayType"));
                                        item.setDiscountPro(dataItem.optDouble("lotIddiscountPro"));

                                        // The tag is set before the texts are filled. onClick
                                        // casts it straight back to Orders, so only Orders objects
                                        // may be stored as the tag.
                                        layoutOrder.setVisibility(View.VISIBLE);
                                        layoutOrder.setTag(item);
                                        ((TextView) findViewById(R.id.tvOrderParkingLotName)).setText(item.getLotName());
                                        ((TextView) findViewById(R.id.tvOrderTimeFrom)).setText("入场：" + item.getTimeFrom());
                                        ((TextView) findViewById(R.id.tvOrderTimeTo)).setText("出场：" + item.getTimeTo());
                                        ((TextView) findViewById(R.id.tvOrderTotalSum)).setText("¥" + YYStringUtils.formatRmb(item.getTotalSum()));
                                        // Status 1 gets the first status label and every other
                                        // status gets the second, so a new unpaid-like status
                                        // would show the second label.
                                        if (item.getStatus() == 1) {
                                            ((TextView) findViewById(R.id.tvOrderStatus)).setText("未支付");
                                        } else {
                                            ((TextView) findViewById(R.id.tvOrderStatus)).setText("已支付");
                                        }
                                    } else {
                                        layoutOrder.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    /**
     * Rebuilds the page dots from scratch each time. With zero or one card nothing is drawn.
     * Otherwise each card gets a 6 dp dot with 3 dp margins on both sides, 12 dp in all, and the
     * selected position gets the focused drawable. For example, 3 cards with position 1 draw ring,
     * focused, ring.
     */
    private void showDots(int position) {
        layoutDots.removeAllViews();
        if (items.size() <= 1)
            return;
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                    YYScreenUtils.dpToPx(6), YYScreenUtils.dpToPx(6));
            dotParams.leftMargin = YYScreenUtils.dpToPx(3);
            dotParams.rightMargin = YYScreenUtils.dpToPx(3);
            if (i == position) {
                dot.setBackgroundResource(R.drawable.dot_focused);
            } else {
                dot.setBackgroundResource(R.drawable.dot_normal_ring);
            }
            layoutDots.addView(dot, dotParams);
        }
    }

}
