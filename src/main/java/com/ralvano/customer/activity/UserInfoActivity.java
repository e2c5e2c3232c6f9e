/*
 * Shows the signed-in user's profile, filling the avatar, name and masked phone from the
 * preferences store on each resume, and routes taps to the name, password and phone editing
 * screens. The avatar flow chains activity results. The chooser dialog starts the camera or a
 * gallery picker, and onActivityResult resolves a file path and calls cutPhoto. The crop result
 * then starts UploadImageTask, whose response saves the new avatar path and redraws the image.
 * mFilePath and mPicName carry file names between these steps, so the steps must run in that
 * order. A password change event from the event bus closes the screen.
 */
package com.ralvano.customer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.dialog.UserPicUpdateDialog;
import com.ralvano.customer.events.PwdUpdateEvent;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.User;
import com.ralvano.customer.utils.GalleryAddressTool;
import com.ralvano.customer.utils.UploadImage;
import com.ralvano.customer.utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.yy.debug.YYToast;
import com.yy.utils.YYAppUtils;
import com.yy.utils.YYBitmapDownloadUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutUserPic, layoutUserName, layoutPwdUpdate, layoutPhoneUpdate;
    private TextView tvUserName, tvUserPhone;
    private ImageView ivUserPic;
    /**
     * Request codes that onActivityResult switches on. SDK_19_TOP and SDK_19_BOTTOM mark gallery
     * picks launched at or above KitKat and below it, and each needs a different way to turn the
     * returned URI into a file path.
     */
    private static final int FLAG_TAKE_PIC = 0x01;
    private static final int FLAG_GALLERY = 0x02;
    private static final int FLAG_CUT_PIC = 0x03;
    private static final int SDK_19_BOTTOM = 0x04;
    private static final int SDK_19_TOP = 0x05;
    /**
     * The file the crop writes and the upload sends. It is set in onActivityResult just before
     * cutPhoto and read again when FLAG_CUT_PIC returns.
     */
    private String mFilePath;
    /**
     * Name of the camera output file, kept because the camera result does not say where it wrote
     * the picture.
     */
    private String mPicName;
    /**
     * Created in initDatas, then shown and dismissed by UploadImageTask.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        if (!sp.getData("USER_ATTACHMENTPATH", "").equals("")) {
            YYBitmapDownloadUtils.getInstance().display(ivUserPic, sp.getData("USER_ATTACHMENTPATH", ""), null, null, new BitmapDisplayer() {
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    new CircleBitmapDisplayer().display(bitmap, imageAware, loadedFrom);
                }
            });
        }
        tvUserName.setText(sp.getData("USER_NAME", ""));
        String phone = sp.getData("USER_PHONE", "");
        // Keeps characters 0–2 and 7–10 and masks the middle, so the number is expected to have at
        // least 11 characters; for example "13800001234" shows as "138xxxx1234".
        if (phone != null && !phone.equals("")) {
            tvUserPhone.setText(phone.substring(0, 3) + "xxxx" + phone.substring(7, 11));
        }
    }

    @Override
    protected void initViews() {
        layoutUserPic = (LinearLayout) findViewById(R.id.layoutUserPic);
        layoutUserName = (LinearLayout) findViewById(R.id.layoutUserName);
        layoutPwdUpdate = (LinearLayout) findViewById(R.id.layoutPwdUpdate);
        layoutPhoneUpdate = (LinearLayout) findViewById(R.id.layoutPhoneUpdate);
        ivUserPic = (ImageView) findViewById(R.id.ivUserPic);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);
    }

    @Override
    protected void initListeners() {
        layoutUserPic.setOnClickListener(this);
        layoutUserName.setOnClickListener(this);
        layoutPwdUpdate.setOnClickListener(this);
        layoutPhoneUpdate.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Pairs with the unregister in onDestroy; while registered, onEventMainThread can receive
        // PwdUpdateEvent.
        EventBus.getDefault().register(this);
        tvTitle.setText("个人信息");
        mProgressDialog = new ProgressDialog(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_users_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutUserPic:
                UserPicUpdateDialog dialog = new UserPicUpdateDialog();
                dialog.builder(this);
                dialog.setListener(new UserPicUpdateDialog.UserPicUpdateListener() {
                    @Override
                    public void onTakePic() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A millisecond timestamp gives each photo a new name, saved in mPicName
                        // so onActivityResult can rebuild the path.
                        mPicName = System.currentTimeMillis() + ".png";
                        File file = new File(Utils.PIC_PATH, mPicName);
                        // Creates the picture directory first so the camera has somewhere to write
                        // the EXTRA_OUTPUT file.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(intent, FLAG_TAKE_PIC);
                    }

                    @Override
                    public void onGallery() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setType("image/*");
                        // At KitKat or later the picker returns URIs that GalleryAddressTool
                        // resolves, so a separate request code tells onActivityResult which way to
                        // resolve the path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(intent,SDK_19_TOP);
                        } else {
                            startActivityForResult(intent, SDK_19_BOTTOM);// 系统版本比android4.4低的话，仍然调用已有的方法实现功能
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.layoutUserName:
                startActivity(new Intent(this, UserNameUpdateActivity.class));
                break;
            case R.id.layoutPwdUpdate:
                startActivity(new Intent(this, UserPwdUpdateActivity.class));
                break;
            case R.id.layoutPhoneUpdate:
                startActivity(new Intent(this, UserPhoneUpdateActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FLAG_TAKE_PIC:
                    // The camera photo is cropped in place, since input and output are the same
                    // file.
                    mFilePath = Utils.PIC_PATH + mPicName;
                    cutPhoto(Uri.fromFile(new File(mFilePath)), Uri.fromFile(new File(mFilePath)));
                    break;
                case FLAG_GALLERY:
                    mFilePath = Utils.PIC_PATH + System.currentTimeMillis() + ".png";
                    cutPhoto(Uri.fromFile(new File(data.getData().getPath())), Uri.fromFile(new File(mFilePath)));
                    break;
                case FLAG_CUT_PIC:
                    try {

                        // The upload starts only when the crop returned an intent; the cropped
                        // image itself is read from mFilePath, not from data.
                        if (data != null && Uri.fromFile(new File(mFilePath)) != null) {
                            new UploadImageTask().execute(mFilePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        YYToast.show(this, "上传失败");
                    }
                    break;
                case SDK_19_BOTTOM:
                    // Below KitKat the returned URI is queried, and the DATA column of the first
                    // row gives the file path.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    cursor.close();
                    // A new timestamped target, so the cropped copy is written apart from the
                    // gallery original.
                    mFilePath = Utils.PIC_PATH + System.currentTimeMillis() + ".png";
                    cutPhoto(Uri.fromFile(new File(path)), Uri.fromFile(new File(mFilePath)));
                    break;
                case SDK_19_TOP:
                    mFilePath = Utils.PIC_PATH + System.currentTimeMillis() + ".png";
                    cutPhoto(Uri.fromFile(new File(GalleryAddressTool.getPath(this, data.getData()))), Uri.fromFile(new File(mFilePath)));
                    break;
            }
        }
    }

    /**
     * Launches the system crop action on input and asks for a square 150 by 150 image. With
     * return-data false the image is written to output rather than returned in the intent, and the
     * result arrives under FLAG_CUT_PIC.
     */
    private void cutPhoto(Uri input, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, FLAG_CUT_PIC);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finishes this screen when a PwdUpdateEvent is posted; the event bus calls it on the main
     * thread.
     */
    public void onEventMainThread(PwdUpdateEvent event) {
        finish();
    }

    /**
     * Uploads the cropped avatar off the main thread, with the progress dialog shown from
     * onPreExecute until onPostExecute.
     */
    class UploadImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("正在上传图片...");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            UploadImage uploadImage = new UploadImage();
            if (strings.length > 0) {
                String path = strings[0];
                String opt = "upload";
                String hdr = "Upload";
                String v = "1.2";
                String client = "android" + YYAppUtils.getVersionName();
                Gson gson = new Gson();
                File file = new File(path);
                User user = new User();
                user.setId(sp.getData("USER_ID", 0));
                user.setPwd(sp.getData("USER_PASSWORD", ""));
                Map<String, Object> data = new HashMap<>();
                data.put("fileName", file.getName());
                data.put("type", 1);
                String jsonData = "{\"user\":" + gson.toJson(user) + ",";
                jsonData += "\"data\":[" + gson.toJson(data) + "]}";
                String signContent = "opt=" + opt + "&hdr=" + hdr + "&v=" + v + "&client=" + client + "&_json=" + jsonData;
                // The signature is the MD5 hex of the UTF-8 bytes of the unsigned parameters
                // followed by Utils.getMD5Key(). agent=0 and sign are added only afterwards, so
                // they are not part of the signed text, and the order of the signed parameters
                // must stay as it is.
                String sign = DigestUtils.md5Hex(new HttpClient(UserInfoActivity.this).getContentBytes(signContent + Utils.getMD5Key(), "utf-8"));
                signContent = "agent=0&opt=" + opt + "&hdr=" + hdr + "&v=" + v + "&client=" + client + "&_json=" + jsonData + "&sign=" + sign;
                String api = Utils.getHostApi() + signContent;
                return uploadImage.post(api, null, file);
            }
            return "{\"success\":\"false\"}";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (s != null) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (TextUtils.equals("true", result.getString("success"))) {
                        JSONObject jObject = result.getJSONArray("data").getJSONObject(0);
                        Toast.makeText(UserInfoActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
                        sp.setData("USER_ATTACHMENTPATH", jObject.optString("attachmentPath"));
                        sp.saveData();
                        YYBitmapDownloadUtils.getInstance().display(ivUserPic, sp.getData("USER_ATTACHMENTPATH", ""), null, null, new BitmapDisplayer() {
                            @Override
                            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                                new CircleBitmapDisplayer().display(bitmap, imageAware, loadedFrom);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(UserInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
