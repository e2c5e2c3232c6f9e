/*
 * Collects a license plate through an on-screen plate keyboard and submits it to the server as a
 * new car. The screen shows either a seven-box blue plate or an eight-box green plate. The switch
 * label's text decides which set of input boxes the YYLicensePlateInput writes into, and text
 * watchers copy each input box into its matching display box. carSubmit reads the plate from the
 * keyboard view, checks its length against the current plate type and calls
 * NetworkFunction.addCar. On a success reply it posts an AddCarEvent carrying the plate through
 * EventBus and closes. While newRegister is set, both back paths only show a toast.
 */
package com.ralvano.customer.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.events.AddCarEvent;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.view.YYLicensePlateInput;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarSubmitActivity extends BaseActivity {
	private YYLicensePlateInput keyboardView;
	/**
	 * Set by carSubmit before the request; the success callback reads it later to fill the
	 * AddCarEvent, so it must not change while a request is pending.
	 */
	private String license = "";
	private TextView tvSwitch;
	/**
	 * Display boxes for a blue plate. Index i mirrors inputBoxBlue[i] through the watchers set up
	 * in initListeners.
	 */
	private final TextView[] blueBox = new TextView[7];
	/**
	 * Display boxes for a green plate, one more than blue. Index i mirrors inputBoxGreen[i].
	 */
	private final TextView[] greenBox = new TextView[8];
	private LinearLayout layoutBlue, layoutBlueInput, layoutGreenInput,
			layoutGreen;
	private final TextView[] inputBoxBlue = new TextView[7];
	private final TextView[] inputBoxGreen = new TextView[8];
	/**
	 * Read from the launching intent, defaulting to false. When true, neither the back arrow nor
	 * the system back button closes the screen.
	 */
	private boolean newRegister;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_my_car_submit;
	}

	@Override
    protected void initViews() {
        layoutBlue = (LinearLayout) findViewById(R.id.layoutBlue);
        layoutGreen = (LinearLayout) findViewById(R.id.layoutGreen);
        layoutBlueInput = (LinearLayout) findViewById(R.id.layoutBlueInput);
        layoutGreenInput = (LinearLayout) findViewById(R.id.layoutGreenInput);
        tvSwitch = (TextView) findViewById(R.id.tvSwitch);

        blueBox[0] = (TextView) findViewById(R.id.car_num1);
        blueBox[1] = (TextView) findViewById(R.id.car_num2);
        blueBox[2] = (TextView) findViewById(R.id.car_num3);
        blueBox[3] = (TextView) findViewById(R.id.car_num4);
        blueBox[4] = (TextView) findViewById(R.id.car_num5);
        blueBox[5] = (TextView) findViewById(R.id.car_num6);
        blueBox[6] = (TextView) findViewById(R.id.car_num7);
        greenBox[0] = (TextView) findViewById(R.id.green_car_num1);
        greenBox[1] = (TextView) findViewById(R.id.green_car_num2);
        greenBox[2] = (TextView) findViewById(R.id.green_car_num3);
        greenBox[3] = (TextView) findViewById(R.id.green_car_num4);
        greenBox[4] = (TextView) findViewById(R.id.green_car_num5);
        greenBox[5] = (TextView) findViewById(R.id.green_car_num6);
        greenBox[6] = (TextView) findViewById(R.id.green_car_num7);
        greenBox[7] = (TextView) findViewById(R.id.green_car_num8);

        inputBoxBlue[0] = (TextView) findViewById(R.id.et_car_license_inputbox1);
        inputBoxBlue[1] = (TextView) findViewById(R.id.et_car_license_inputbox2);
        inputBoxBlue[2] = (TextView) findViewById(R.id.et_car_license_inputbox3);
        inputBoxBlue[3] = (TextView) findViewById(R.id.et_car_license_inputbox4);
        inputBoxBlue[4] = (TextView) findViewById(R.id.et_car_license_inputbox5);
        inputBoxBlue[5] = (TextView) findViewById(R.id.et_car_license_inputbox6);
        inputBoxBlue[6] = (TextView) findViewById(R.id.et_car_license_inputbox7);
        inputBoxGreen[0] = (TextView) findViewById(R.id.et_car_license_inputbox1_green);
        inputBoxGreen[1] = (TextView) findViewById(R.id.et_car_license_inputbox2_green);
        inputBoxGreen[2] = (TextView) findViewById(R.id.et_car_license_inputbox3_green);
        inputBoxGreen[3] = (TextView) findViewById(R.id.et_car_license_inputbox4_green);
        inputBoxGreen[4] = (TextView) findViewById(R.id.et_car_license_inputbox5_green);
        inputBoxGreen[5] = (TextView) findViewById(R.id.et_car_license_inputbox6_green);
        inputBoxGreen[6] = (TextView) findViewById(R.id.et_car_license_inputbox7_green);
        inputBoxGreen[7] = (TextView) findViewById(R.id.et_car_license_inputbox8_green);

        keyboardView = (YYLicensePlateInput) findViewById(R.id.keyboardView);
        // The keyboard starts bound to the blue input boxes, so blue is the starting mode.
        keyboardView.setinputBoxs(inputBoxBlue);
        keyboardView.show(0);

        TextView submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                carSubmit();
            }
        });

    }

	@Override
	protected void initDatas() {
		tvTitle.setText("添加车牌");
		newRegister = getIntent().getBooleanExtra("newRegister", false);
		// notAddCar only hides the back arrow; the system back button is governed by newRegister
		// alone.
		boolean notAddCar = getIntent().getBooleanExtra("notAddCar", false);
		if (notAddCar) {
			ivBack.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newRegister) {
					Toast.makeText(MyCarSubmitActivity.this, "请先添加车辆", Toast.LENGTH_SHORT).show();
				} else {
					finish();
				}
			}
		});
		tvSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The label text is the only record of the current mode. carSubmit compares the
				// same two strings, so any change to these literals must be made in both places.
				if (tvSwitch.getText().toString().equals("切换为新能源绿牌车")) {
					layoutBlue.setVisibility(View.GONE);
					layoutGreen.setVisibility(View.VISIBLE);
					layoutBlueInput.setVisibility(View.GONE);
					layoutGreenInput.setVisibility(View.VISIBLE);
					// Rebinding the keyboard sends later key presses to the green boxes; the blue
					// branch below rebinds it back.
					keyboardView.setinputBoxs(inputBoxGreen);
					keyboardView.show(0);
					tvSwitch.setText("切换为普通蓝牌车");
				} else {
					layoutBlue.setVisibility(View.VISIBLE);
					layoutGreen.setVisibility(View.GONE);
					layoutBlueInput.setVisibility(View.VISIBLE);
					layoutGreenInput.setVisibility(View.GONE);
					keyboardView.setinputBoxs(inputBoxBlue);
					keyboardView.show(0);
					tvSwitch.setText("切换为新能源绿牌车");
				}
			}
		});

		// The bound 7 equals the length of inputBoxBlue and blueBox, and the green loop's 8 equals
		// its arrays, so every index has a partner box.
		for (int i = 0; i < 7; i++) {
			final int index = i;
			inputBoxBlue[i].addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Fires after every edit, so the display box always shows the trimmed current
					// content of its input box, including an empty string after a delete.
					blueBox[index].setText(inputBoxBlue[index].getText()
							.toString().trim());
				}
			});

		}

		for (int i = 0; i < 8; i++) {
			final int index = i;
			inputBoxGreen[i].addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					greenBox[index].setText(inputBoxGreen[index].getText()
							.toString().trim());
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back arrow: a new registration cannot leave this screen without adding
		// a car.
		if (newRegister) {
			Toast.makeText(MyCarSubmitActivity.this, "请先添加车辆", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	public void carSubmit() {
		// The plate comes from the keyboard view, not from the display boxes.
		license = keyboardView.getLicense();
		// Example: in blue mode (first label shown) a 6-character plate fails the next check, a
		// 7-character one passes. In green mode 8 characters are required. If the label matches
		// neither string, no length check runs and the plate is sent.
		if (license.length() == 0) {
			Toast.makeText(MyCarSubmitActivity.this, "车牌不能为空", Toast.LENGTH_SHORT).show();
		} else if (tvSwitch.getText().toString().equals("切换为新能源绿牌车")
				&& license.length() != 7) {
			Toast.makeText(MyCarSubmitActivity.this, "车牌格式错误", Toast.LENGTH_SHORT).show();
		} else if (tvSwitch.getText().toString().equals("切换为普通蓝牌车")
				&& license.length() != 8) {
			Toast.makeText(MyCarSubmitActivity.this, "车牌格式错误", Toast.LENGTH_SHORT).show();
		} else {
			// A new client for each submit; its progress bar is shown in onStart and cancelled in
			// both onSuccess and onFailure.
			final HttpClient httpClient = new HttpClient(MyCarSubmitActivity.this);
			// User id and password come from stored preferences, defaulting to 0 and the empty
			// string when absent.
			NetworkFunction.addCar(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), license, new RequestCallBack<String>() {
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
						JSONObject jsonMainObject = new JSONObject(responseInfo.result);
						// getString turns a JSON boolean true into "true", so both a boolean and a
						// string reply pass. A missing key throws and ends in the catch below,
						// which logs it and shows a failure toast.
						String isSuccess = jsonMainObject.getString("success");
						// Only the exact text "true" counts as success; any other value, such as
						// "false", takes the exception-message branch.
						if (isSuccess.equals("true")) {
							Toast.makeText(MyCarSubmitActivity.this, "新增成功！", Toast.LENGTH_SHORT).show();
							AddCarEvent mAddCarEvent = new AddCarEvent();
							mAddCarEvent.setCarNumber(license);
							// Posted before finish so subscribers receive the new plate while this
							// screen closes.
							EventBus.getDefault().post(mAddCarEvent);
							finish();
						} else {
							// A missing "exception" key also ends in the catch below, with its
							// failure toast.
							Toast.makeText(MyCarSubmitActivity.this, jsonMainObject.getString("exception"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MyCarSubmitActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					httpClient.cannelProgressBar();
					// Covers transport failures; a reply that arrives but cannot be parsed is
					// handled in onSuccess's catch instead.
					Toast.makeText(MyCarSubmitActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Forwards the tapped view's text to the keyboard. The view must be a TextView, or the cast
	 * throws ClassCastException.
	 */
	public void LettersClick(View view) {
		TextView currentView = (TextView) view;
		String text = currentView.getText().toString();
		keyboardView.lettersClick(text);
	}
}
