/*
 * Lets a user start a parking session by typing a berth number, while showing their account
 * balance and which of their cars is selected. initDatas sends two independent requests: one fills
 * mCars and decides which car controls appear, and the other writes the balance. Both read the
 * user id from sp. A confirm tap checks the berth field and posts it through selfPark, which sets
 * RESULT_OK and finishes on success. The camera is used only for its flash: it is opened in
 * initDatas or onResume and released in onPause and onDestroy. An AddCarEvent from EventBus can
 * replace the selected car.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.dialog.CarSelectDialog;
import com.ralvano.customer.events.AddCarEvent;
import com.ralvano.customer.model.Car;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYSystemUtils;
import com.yy.view.YYLetterPlateInput;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助停车
 */
public class SelfParkingActivity extends BaseActivity {

    /**
     * Container whose touches dismiss the plate keyboard; see initListeners.
     */
    private LinearLayout layoutInfo;
    /**
     * Row showing the selected car; it stays hidden until getMyCars or an AddCarEvent supplies
     * one.
     */
    private LinearLayout layoutCar;
    private TextView tvLicense, tvReplace, tvDivider3, btnAddCar, tvBalance, btnConfirm;
    private ImageView ivFlashlight;
    private EditText etCodeText;
    private YYLetterPlateInput keyboardView;
    /**
     * Cars parsed from the getMyCars reply, in server order. Positions chosen in CarSelectDialog
     * index into this list, so it must not be reordered while the dialog is open.
     */
    private final List<Car> mCars = new ArrayList<>();
    /**
     * Car whose plate is shown in tvLicense; it is null until a car list or an AddCarEvent
     * arrives.
     */
    private Car selectCar;
    /**
     * Client shared by selfPark. It is only set in initDatas, so selfPark depends on initDatas
     * having run first.
     */
    private HttpClient httpClient;
    /**
     * Open camera handle, or null when none is held. It is non-null only between a successful open
     * and the next onPause or onDestroy.
     */
    private Camera camera;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_self_parking;
    }

    @Override
    protected void initViews() {
        layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);
        layoutCar = (LinearLayout) findViewById(R.id.layoutCar);
        tvLicense = (TextView) findViewById(R.id.tvLicense);
        tvReplace = (TextView) findViewById(R.id.tvReplace);
        tvDivider3 = (TextView) findViewById(R.id.tvDivider3);
        btnAddCar = (TextView) findViewById(R.id.btnAddCar);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        // The six plate boxes, handed to the keyboard view in this order.
        TextView[] inputBoxs = new TextView[]{
                (TextView) findViewById(R.id.etNumber1),
                (TextView) findViewById(R.id.etNumber2),
                (TextView) findViewById(R.id.etNumber3),
                (TextView) findViewById(R.id.etNumber4),
                (TextView) findViewById(R.id.etNumber5),
                (TextView) findViewById(R.id.etNumber6)};
        keyboardView = (YYLetterPlateInput) findViewById(R.id.keyboardView);
        keyboardView.setinputBoxs(inputBoxs);
        ivFlashlight = (ImageView) findViewById(R.id.ivFlashlight);
        etCodeText = (EditText) findViewById(R.id.etCodeText);
    }

    @Override
    protected void initDatas() {
        // Registered here and unregistered in onDestroy, so AddCarEvent posts reach
        // onEventMainThread only while the activity exists.
        EventBus.getDefault().register(this);
        tvTitle.setText("自助停车");
        // All car controls start hidden; the getMyCars reply or an AddCarEvent decides which ones
        // appear.
        layoutCar.setVisibility(View.GONE);
        tvReplace.setVisibility(View.GONE);
        tvDivider3.setVisibility(View.GONE);
        btnAddCar.setVisibility(View.GONE);
        try {
            // Any thrown exception is reported as missing camera permission. The field stays null,
            // so the flashlight button does nothing.
            camera = Camera.open();
        } catch (Exception e) {
            YYToast.show(this, "相机权限未授予");
        }
        httpClient = new HttpClient(this);
        // The two requests are sent one after the other, and nothing orders their replies.
        getMyCars();
        getMyAccounts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera released in onPause. A failure here is silent, unlike the toast in
        // initDatas.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception ignored) {
            }
        }
        if (camera != null) {
            // Sets the icon from the camera's actual flash mode instead of assuming one, since the
            // handle may have just been opened.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode())) {
                ivFlashlight.setImageResource(R.mipmap.icon_flashlight_on);
            } else {
                ivFlashlight.setImageResource(R.mipmap.icon_flashlight_off);
            }
        }
    }

    @Override
    protected void onPause() {
        // The handle is released while paused and reopened by onResume; nulling it stops onDestroy
        // from releasing it a second time.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the handle only if onPause has not already done so and nulled it.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        ivFlashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a camera the tap is ignored.
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    // Toggles between torch and off. Turning the torch on lowers exposure
                    // compensation by one step, and turning it off resets it to 0. Example:
                    // current mode torch leads to mode off, compensation 0 and the off icon.
                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        parameters.setExposureCompensation(0);
                        ivFlashlight.setImageResource(R.mipmap.icon_flashlight_off);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        parameters.setExposureCompensation(-1);
                        ivFlashlight.setImageResource(R.mipmap.icon_flashlight_on);
                    }
                    try {
                        // If setParameters throws, the icon is recomputed from the camera's
                        // current flash mode, so it does not keep the state that failed to apply.
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        YYToast.show(SelfParkingActivity.this, "手电筒不可用");
                        ivFlashlight.setImageResource(Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()) ? R.mipmap.icon_flashlight_on : R.mipmap.icon_flashlight_off);
                    }
                    // Preview is started after every toggle, whether or not setParameters
                    // succeeded.
                    camera.startPreview();
                }
            }
        });

        layoutInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the info area hides the plate keyboard. Returning false leaves the
                // touch unconsumed, so other handlers still receive it.
                if (keyboardView.isVisible()) {
                    keyboardView.hide();
                }
                return false;
            }
        });

        btnAddCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivity, not for a result; this screen hears of a new car
                // only through AddCarEvent.
                startActivity(new Intent(SelfParkingActivity.this, MyCarSubmitActivity.class));
            }
        });

        tvReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tvReplace is visible only when getMyCars found two or more cars.
                CarSelectDialog dialog = new CarSelectDialog();
                dialog.builder(SelfParkingActivity.this);
                dialog.setListener(new CarSelectDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position indexes mCars, the same list handed to the dialog below.
                        selectCar = mCars.get(position);
                        tvLicense.setText(selectCar.getCarNumber());
                    }
                });
                dialog.show(mCars, selectCar);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only berth number is rejected before any request is made;
                // the selected car is not checked.
                if (TextUtils.isEmpty(etCodeText.getText().toString().trim())) {
                    YYToast.show(SelfParkingActivity.this, "请输入泊位号");
                    return;
                }
                YYSystemUtils.closeKeyboard(etCodeText);
                // Sends the trimmed berth number, with a fixed label as the second argument.
                selfPark(etCodeText.getText().toString().trim(), "自助泊车");
            }
        });
    }

    /**
     * Fetches the balance with its own HttpClient. It shows no progress bar and no error toast, so
     * any failure leaves the balance text unchanged.
     */
    private void getMyAccounts() {
        HttpClient httpClient = new HttpClient(this);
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
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        // Only the first element is read. An empty data array throws a
                        // JSONException, which the empty catch swallows. A missing balance makes
                        // optDouble return NaN.
                        JSONObject jsonObjectResult = jsonArrayData.getJSONObject(0);
                        tvBalance.setText("账户余额：¥" + YYStringUtils.formatRmb(jsonObjectResult.optDouble("balance")));
                    }
                } catch (JSONException e1) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Loads the user's cars into mCars and lays out the car controls by how many arrived. Entries
     * are appended without clearing the list, so this relies on being called only once, from
     * initDatas.
     */
    private void getMyCars() {
        HttpClient httpClient = new HttpClient(this);
        NetworkFunction.getMyCars(httpClient, sp.getData("USER_ID", 0), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The progress bar opened here is closed in both onSuccess and onFailure.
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
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectResult = jsonArray.getJSONObject(i);
                            Car car = new Car();
                            // The id is required: getInt throws on a missing or non-numeric id.
                            // That ends the loop with the generic toast, leaving cars already
                            // parsed in mCars and all car controls hidden.
                            car.setId(jsonObjectResult.getInt("id"));
                            car.setBrand(jsonObjectResult.optString("brand"));
                            car.setModel(jsonObjectResult.optString("model"));
                            car.setCarNumber(jsonObjectResult.optString("carNumber"));
                            // optString treats this dotted name as a single key and returns an
                            // empty string when it is absent.
                            car.setAttachmentPath(jsonObjectResult.optString("img_attachment.attachmentPath"));
                            mCars.add(car);
                        }

                        // Zero cars shows only the add button. One car is selected with no option
                        // to swap. Two or more also show tvReplace. Example: with three cars,
                        // mCars.get(0) is preselected and the dialog offers all three.
                        if (mCars.size() == 0) {
                            btnAddCar.setVisibility(View.VISIBLE);
                        } else if (mCars.size() == 1) {
                            layoutCar.setVisibility(View.VISIBLE);
                            tvDivider3.setVisibility(View.VISIBLE);
                            selectCar = mCars.get(0);
                            tvLicense.setText(selectCar.getCarNumber());
                        } else {
                            layoutCar.setVisibility(View.VISIBLE);
                            tvReplace.setVisibility(View.VISIBLE);
                            tvDivider3.setVisibility(View.VISIBLE);
                            selectCar = mCars.get(0);
                            tvLicense.setText(selectCar.getCarNumber());
                        }
                    } else {
                        // When success is not "true", the server's exception text is shown. A
                        // missing exception field throws and falls through to the generic toast.
                        YYToast.show(SelfParkingActivity.this, jsonObject.getString("exception"));
                    }
                } catch (JSONException e1) {
                    YYToast.show(SelfParkingActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                httpClient.cannelProgressBar();
                YYToast.show(SelfParkingActivity.this, "当前网络异常,请检查网络设置");
            }
        });
    }

    /**
     * Posts the berth number with the stored user id and password on the shared httpClient. On
     * success it returns RESULT_OK with an empty intent and finishes. On refusal it stays open and
     * shows the server's message.
     */
    private void selfPark(String codeText, String carNumber) {
        NetworkFunction.selfPark(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), codeText, carNumber, new RequestCallBack<String>() {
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
                        YYToast.show(SelfParkingActivity.this, "停车成功");
                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);    //设置返回数据

                        SelfParkingActivity.this.finish();
                    } else {
                        YYToast.show(SelfParkingActivity.this, jsonObject.getString("exception"));
                    }
                } catch (JSONException e1) {
                    YYToast.show(SelfParkingActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                httpClient.cannelProgressBar();
                YYToast.show(SelfParkingActivity.this, "当前网络异常,请检查网络设置");
            }
        });
    }


    /**
     * Called by EventBus on the main thread for each AddCarEvent. It builds a Car that carries
     * only the plate, so id, brand and model are unset, and it is not added to mCars. tvReplace is
     * left as it was.
     */
    public void onEventMainThread(AddCarEvent event) {
        selectCar = new Car();
        selectCar.setCarNumber(event.getCarNumber());
        tvLicense.setText(selectCar.getCarNumber());
        layoutCar.setVisibility(View.VISIBLE);
        tvDivider3.setVisibility(View.VISIBLE);
        btnAddCar.setVisibility(View.GONE);
    }

    /**
     * Public with a single View parameter, the signature a layout android:onClick attribute needs.
     * It forwards the tapped key's text to the plate keyboard.
     */
    public void LettersClick(View view) {
        TextView et = (TextView) view;
        keyboardView.lettersClick(et.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open plate keyboard; only a later press leaves the
        // screen.
        if (keyboardView.isVisible()) {
            keyboardView.hide();
        } else {
            super.onBackPressed();
        }
    }
}
