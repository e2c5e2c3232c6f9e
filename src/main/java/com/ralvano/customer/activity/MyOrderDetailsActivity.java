/*
 * Shows one parking order's bill and, while the order's status is 1, lets the user pay it with an
 * optional voucher and one of three payment methods. The order comes either as a serialized extra
 * or as an id that getOrders fetches, and setViews then renders it in either the payable layout or
 * the settled-bill layout. updatePayTypeState works out the amount due from the shared fields
 * voucherId, voucherPrice and userBalance. It enables or disables the payment radio buttons and
 * writes the pay button label. A tap on pay runs useVoucher first when a voucher is picked, then
 * getCharge. getCharge either settles from the balance or opens the charge screen, whose result
 * comes back through onActivityResult and leads to a reload.
 */
package com.ralvano.customer.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.model.Orders;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYDoubleUtils;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYTextViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单详情
 */
public class MyOrderDetailsActivity extends BaseActivity {

    /**
     * Request code for the voucher picker, so its result can be told apart from the payment
     * screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_VOUCHER = 1;
    /**
     * Request code for the charge screen that getCharge opens.
     */
    private static final int REQUEST_CODE_PAYMENT = 2;
    private TextView tvUnpayTitle, tvAddress, tvTimeFrom, tvTimeTo, tvDuration, tvTotalSum, tvTicket, tvPaySum, tvPayType, tvDiscountAmount;
    private HttpClient httpClient;
    private LinearLayout layoutPaySum, layoutPayParent, layoutTicket, layoutPayType, layoutDiscountAmount;
    private RadioGroup rgPayType;
    private RadioButton rbPayTypeWechat, rbPayTypeAlipay, rbPayTypeYuE;
    private TextView btnPay;
    /**
     * The order being shown. getOrders and useVoucher overwrite its fields in place from server
     * JSON, and every price calculation reads from it.
     */
    private Orders orders;
    /**
     * Id of the voucher picked in the voucher screen; 0 means none is picked, which decides
     * whether a pay tap goes through useVoucher first.
     */
    private int voucherId;
    /**
     * voucherPrice is the picked voucher's value, and userBalance starts at 0 until getMyAccounts
     * fills it in.
     */
    private double voucherPrice, userBalance;
    /**
     * Last order object parsed by getOrders, kept after its fields are copied into orders.
     */
    private JSONObject joPark;
    /**
     * When true, setViews queries the balance for a payable order; it is cleared after a payment
     * or voucher use so later reloads skip that query.
     */
    private boolean needGetMyAccounts = true;
    /**
     * Returned to the caller under "paymentSuccess" when this screen closes; it is set once a
     * payment or voucher use succeeds.
     */
    private boolean paymentSuccess;

    @Override
    protected void initViews() {
        // Binds every view the other methods touch; initDatas may call setViews right away, so all
        // these lookups must already be done.
        btnPay = (TextView) findViewById(R.id.btnPay);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvTimeFrom = (TextView) findViewById(R.id.tvTimeFrom);
        tvTimeTo = (TextView) findViewById(R.id.tvTimeTo);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvTotalSum = (TextView) findViewById(R.id.tvTotalSum);
        tvTicket = (TextView) findViewById(R.id.tvTicket);
        layoutPaySum = (LinearLayout) findViewById(R.id.layoutPaySum);
        tvUnpayTitle = (TextView) findViewById(R.id.tvUnpayTitle);
        layoutPayParent = (LinearLayout) findViewById(R.id.layoutPayParent);
        layoutTicket = (LinearLayout) findViewById(R.id.layoutTicket);
        tvPaySum = (TextView) findViewById(R.id.tvPaySum);
        rgPayType = (RadioGroup) findViewById(R.id.rgPayType);
        rbPayTypeWechat = (RadioButton) findViewById(R.id.rbPayTypeWechat);
        rbPayTypeAlipay = (RadioButton) findViewById(R.id.rbPayTypeAlipay);
        rbPayTypeYuE = (RadioButton) findViewById(R.id.rbPayTypeYuE);
        layoutPayType = (LinearLayout) findViewById(R.id.layoutPayType);
        tvPayType = (TextView) findViewById(R.id.tvPayType);
        layoutDiscountAmount = (LinearLayout) findViewById(R.id.layoutDiscountAmount);
        tvDiscountAmount = (TextView) findViewById(R.id.tvDiscountAmount);
    }

