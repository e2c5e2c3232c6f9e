/*
 * Shows the signed-in user's parking month cards in a pull-to-refresh list and sends each tap to a
 * detail screen, a renewal screen or a prompt dialog. getParkingCards uses the stored user id and
 * password to fetch the cards and refills monthCards in place. After that, each card whose lot id
 * is 0 gets its own getParkingCardsSpaces request, which fills in that card's lot name and space
 * codes. A renewal tap either opens MonthCardRenewActivity at once, shows a prompt, or first asks
 * getParkingCardRemainNum whether the lot has cards left. A successful return from renewal reloads
 * the whole list.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.adapter.MonthCardAdapter;
import com.ralvano.customer.dialog.MonthCardRenewalPromptDialog;
import com.ralvano.customer.model.MonthCardModel;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的月卡
 */
public class MyMonthCardActivity extends BaseActivity {

    private LinearLayout layoutNoMonthCard;// 无月卡提示布局
    private PullToRefreshListView lvMonthCard;// 月卡列表
    private MonthCardAdapter adapter;
    /**
     * The one list handed to the adapter in initDatas; it is final, and every load clears and
     * refills it in place before calling notifyDataSetChanged.
     */
    private final List<MonthCardModel> monthCards = new ArrayList<>();
    /**
     * Created in initDatas and used for every request here, including showing and cancelling the
     * progress bar.
     */
    private HttpClient httpClient;

    @Override
    protected void initViews() {
        layoutNoMonthCard = (LinearLayout) findViewById(R.id.layoutNoMonthCard);
        lvMonthCard = (PullToRefreshListView) findViewById(R.id.lvMonthCard);
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("我的月卡");
        tvOther.setText("月卡办理须知");
        tvOther.setVisibility(View.VISIBLE);
        layoutNoMonthCard.setVisibility(View.GONE);
        httpClient = new HttpClient(this);
        adapter = new MonthCardAdapter(this);
        adapter.setItems(monthCards);
        lvMonthCard.setAdapter(adapter);
        // Only this first load shows the progress bar; a pull-down refresh relies on the list's
        // own indicator, and both success and failure cancel the bar.
        httpClient.showProgressBar();
        getParkingCards();
    }

