/*
 * Lets the user pick a place either by typing or by speech, using Baidu map suggestions and
 * iFlytek dictation. Typed text triggers suggestion requests whose answers fill a shared list of
 * ParkingLot rows; with no typing, the list shows places picked earlier, kept as one '#'-separated
 * string in the "searchHistroy" preferences. Speech results are joined in order and written into
 * the search box, which in turn drives the suggestion search. Tapping a row records it in the
 * history if it is new and returns its name and coordinates to the caller via setResult. Speech
 * setup must run before initSearch, because initSearch may start dictation straight away.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralvano.customer.R;
import com.ralvano.customer.adapter.LocationAdapter;
import com.ralvano.customer.model.ParkingLot;
import com.ralvano.customer.utils.JsonParser;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements OnGetSuggestionResultListener{

    private AutoCompleteTextView keyWorldsView = null;
    private ArrayAdapter<String> sugAdapter = null;
    private SuggestionSearch mSuggestionSearch = null;
    /**
     * Initial value only; initViews replaces it with the "city" extra from the launching Intent.
     */
    private String mCity = "武汉";
    private ListView listIncidents = null;
    private LocationAdapter ila;
    /**
     * Rows shown by the adapter; history loading and suggestion results both add to this list, and
     * the row click handler indexes it by position.
     */
    private List<ParkingLot> items = new ArrayList<>();
    ImageView img_bottom;
    LinearLayout ll_clearAll;

    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 引擎类型
    private final String mEngineType = "cloud";
    private SharedPreferences mSharedPreferences;
    public static final String PREFER_NAME = "com.iflytek.setting";
    /**
     * Dictation pieces keyed by their sn value; the LinkedHashMap keeps arrival order, so joining
     * the values rebuilds the sentence, and a repeated sn replaces its earlier piece.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Chosen by the caller: true opens dictation at start, false shows the saved history instead.
     */
    boolean isVoice=false;

    @Override
    protected int setLayoutId() {
        return R.layout.baidu_search;
    }

    @Override
    protected void initViews() {
        // The launching Intent must carry extras, since the Bundle is used directly for both
        // values.
        Bundle extras = getIntent().getExtras();
        mCity = extras.getString("city");
        isVoice = extras.getBoolean("isVoice");
        //下方提示
        img_bottom= (ImageView) findViewById(R.id.img_bottom);
        ll_clearAll= (LinearLayout) findViewById(R.id.clearAll);
        ll_clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes every saved entry and reloads, which with an empty history clears the
                // adapter.
                SharedPreferences shared=getSharedPreferences("searchHistroy",MODE_PRIVATE);
                SharedPreferences.Editor  edit= shared.edit();
                edit.clear();
                edit.commit();
                getHistory();
            }
        });
        ImageView iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView btn_voice= (ImageView) findViewById(R.id.btn_voice_input);
        btn_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVoice();
            }
        });
    }

    @Override
    protected void initDatas() {
        layoutTitle.setVisibility(View.GONE);
        // initVoice runs before initSearch because initSearch may call openVoice, which needs the
        // recognizer, the dialog and mSharedPreferences.
        initVoice();
        initSearch();
    }

    @Override
    protected void initListeners() {

    }

    public void initVoice(){
        // The speech utility is created before the recognizer and dialog, which both report setup
        // failures to mInitListener.
        SpeechUtility.createUtility(SearchActivity.this, "appid=YOUR_APP_ID");
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(SearchActivity.this, mInitListener);
        // 使用SpeechDialog，界面简洁，信息丰富
        mIatDialog = new RecognizerDialog(SearchActivity.this, mInitListener);
        // Settings file read by openVoice and setParam for the dialog switch, language and silence
        // limits.
        mSharedPreferences = getSharedPreferences(PREFER_NAME,
                MODE_PRIVATE);
    }

    public void openVoice(){
        // The box and the stored pieces are both cleared so new dictation does not append to text
        // from an earlier session.
        keyWorldsView.setText(null);// 清空显示内容
        // Parameters are applied on each start, so changed settings take effect on the next
        // dictation.
        mIatResults.clear();
        // 设置参数
        setParam();
        // 显示听写对话框
        if (mSharedPreferences.getBoolean(getString(R.string.pref_key_iat_show), true)) {
            // With the show-dialog setting true (the default) the dialog and
            // mRecognizerDialogListener are used; otherwise the recognizer listens without UI and
            // reports to mRecognizerListener.
            mIatDialog.setListener(mRecognizerDialogListener);
            mIatDialog.show();
            Toast.makeText(SearchActivity.this, getString(R.string.text_begin),
                    Toast.LENGTH_SHORT).show();
        } else {
            // 不显示听写对话框
            ret = mIat.startListening(mRecognizerListener);
            // ret holds the start code; anything other than SUCCESS is shown to the user together
            // with the code.
            if (ret != ErrorCode.SUCCESS) {
                Toast.makeText(SearchActivity.this, "听写失败,错误码：" + ret,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SearchActivity.this, getString(R.string.text_begin),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Last code returned by startListening, kept as a field and set only in openVoice.
     */
    int ret = 0;

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Only a failed setup is reported; a successful one is silent.
            if (code != ErrorCode.SUCCESS) {
                Toast.makeText(SearchActivity.this, "初始化失败，错误码：" + code, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void setParam() {
        // Earlier parameters are cleared first so each value below is set from a clean state.
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // The stored language decides the branch: "en_us" selects English, and any other value,
        // such as the default "mandarin", selects Chinese with that value as accent.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "0"));

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Recorded audio is written as a wav file under the external storage directory.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            Toast.makeText(SearchActivity.this, "开始说话", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SpeechError error) {
            Toast.makeText(SearchActivity.this, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Toast.makeText(SearchActivity.this, "结束说话", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Both listeners pass every result to printResult; isLast is not used, so the box is
            // rewritten after each piece.
            printResult(results);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // A toast is shown for every volume change while the user speaks.
            Toast.makeText(SearchActivity.this, "当前正在说话，音量大小：" + volume,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);

        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            Toast.makeText(SearchActivity.this, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();

        }

    };

    private void printResult(RecognizerResult results) {
        // The readable text comes from JsonParser, while sn is read separately from the same raw
        // JSON.
        String text = JsonParser.parseIatResult(results.getResultString());

        // If the JSON cannot be parsed, sn stays null and the piece is stored under a null key.
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Storing by sn means a later result with the same sn overwrites the earlier one instead
        // of adding to it.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        // Values are joined in insertion order, for example sn "1" → "park" and sn "2" → "ing"
        // give "parking".
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        keyWorldsView.setText(resultBuffer.toString());
        // Moves the cursor to the end of the dictated text.
        keyWorldsView.setSelection(keyWorldsView.length());
    }

    public void initSearch(){
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
        keyWorldsView.requestFocus();
        keyWorldsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                // An empty box returns early, so clearing the text neither hides the history
                // controls nor sends a request.
                if (cs.length() <= 0) {
                    return;
                }
                // Typing hides the history controls and asks for suggestions; the answer arrives
                // later in onGetSuggestionResult.
                img_bottom.setVisibility(View.GONE);
                ll_clearAll.setVisibility(View.GONE);
                /**
                 * 使用建议搜索服务获取建议列表，结果在onSuggestionResult()中更新
                 */
                mSuggestionSearch
                        .requestSuggestion((new SuggestionSearchOption()).keyword(cs.toString())
                                .city(sp.getData("CITY","武汉")));
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        listIncidents = (ListView) findViewById(R.id.view_incidents);
        listIncidents.setDividerHeight(1);
        ila = new LocationAdapter(this);
        // The history entry for a tapped row is built from the same ParkingLot shown in that row.
        listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                Intent intent = new Intent();
                ParkingLot il = items.get(arg2);
                SharedPreferences shared=getSharedPreferences("searchHistroy",MODE_PRIVATE);   //存数据
                String  history = shared.getString("history","");
                boolean isContain=false;
                // Commas and '#' in name and address are swapped for their full-width forms so
                // they cannot break the split, e.g. name "A,B", address "C", lng 114.3, lat 30.5
                // becomes "A，B,C,114.3,30.5".
                String Name=il.getName().replace(",", "，").replace("#", "＃")+","+il.getAddress().replace(",", "，").replace("#", "＃")+","+il.getLng()+","+il.getLat();
                // Splitting on '#' yields one saved entry per element for the duplicate check.
                String [] stringArray = history.split("#");

                // An entry counts as present only on an exact string match of all four fields.
                for (int i = 0; i < stringArray.length; i++) {
                    if (stringArray[i].equals(Name)){
                        isContain=true;
                    }
                }
                // New entries are appended with a trailing '#' so the stored string stays a
                // '#'-terminated list.
                if (!isContain){
                    StringBuilder histroy=new StringBuilder(history);
                    histroy.append(Name+"#");
                    shared.edit().putString("history",histroy.toString()).commit();
                }
                // Coordinates are returned as strings, each built by string concatenation of the
                // double value.
                intent.putExtra("keyWord", il.getName());
                intent.putExtra("keyLng", ""+il.getLng());
                intent.putExtra("keyLat", ""+il.getLat());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Dictation opens at once for voice mode; otherwise the saved history fills the list.
        if(isVoice) {
            openVoice();
        }else{
            getHistory();
        }

    }

    public void getHistory(){
        String history;
        SharedPreferences shared=getSharedPreferences("searchHistroy",MODE_PRIVATE);
        history = shared.getString("history","");
        // An empty history clears the adapter and stops before any parsing.
        if(history.equals("")){
            ila.removeItems();
            ila.notifyDataSetChanged();
            return;
        }
        // Java's split drops the trailing empty string left by the final '#', so "x,y,1,2#" gives
        // exactly one entry.
        String [] stringArray = history.split("#");
        for (int i = 0; i < stringArray.length ; i++) {
            ParkingLot  parkingLot;
            parkingLot=new ParkingLot();
            // Each entry must have at least four comma-separated fields, the last two parseable as
            // doubles for longitude and latitude.
            String[] split = stringArray[i].split(",");
            parkingLot.setName(split[0]);
            parkingLot.setAddress(split[1]);
            parkingLot.setLng(Double.parseDouble(split[2]));
            parkingLot.setLat(Double.parseDouble(split[3]));
            items.add(parkingLot);
        }
        // The adapter is emptied, given the current items and attached again before the refresh.
        ila.removeItems();
        ila.setListItems(items);
        listIncidents.setAdapter(ila);
        ila.notifyDataSetChanged();

    }


    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // 结果集
        if (res != null && res.getAllSuggestions() != null) {
            // Only a non-null result with a suggestion list replaces the adapter content.
            ila.removeItems();
            for (SuggestionResult.SuggestionInfo info : res
                    .getAllSuggestions()) {
                // Suggestions lacking a key, city, district or point are skipped, since each of
                // these fills a row field.
                if (info.key != null && info.city != null && info.district != null && info.pt != null) {
                    ParkingLot il = new ParkingLot();
                    il.setName(info.key);
                    // The address shown is the city and district joined without a separator.
                    il.setAddress(info.city+info.district);
                    il.setLat(info.pt.latitude);
                    il.setLng(info.pt.longitude);
                    items.add(il);
                }
            }
            ila.setListItems(items);
            listIncidents.setAdapter(ila);
            ila.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        // After the superclass teardown, the recognizer is cancelled and destroyed and the
        // suggestion search is released.
        super.onDestroy();
        // 退出时释放连接
        mIat.cancel();
        mIat.destroy();
        mSuggestionSearch.destroy();
    }
}