    @Override
    protected void initDatas() {
        // This client's progress bar is the one onActivityResult shows and getOrders cancels after
        // a payment.
        httpClient = new HttpClient(this);
        tvTitle.setText("账单详情");
        // A blank order is created first so the fetch branch has an object to set the id on; the
        // serialized branch replaces it.
        orders = new Orders();
        Intent intent = getIntent();
        // A flag of 0, or no flag at all, means the caller passed the full order under "orderInfo"
        // and it can be drawn at once. Any other flag passes only an "id", and the details come
        // from the server.
        if (intent.getIntExtra("flag", 0) == 0) {
            orders = (Orders) intent.getSerializableExtra("orderInfo");
            setViews();
        } else {
            orders.setId(intent.getIntExtra("id", 0));
            getOrders();
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the payment flag back to the caller with RESULT_OK, so the caller gets it whether
        // or not anything was paid.
        Intent intent = new Intent();
        intent.putExtra("paymentSuccess", paymentSuccess);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void initListeners() {
        // The toolbar back icon returns the same result as the system back key, then closes the
        // screen.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("paymentSuccess", paymentSuccess);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Opens the voucher list in selection mode with the order id and the current voucherId, so
        // it can mark the voucher already picked.
        tvTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyOrderDetailsActivity.this, MyParkingVoucherActivity.class);
                intent.putExtra("selectVoucher", true);
                intent.putExtra("orderId", orders.getId());
                intent.putExtra("voucherId", voucherId);
                startActivityForResult(intent, REQUEST_CODE_VOUCHER);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a voucher picked, useVoucher applies it first and, if the order is still
                // payable afterwards, starts the charge with the checked method itself. Without
                // one, the checked radio button is mapped straight to a method code: 1 for the
                // Alipay button, 2 for WeChat and 6 for balance.
                if (voucherId != 0) {
                    useVoucher();
                } else {
                    switch (rgPayType.getCheckedRadioButtonId()) {
                        case R.id.rbPayTypeAlipay:
                            getCharge("", 1);
                            break;
                        case R.id.rbPayTypeWechat:
                            getCharge("", 2);
                            break;
                        case R.id.rbPayTypeYuE:
                            getCharge("", 6);
                            break;
                        default:
                            Toast.makeText(MyOrderDetailsActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so a cancelled voucher pick keeps the
        // earlier choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_VOUCHER: {
                    // voucherId 0 means no voucher was picked, and the ticket row asks again. The
                    // pay state is recomputed against the new price.
                    voucherId = data.getIntExtra("voucherId", 0);
                    // The voucher price defaults to 0 when the picker sends none.
                    voucherPrice = data.getDoubleExtra("voucherPrice", 0);
                    if (voucherId == 0) {
                        tvTicket.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("请选择", "#333333")));
                    }
                    updatePayTypeState();
                    break;
                }
                case REQUEST_CODE_PAYMENT: {
                    // The charge screen reports its outcome as a "pay_result" string and a detail
                    // in "error_msg".
                    String result = data.getExtras().getString("pay_result");
                    String errorMsg = data.getExtras().getString("error_msg");
                    if (result.equals("success")) {
                        // After a successful payment, the progress bar stays up and the order is
                        // fetched again 3000 ms later. getOrders cancels the bar when the reply
                        // arrives, and setViews then draws the new status. needGetMyAccounts is
                        // cleared so that redraw skips the balance query.
                        httpClient.showProgressBar();
                        paymentSuccess = true;
                        needGetMyAccounts = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getOrders();
                            }
                        }, 3000);
                    } else {
                        // Of the failure details, only the missing-WeChat-app case is shown to the
                        // user; any other failure leaves the screen as it was.
                        if (errorMsg.equals("wx_app_not_installed")){
                            Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.my_order_details;
    }

    //设置界面值
    private void setViews() {
        tvUnpayTitle.setText(orders.getCarNumber());
        tvAddress.setText(orders.getLotName());
        // Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as month 月 day 日
        // plus the clock time, so a start of 2 March at 08:05:00 reads 3月2日 08:05:00.
        YYDateUtils dateFrom = new YYDateUtils(orders.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
        YYDateUtils dateTo = new YYDateUtils(orders.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
        tvTimeFrom.setText(dateFrom.getMonth() + "月" + dateFrom.getDayToMonth() + "日 " + dateFrom.getDateToFormat("HH:mm:ss"));
        tvTimeTo.setText(dateTo.getMonth() + "月" + dateTo.getDayToMonth() + "日 " + dateTo.getDateToFormat("HH:mm:ss"));
        tvDuration.setText(orders.getDuration());
        tvTotalSum.setText(YYStringUtils.formatRmb(orders.getTotalSum()) + "元");
        // Status 1 is the only status that shows the payment controls. Every other status hides
        // them and shows the settled amounts instead.
        if (orders.getStatus() == 1) {
            tvTitle.setText("支付停车费");
            layoutDiscountAmount.setVisibility(View.GONE);
            layoutPaySum.setVisibility(View.GONE);
            layoutPayType.setVisibility(View.GONE);
            layoutPayParent.setVisibility(View.VISIBLE);
            btnPay.setVisibility(View.VISIBLE);
            // A couponsSum of zero means the order carries no coupon yet, so the voucher row stays
            // tappable with its arrow. Otherwise the coupon amount is shown and the row is locked,
            // so no second voucher can be picked.
            if (orders.getCouponsSum() == 0.0f) {
                tvTicket.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("请选择", "#333333")));
                YYTextViewUtils.setDrawableRight(tvTicket, R.mipmap.ic_arrow_right);
            } else {
                tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getCouponsSum()) + "元");
                YYTextViewUtils.setDrawableNull(tvTicket);
                tvTicket.setEnabled(false);
                tvTicket.setClickable(false);
            }
            // The pay state is drawn at once with the current userBalance, which is 0 until the
            // balance reply arrives and calls updatePayTypeState again.
            updatePayTypeState();
            if (needGetMyAccounts) {
                getMyAccounts();
            }
        } else {
            tvTitle.setText("账单详情");
            layoutDiscountAmount.setVisibility(View.VISIBLE);
            layoutPaySum.setVisibility(View.VISIBLE);
            layoutPayType.setVisibility(View.VISIBLE);
            layoutPayParent.setVisibility(View.GONE);
            btnPay.setVisibility(View.GONE);
            tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getCouponsSum()) + "元");
            YYTextViewUtils.setDrawableNull(tvTicket);
            tvTicket.setEnabled(false);
            tvTicket.setClickable(false);
            // The discount shown is whatever the total does not cover after the coupon and the
            // amount paid: a total of 10, a coupon of 2 and a payment of 6.4 show -1.60 if
            // formatRmb prints two decimals.
            tvDiscountAmount.setText("-" + YYStringUtils.formatRmb(orders.getTotalSum() - orders.getCouponsSum() - orders.getPaySum()) + "元");
            tvPaySum.setText(YYStringUtils.formatRmb(orders.getPaySum()) + "元");
            tvPayType.setText(orders.getPayType());
        }
    }

    //更新支付方式状态
    private void updatePayTypeState() {
        // With no voucher, the amount due is based on the order's own couponsSum, and the card
        // methods are enabled again if a voucher picked before had disabled them.
        if (voucherId == 0) {
            // The amount due here is round((totalSum - couponsSum) * discountPro, 2): a total of
            // 10, a coupon of 2 and discountPro 0.8 give 6.4. A balance of 5 disables the balance
            // option, and a balance of 7 enables it and checks it by default.
            rbPayTypeWechat.setEnabled(true);
            rbPayTypeAlipay.setEnabled(true);
            if (userBalance >= YYDoubleUtils.round(YYDoubleUtils.multiply(YYDoubleUtils.subtract(orders.getTotalSum(), orders.getCouponsSum()), orders.getDiscountPro()), 2)) {
                String part1 = YYTextViewUtils.strAddColor("余额支付(余额", "#333333");
                String part2 = YYTextViewUtils.strAddColor(" " + YYStringUtils.formatRmb(userBalance) + " ", "#48b4ff");
                String part3 = YYTextViewUtils.strAddColor("元)", "#333333");
                rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(part1 + part2 + part3));
                rbPayTypeYuE.setEnabled(true);
                rbPayTypeYuE.setChecked(true);
            } else {
                String part1 = YYTextViewUtils.strAddColor("余额支付(余额", "#999999");
                String part2 = YYTextViewUtils.strAddColor(" " + YYStringUtils.formatRmb(userBalance) + " ", "#999999");
                String part3 = YYTextViewUtils.strAddColor("元)", "#999999");
                rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(part1 + part2 + part3));
                rbPayTypeYuE.setEnabled(false);
            }
            // A discountPro of exactly 1.0 means no lot discount, so the label holds only the
            // price in large text. Any other value adds a smaller note with the proportion times
            // ten, so 0.8 is shown as eight.
            if (orders.getDiscountPro() == 1.0) {
                String payText = "确认支付" + YYStringUtils.formatRmb(orders.getTotalSum() - orders.getCouponsSum()) + "元";
                Spannable span = new SpannableString(payText);
                // The whole label is set to 20 dip; the true flag makes the size
                // density-independent.
                span.setSpan(new AbsoluteSizeSpan(20, true), 0, span.toString().length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                btnPay.setText(span);
            } else {
                String payText = "确认支付" + YYStringUtils.formatRmb((orders.getTotalSum() - orders.getCouponsSum()) * orders.getDiscountPro()) + "元";
                String discountNote = "（" + YYDoubleUtils.multiply(orders.getDiscountPro(), 10) + "折优惠）";
                Spannable span = new SpannableString(payText + discountNote);
                // The price part gets 20 dip and the discount note after it gets 12 dip. The
                // boundary is payText.length(), which is why the two strings are kept apart before
                // they are joined.
                span.setSpan(new AbsoluteSizeSpan(20, true), 0, payText.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(12, true), payText.length(), span.toString().length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                btnPay.setText(span);
            }
        } else {
            // From here on a voucher is picked, and the voucher row turns red to show the
            // deduction.
            tvTicket.setTextColor(Color.parseColor("#f75e46"));
            // A voucher price of 0 is drawn the same way as a voucher worth at least the total.
            // The whole total is shown as deducted, all three methods are disabled, and the button
            // shows no amount.
            if (voucherPrice == 0) {
                tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getTotalSum()) + "元");
                rbPayTypeWechat.setEnabled(false);
                rbPayTypeAlipay.setEnabled(false);
                rbPayTypeYuE.setEnabled(false);
                rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("余额支付(余额 " + YYStringUtils.formatRmb(userBalance) + " 元)", "#999999")));
                Spannable span = new SpannableString("确认支付");
                span.setSpan(new AbsoluteSizeSpan(20, true), 0, span.toString().length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                btnPay.setText(span);
            } else {
                // Here the voucher covers the whole total, e.g. a price of 20 against a total of
                // 15. The deduction is capped at the total, and nothing is left to pay with any
                // method.
                if (voucherPrice >= orders.getTotalSum()) {
                    tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getTotalSum()) + "元");
                    rbPayTypeWechat.setEnabled(false);
                    rbPayTypeAlipay.setEnabled(false);
                    rbPayTypeYuE.setEnabled(false);
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("余额支付(余额 " + YYStringUtils.formatRmb(userBalance) + " 元)", "#999999")));
                    Spannable span = new SpannableString("确认支付");
                    span.setSpan(new AbsoluteSizeSpan(20, true), 0, span.toString().length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    btnPay.setText(span);
                } else {
                    // This is a partial voucher. The amount due becomes round((totalSum -
                    // voucherPrice) * discountPro, 2), and the order's couponsSum is ignored. A
                    // total of 10, a voucher of 3 and discountPro 0.9 give 6.3, which is compared
                    // with the balance.
                    tvTicket.setText("-" + YYStringUtils.formatRmb(voucherPrice) + "元");
                    rbPayTypeWechat.setEnabled(true);
                    rbPayTypeAlipay.setEnabled(true);
                    if (userBalance >= YYDoubleUtils.round(YYDoubleUtils.multiply(YYDoubleUtils.subtract(orders.getTotalSum(), voucherPrice), orders.getDiscountPro()), 2)) {
                        // Unlike the no-voucher branch, this one enables the balance button but
                        // does not check it, so the earlier selection is kept.
                        rbPayTypeYuE.setEnabled(true);
                        String part1 = YYTextViewUtils.strAddColor("余额支付(余额", "#333333");
                        String part2 = YYTextViewUtils.strAddColor(" " + YYStringUtils.formatRmb(userBalance) + " ", "#48b4ff");
                        String part3 = YYTextViewUtils.strAddColor("元)", "#333333");
                        rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(part1 + part2 + part3));
                    } else {
                        rbPayTypeYuE.setEnabled(false);
                        rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("余额支付(余额 " + YYStringUtils.formatRmb(userBalance) + " 元)", "#999999")));
                    }
                    if (orders.getDiscountPro() == 1.0) {
                        String payText = "确认支付" + YYStringUtils.formatRmb(orders.getTotalSum() - voucherPrice) + "元";
                        Spannable span = new SpannableString(payText);
                        span.setSpan(new AbsoluteSizeSpan(20, true), 0, span.toString().length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        btnPay.setText(span);
                    } else {
                        // The button shows the same voucher-reduced price times discountPro as the
                        // balance check above, but without rounding before formatRmb.
                        String payText = "确认支付" + YYStringUtils.formatRmb((orders.getTotalSum() - voucherPrice) * orders.getDiscountPro()) + "元";
                        String discountNote = "（" + YYDoubleUtils.multiply(orders.getDiscountPro(), 10) + "折优惠）";
                        Spannable span = new SpannableString(payText + discountNote);
                        span.setSpan(new AbsoluteSizeSpan(20, true), 0, payText.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan(12, true), payText.length(), span.toString().length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        btnPay.setText(span);
                    }
                }
            }
        }
    }

    //获取订单详情
    private void getOrders() {
        // Fetches the order by its id and copies the first element of the reply's "data" array
        // into orders, then redraws everything through setViews.
        NetworkFunction.getOrderDetail(httpClient, orders.getId(), new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The bar closed here is the one onActivityResult opened before the delayed
                // reload; onStart opens none itself.
                httpClient.cannelProgressBar();
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.getString("success").equals("true")) {
                        JSONArray ja = jo.getJSONArray("data");
                        joPark = ja.getJSONObject(0);
                        orders.setUserName(joPark.optString("userId.userName"));
                        orders.setOrderNumber(joPark.optString("orderNumber"));
                        orders.setOrderTime(joPark.optString("orderTime"));
                        orders.setTotalSum(((float) joPark.optDouble("totalSum", 0.0)));
                        orders.setPaySum((float) joPark.optDouble("paySum", 0.0));
                        // status.id and lotId.id are read with getInt, so if either is missing the
                        // JSONException skips setViews and the screen keeps its old contents. The
                        // other fields fall back to optString, optInt or optDouble defaults.
                        orders.setStatus(joPark.getInt("status.id"));
                        orders.setStatusName(joPark.optString("status.statusName"));
                        orders.setLotId(joPark.getInt("lotId.id"));
                        orders.setLotName(joPark.optString("lotId.name"));
                        orders.setCodeText(joPark.optString("spacesId.codeText"));
                        orders.setTimeFrom(joPark.optString("timeFrom"));
                        orders.setTimeTo(joPark.optString("timeTo"));
                        orders.setDuration(joPark.optString("timeText"));
                        orders.setCouponsSum(((float) joPark.optDouble("couponsSum", 0.0)));
                        orders.setCouponsName(joPark.optString("couponsName"));
                        orders.setPayTypeid(joPark.optInt("payTypeid"));
                        orders.setCarNumber(joPark.optString("carNumber"));
                        orders.setPayType(joPark.optString("payTypepayType"));
                        // discountPro comes from the lot, and updatePayTypeState compares it with
                        // 1.0 to decide whether a discount note is shown.
                        orders.setDiscountPro(joPark.optDouble("lotIddiscountPro"));
                        setViews();
                    } else {
                        // When success is not "true", the server's "exception" text is shown as
                        // the message.
                        Toast.makeText(MyOrderDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpClient.cannelProgressBar();
                Toast.makeText(MyOrderDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //查询用户余额
    private void getMyAccounts() {
        HttpClient httpClient = new HttpClient(this);
        // Queries the account balance with the stored user id and password. Only a reply that
        // parses and succeeds updates userBalance and redraws the pay state.
        NetworkFunction.getMyAccounts(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.getString("success").equals("true")) {
                        JSONArray ja = jo.getJSONArray("data");
                        JSONObject info = ja.getJSONObject(0);
                        // optDouble gives NaN when "balance" is absent, and every >= test against
                        // NaN is false, so the balance option would stay disabled.
                        userBalance = info.optDouble("balance");
                        updatePayTypeState();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    //红包抵扣
    private void useVoucher() {
        // Applies the picked voucher to the order on the server. The reply holds the updated
        // order, which decides whether a charge is still needed.
        final HttpClient httpClient = new HttpClient(this);
        NetworkFunction.useVoucher(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), orders.getId(), voucherId, new RequestCallBack<String>() {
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
                    JSONObject jo = new JSONObject(responseInfo.result);
                    LogUtils.e(jo.toString());
                    if (jo.getString("success").equals("true")) {
                        JSONArray ja = jo.getJSONArray("data");
                        JSONObject info = ja.getJSONObject(0);
                        // The same field mapping as in getOrders, so the voucher reply replaces
                        // the order's totals, coupon amount and status.
                        orders.setUserName(info.optString("userId.userName"));
                        orders.setOrderNumber(info.optString("orderNumber"));
                        orders.setOrderTime(info.optString("orderTime"));
                        orders.setTotalSum(((float) info.optDouble("totalSum", 0.0)));
                        orders.setPaySum((float) info.optDouble("paySum", 0.0));
                        orders.setStatus(info.getInt("status.id"));
                        orders.setStatusName(info.optString("status.statusName"));
                        orders.setLotId(info.getInt("lotId.id"));
                        orders.setLotName(info.optString("lotId.name"));
                        orders.setCodeText(info.optString("spacesId.codeText"));
                        orders.setTimeFrom(info.optString("timeFrom"));
                        orders.setTimeTo(info.optString("timeTo"));
                        orders.setDuration(info.optString("timeText"));
                        orders.setCouponsSum(((float) info.optDouble("couponsSum", 0.0)));
                        orders.setCouponsName(info.optString("couponsName"));
                        orders.setPayTypeid(info.optInt("payTypeid"));
                        orders.setCarNumber(info.optString("carNumber"));
                        orders.setPayType(info.optString("payTypepayType"));
                        orders.setDiscountPro(info.optDouble("lotIddiscountPro"));
                        // Clearing voucherId makes a later pay tap go straight to getCharge
                        // instead of applying the voucher again. The voucher row is locked because
                        // the voucher is now bound to the order.
                        voucherId = 0;
                        // The caller is told of a change as soon as the voucher is accepted, even
                        // if a charge still follows.
                        paymentSuccess = true;
                        YYTextViewUtils.setDrawableNull(tvTicket);
                        tvTicket.setEnabled(false);
                        tvTicket.setClickable(false);
                        needGetMyAccounts = false;
                        // If the order is still status 1 after the voucher, the rest is charged
                        // with the checked method. If nothing is checked, nothing is charged and
                        // no message is shown.
                        if (orders.getStatus() == 1) {
                            switch (rgPayType.getCheckedRadioButtonId()) {
                                case R.id.rbPayTypeAlipay:
                                    getCharge("", 1);
                                    break;
                                case R.id.rbPayTypeWechat:
                                    getCharge("", 2);
                                    break;
                                case R.id.rbPayTypeYuE:
                                    getCharge("", 6);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // The voucher settled the order, so the settled layout is drawn here
                            // directly, matching the non-payable branch of setViews, without
                            // reloading the order.
                            tvTitle.setText("账单详情");
                            layoutDiscountAmount.setVisibility(View.VISIBLE);
                            layoutPaySum.setVisibility(View.VISIBLE);
                            layoutPayType.setVisibility(View.VISIBLE);
                            layoutPayParent.setVisibility(View.GONE);
                            btnPay.setVisibility(View.GONE);
                            tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getCouponsSum()) + "元");
                            YYTextViewUtils.setDrawableNull(tvTicket);
                            tvTicket.setEnabled(false);
                            tvTicket.setClickable(false);
                            tvDiscountAmount.setText("-" + YYStringUtils.formatRmb(orders.getTotalSum() - orders.getCouponsSum() - orders.getPaySum()) + "元");
                            tvPaySum.setText(YYStringUtils.formatRmb(orders.getPaySum()) + "元");
                            tvPayType.setText(orders.getPayType());
                        }
                    } else {
                        Toast.makeText(MyOrderDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is reported as a failed request.
                    Toast.makeText(MyOrderDetailsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpClient.cannelProgressBar();
                Toast.makeText(MyOrderDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取支付凭证
    private void getCharge(String adviceUrl, final int payType) {
        final HttpClient httpClient = new HttpClient(this);
        NetworkFunction.payOrder(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), adviceUrl, payType, orders.getId(), new RequestCallBack<String>() {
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
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("success").equals("true")) {
                        // Method 6 is settled by the server in this one call. The order is
                        // reloaded to draw its new status, and the balance query is skipped on
                        // that redraw.
                        if (payType == 6) {
                            Toast.makeText(MyOrderDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            needGetMyAccounts = false;
                            getOrders();
                            paymentSuccess = true;
                        } else {
                            // For the other methods, the first element of "data" is passed as JSON
                            // text to the charge screen. That screen is found by class name under
                            // this app's package, and its result returns with
                            // REQUEST_CODE_PAYMENT.
                            JSONArray ja = jsonObject.getJSONArray("data");
                            JSONObject choice = ja.getJSONObject(0);
                            final String charge = choice.toString();
                            if (charge == null) {
                                Toast.makeText(MyOrderDetailsActivity.this, "URL无法获取charge", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                String packageName = getPackageName();
                                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                intent.setComponent(componentName);
                                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                            }
                        }
                    } else {
                        // When success is not "true", the server's "exception" message is shown
                        // and no payment screen opens.
                        Toast.makeText(MyOrderDetailsActivity.this, jsonObject.getString("exception"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(MyOrderDetailsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure only closes the progress bar and shows a message; the order
                // and pay state stay as they were.
                httpClient.cannelProgressBar();
                Toast.makeText(MyOrderDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