    @Override
    protected void initListeners() {
        // 月卡办理须知
        tvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMonthCardActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "月卡办理须知");
                intent.putExtra("URL", Utils.getHost() + "cardTips.html");// 配置网页地址
                startActivity(intent);
            }
        });
        // 下拉刷新
        lvMonthCard.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down re-runs the full card query; pulling up does nothing.
                getParkingCards();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // 月卡列表点选
        lvMonthCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and every other position maps to index position - 1 in
                // monthCards, so a tap at position 3 opens the card at index 2.
                if (position == 0) {
                    return;
                }
                MonthCardModel model = monthCards.get(position - 1);
                Intent intent = new Intent(MyMonthCardActivity.this, MonthCardDetailActivity.class);
                // The detail screen gets the card's fields as separate extras; SPACES holds space
                // codes only once getParkingCardsSpaces has answered for that card.
                intent.putExtra("LOT_ID", model.getLotId());
                intent.putExtra("LOT_NAME", model.getLotName());
                intent.putExtra("CAR_NUMBER", model.getCarNumber());
                intent.putExtra("TIME_FROM", model.getTimeFrom());
                intent.putExtra("TIME_TO", model.getTimeTo());
                intent.putExtra("SPACES", model.getSpaces());
                startActivity(intent);
            }
        });
        // 续费按钮点击
        adapter.setMonthCardRenewListener(new MonthCardAdapter.MonthCardRenewListener() {
            // Here position indexes monthCards directly. An enabled button with an empty prompt
            // title opens renewal at once, passing the whole card as "monthCard". An enabled
            // button with a prompt title first checks the lot's remaining cards. A disabled button
            // shows the card's prompt title and details through show(false, ...), which launches
            // nothing.
            @Override
            public void onRenew(final int position) {
                // 按钮是否可点击
                if (monthCards.get(position).isRenewalButtonEnable()) {
                    // 无提示信息时直接进入续费
                    if (TextUtils.isEmpty(monthCards.get(position).getPromptTitle())) {
                        Intent intent = new Intent(MyMonthCardActivity.this, MonthCardRenewActivity.class);
                        intent.putExtra("monthCard", monthCards.get(position));
                        // Request code 0 is the value onActivityResult checks before reloading the
                        // list.
                        startActivityForResult(intent, 0);
                    } else {
                        // 有提示信息时先请求接口查询是否还可以办理月卡
                        getParkingCardRemainNum(position);
                    }
                } else {
                    // 如果不可以点击则直接弹出框提示
                    MonthCardRenewalPromptDialog dialog = new MonthCardRenewalPromptDialog();
                    dialog.builder(MyMonthCardActivity.this);
                    dialog.show(false, monthCards.get(position).getPromptTitle(),
                            monthCards.get(position).getPromptDetails());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request code 0, used by both renewal launches, triggers a
        // reload; any other result leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // 续费返回
            getParkingCards();
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_my_month_card;
    }

    /**
     * 我的月卡查询
     */
    private void getParkingCards() {
        // USER_ID (default 0) and USER_PASSWORD (default empty) are read from sp on every call, so
        // stored values changed in between apply to the next refresh.
        NetworkFunction.getParkingCards(httpClient,
                sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The progress bar and the refresh state are ended before parsing, so
                        // neither stays up when parsing fails or the server reports an error.
                        httpClient.cannelProgressBar();
                        lvMonthCard.onRefreshComplete();
                        try {
                            JSONObject jo = new JSONObject(responseInfo.result);
                            // On any value other than "true", the server's exception text is
                            // toasted and the current cards stay on screen. A missing exception
                            // key throws JSONException, which ends in the generic error toast.
                            if (jo.getString("success").equals("true")) {
                                JSONArray ja = jo.getJSONArray("data");
                                // Clearing happens only after a successful response, so a failed
                                // refresh keeps the old cards.
                                monthCards.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    MonthCardModel model = new MonthCardModel();
                                    // The opt getters fill missing fields with defaults: 0, an
                                    // empty string, or NaN for the prices. A card without lotIdid
                                    // therefore ends up with lot id 0.
                                    model.setId(obj.optInt("id"));
                                    model.setCarNumber(obj.optString("carNumber"));
                                    model.setTimeFrom(obj.optString("timeFrom"));
                                    model.setTimeTo(obj.optString("timeTo"));
                                    model.setLotId(obj.optInt("lotIdid"));
                                    model.setLotName(obj.optString("lotIdname"));
                                    model.setYearPrice(obj.optDouble("yearPrice"));
                                    model.setMonthPrice(obj.optDouble("monthPrice"));
                                    model.setIsRenewal(obj.optInt("isRenewal"));
                                    monthCards.add(model);
                                }
                                adapter.notifyDataSetChanged();
                                // The no-card layout is shown only when the refilled list is
                                // empty.
                                if (monthCards.size() == 0) {
                                    layoutNoMonthCard.setVisibility(View.VISIBLE);
                                } else {
                                    layoutNoMonthCard.setVisibility(View.GONE);
                                }
                                // Each card with lot id 0 gets a separate getParkingCardsSpaces
                                // request keyed by its card id; those replies arrive later and
                                // patch the matching card in place.
                                for (MonthCardModel monthCard : monthCards) {
                                    if (monthCard.getLotId() == 0) {
                                        getParkingCardsSpaces(monthCard.getId());
                                    }
                                }
                            } else {
                                Toast.makeText(MyMonthCardActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MyMonthCardActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        httpClient.cannelProgressBar();
                        lvMonthCard.onRefreshComplete();
                        Toast.makeText(MyMonthCardActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 我的月卡车位查询
     */
    private void getParkingCardsSpaces(final int cardsId) {
        // This request shows no progress bar, and its failure does not touch the list's refresh
        // state.
        NetworkFunction.getParkingCardsSpaces(httpClient,
                sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), cardsId,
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
                            JSONObject jo = new JSONObject(responseInfo.result);
                            if (jo.getString("success").equals("true")) {
                                JSONArray ja = jo.getJSONArray("data");
                                // Every spacesIdcodeText is joined with a trailing comma, and the
                                // lot name of the last entry is kept. For example, codes A1 and B2
                                // build "A1,B2,", which is trimmed to "A1,B2".
                                String spaces = "";
                                String lotName = "";
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    lotName = obj.optString("spacesIdlotIdname");
                                    spaces += obj.optString("spacesIdcodeText") + ",";
                                }
                                for (MonthCardModel monthCard : monthCards) {
                                    // The card is found by id, not by position, because a refresh
                                    // can refill the list before this reply arrives; if no card
                                    // has that id, the reply is dropped.
                                    if (monthCard.getId() == cardsId) {
                                        // With an empty data array the lot name becomes an empty
                                        // string and the card's spaces are left unchanged.
                                        monthCard.setLotName(lotName);
                                        if (spaces.length() > 0)
                                            monthCard.setSpaces(spaces.substring(0, spaces.length() - 1));
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } else {
                                Toast.makeText(MyMonthCardActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MyMonthCardActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(MyMonthCardActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 停车场月卡剩余数量查询
     *
     * @param position 点击续费时的列表位置
     */
    private void getParkingCardRemainNum(final int position) {
        // Sends only the tapped card's lot id, with no user id or password.
        NetworkFunction.getParkingCardRemainNum(httpClient, monthCards.get(position).getLotId(),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The progress bar is shown when the request starts and cancelled on both
                        // success and failure.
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
                            if (jo.getString("success").equals("true")) {
                                JSONArray ja = jo.getJSONArray("data");
                                // Only the first element of data is read; an empty array throws
                                // JSONException and ends in the generic error toast.
                                JSONObject obj = ja.getJSONObject(0);
                                // A missing remainNum reads as 0 and so counts as no cards left,
                                // which shows a prompt with no renewal action.
                                if (obj.optInt("remainNum") < 1) {
                                    // 月卡数量已达上限弹出框
                                    MonthCardRenewalPromptDialog dialog = new MonthCardRenewalPromptDialog();
                                    dialog.builder(MyMonthCardActivity.this);
                                    dialog.show(false, "月卡数量已达上限", "停车场月卡数量已达上限，" +
                                            "无法完成续费，如有疑问请联系停车场管理员。");
                                } else {
                                    // 续费提示
                                    MonthCardRenewalPromptDialog dialog = new MonthCardRenewalPromptDialog();
                                    dialog.builder(MyMonthCardActivity.this);
                                    // Renewal is launched only from the dialog's renewal callback,
                                    // again with request code 0, so a successful return reloads
                                    // the list.
                                    dialog.setRenewalListener(new MonthCardRenewalPromptDialog.RenewalListener() {
                                        @Override
                                        public void onRenewal() {
                                            Intent intent = new Intent(MyMonthCardActivity.this, MonthCardRenewActivity.class);
                                            intent.putExtra("monthCard", monthCards.get(position));
                                            startActivityForResult(intent, 0);
                                        }
                                    });
                                    dialog.show(true, monthCards.get(position).getPromptTitle(),
                                            monthCards.get(position).getPromptDetails());
                                }
                            } else {
                                Toast.makeText(MyMonthCardActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MyMonthCardActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        httpClient.cannelProgressBar();
                        Toast.makeText(MyMonthCardActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
