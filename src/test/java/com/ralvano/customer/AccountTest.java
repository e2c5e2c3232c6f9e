/*
 * Runs the account flows end to end through the app's screens and a test server: password and code
 * sign-in, registration, password reset, profile edits including an avatar upload, and sign-out,
 * plus direct server calls. Each test drives screens with inherited helpers, waits for the
 * expected toast or screen finish, then checks the stored preferences and the text shown.
 * Verification codes are read back with server.Main.lastCode, and resume replays the pause and
 * resume a screen gets when the one above it closes.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvano.customer.activity.LoginActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.MyCarSubmitActivity;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.yy.utils.YYPreferencesUtils;
import com.yy.utils.YYStringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The account screens, run from the main screen's drawer against the server. */
public class AccountTest extends AppTest {

	private static YYPreferencesUtils sp() {
		// Each call builds a new wrapper over the same named store, and tests call it again for
		// every check.
		return new YYPreferencesUtils("HappyParkingConfig");
	}

	/** Brings a screen back to the front, as when the screen on top of it closes. */
	private static void resume(Activity activity) {
		// Pausing first gives the activity a normal pause-then-resume sequence; the later text
		// checks depend on what the screen does in onResume.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
	}

	private LoginActivity openLogin(MainActivity main) {
		// Valid only while signed out: the drawer must show the sign-in label before the user area
		// is tapped.
		assertEquals("登录", text(main, R.id.tvName));
		click(main, R.id.layoutUserInfo);
		return next(main);
	}

	private void signIn(LoginActivity login, String name, String pwd) {
		// Only fills both fields and taps the button; callers then wait on a toast or on the
		// screen finishing.
		setText(login, R.id.etUserName, name);
		setText(login, R.id.etUserPwd, pwd);
		click(login, R.id.btnLogin);
	}

	@Test
	public void signInWithPassword() {
		YYPreferencesUtils kept = sp();
		// A parking status saved before sign-in must still be there afterwards, as the end of the
		// test checks.
		kept.setData("PARK_STATUS", 1);
		kept.saveData();
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = openLogin(main);
		signIn(login, "13800000001", "654321");
		// The first password is refused; the server test below shows it belongs to another
		// account.
		waitForToast("用户名或密码错误");
		signIn(login, "13800000001", "123456");
		waitFor(login::isFinishing);
		assertTrue(sp().getData("IS_LOGIN", false));
		assertEquals(1, sp().getData("USER_ID", 0));
		assertEquals("123456", sp().getData("USER_PASSWORD", ""));
		assertEquals("a sign-in keeps the stored parking state", 1, sp().getData("PARK_STATUS", 0));
		// The drawer label changes only after the main screen resumes.
		resume(main);
		assertEquals("张三", text(main, R.id.tvName));
	}

	@Test
	public void signInWithCodeThenSetPassword() {
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = openLogin(main);
		// Switches to code sign-in; asking for a code with an empty phone gives the format error.
		click(login, R.id.tvSwitch2);
		click(login, R.id.btnGetCode);
		waitForToast("手机格式不正确");
		setText(login, R.id.etUserPhone, "13900000003");
		click(login, R.id.btnGetCode);
		waitForToast("获取成功");
		// Once a code has been sent, the request button stays disabled.
		assertFalse(login.findViewById(R.id.btnGetCode).isEnabled());
		setText(login, R.id.etUserCode, "x");
		click(login, R.id.btnCodeLogin);
		waitForToast("验证码错误");
		setText(login, R.id.etUserCode, server.Main.lastCode("13900000003"));
		click(login, R.id.btnCodeLogin);
		waitFor(login::isFinishing);
		// A code sign-in is followed by a dialog asking for a password, whose value is then
		// stored.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.etUserPwd)).setText("abcdef");
		dialog.findViewById(R.id.tvConfirm).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals("abcdef", sp().getData("USER_PASSWORD", ""));
		resume(main);
		// With no name set, the drawer shows the phone number.
		assertEquals("13900000003", text(main, R.id.tvName));
		// a new driver has no car yet: the main screen asks for one
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// peek waits without consuming the intent; get then takes that same intent.
		assertEquals(MyCarSubmitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void register() {
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = openLogin(main);
		click(login, R.id.tvRegister);
		Activity reg = next(login);
		// The terms link opens a page whose title and loaded address are checked.
		click(reg, R.id.tvAgreement);
		Activity terms = next(reg);
		assertEquals("注册条款", text(terms, R.id.tvTitle));
		assertEquals("http://m.parking-app.example/registration-terms.html",
				shadowOf((WebView) terms.findViewById(R.id.wv_url)).getLastLoadedUrl());
		setText(reg, R.id.phone, "13800000001");
		click(reg, R.id.btnGetCode);
		// A number that is already registered is refused before any code is sent.
		waitForToast("该手机号已注册");
		setText(reg, R.id.phone, "13900000004");
		click(reg, R.id.btnGetCode);
		waitForToast("获取成功");
		setText(reg, R.id.sign_text, "x");
		setText(reg, R.id.user_pwd, "pass1234");
		setText(reg, R.id.user_pwd_confirm, "pass1234");
		click(reg, R.id.btnRegister);
		waitForToast("验证码错误");
		setText(reg, R.id.sign_text, server.Main.lastCode("13900000004"));
		click(reg, R.id.btnRegister);
		// Registering finishes both the registration and sign-in screens and opens the car form,
		// flagged as a new registration.
		waitFor(reg::isFinishing);
		assertTrue(login.isFinishing());
		Activity car = next(reg);
		assertTrue(car instanceof MyCarSubmitActivity && car.getIntent().getBooleanExtra("newRegister", false));
		resume(main);
		assertEquals("13900000004", text(main, R.id.tvName));
		assertEquals("pass1234", sp().getData("USER_PASSWORD", ""));
	}

	@Test
	public void forgottenPassword() {
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = openLogin(main);
		click(login, R.id.tvForgetPwd);
		Activity forget = next(login);
		// Empty and unregistered numbers are refused with toasts; a registered number only
		// disables the button, so that is what is awaited.
		click(forget, R.id.btn_getcode);
		waitForToast("手机号码不能为空！");
		setText(forget, R.id.phone, "13900000009");
		click(forget, R.id.btn_getcode);
		waitForToast("该手机号未注册");
		setText(forget, R.id.phone, "13800000002");
		click(forget, R.id.btn_getcode);
		waitFor(() -> !forget.findViewById(R.id.btn_getcode).isEnabled());
		setText(forget, R.id.sign_text, "1");
		setText(forget, R.id.user_pwd, "newpass1");
		click(forget, R.id.btn_submit);
		waitForToast("验证码错误");
		setText(forget, R.id.sign_text, server.Main.lastCode("13800000002"));
		click(forget, R.id.btn_submit);
		waitForToast("密码修改成功");
		assertTrue(forget.isFinishing());
		// After the reset, the old password is refused and the new one signs in from the same
		// sign-in screen.
		signIn(login, "13800000002", "654321");
		waitForToast("用户名或密码错误");
		signIn(login, "13800000002", "newpass1");
		waitFor(login::isFinishing);
		resume(main);
		assertEquals("李四", text(main, R.id.tvName));
	}

	/** The media scanner that the camera intent hands its output file to (targetSdk < 30). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Answers the camera, gallery or crop request: writes a picture to its output, hands back the picked one. */
	private static void answer(Activity screen, Uri picked) throws Exception {
		// Takes, and so consumes, the next request started for a result; calling twice answers two
		// requests in order.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Camera and crop requests carry an output Uri, so a 150 by 150 JPEG is written there
		// after creating its folder.
		if (out != null) {
			new File(out.getPath()).getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(out.getPath())) {
				Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
		}
		// RESULT_OK with the picked Uri as data; this is null for the camera, whose picture is in
		// the output file.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
	}

	private void changeAvatar(Activity info, int source, Uri picked) throws Exception {
		ImageView pic = info.findViewById(R.id.ivUserPic);
		// The current picture and stored path are recorded first, because the waits below need
		// both to change.
		Drawable before = pic.getDrawable();
		String path = sp().getData("USER_ATTACHMENTPATH", "");
		click(info, R.id.layoutUserPic);
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		// The first answer is for the source request, the second for the crop request that follows
		// it, with no data.
		answer(info, picked);
		answer(info, null);
		// Waits for a new stored avatar path, so each call must produce an upload under a
		// different path.
		waitFor(() -> !path.equals(sp().getData("USER_ATTACHMENTPATH", "")));
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(sp().getData("USER_ATTACHMENTPATH", "").startsWith("http://m.parking-app.example/upload/"));
		waitFor(() -> pic.getDrawable() != null && pic.getDrawable() != before);
	}

	@Test
	public void profile() throws Exception {
		// Registers the scanner under the media authority so camera requests get an answer.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		signedIn(1, "张三", "13800000001", "123456");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.layoutUserInfo);
		Activity info = next(main);
		assertEquals("张三", text(info, R.id.tvUserName));
		// The phone is shown masked, keeping the first three and last four digits: 13800000001
		// becomes 138xxxx0001.
		assertEquals("138xxxx0001", text(info, R.id.tvUserPhone));
		changeAvatar(info, R.id.tvTakePic, null);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		new FileOutputStream(picked).close();
		changeAvatar(info, R.id.tvGallery, Uri.fromFile(picked));

		click(info, R.id.layoutUserName);
		Activity name = next(info);
		// An empty name is refused before a valid one is submitted.
		click(name, R.id.btn_submit);
		waitForToast("用户名不能为空！");
		setText(name, R.id.user_name, "张三丰");
		click(name, R.id.btn_submit);
		waitForToast("修改成功！");
		resume(info);
		assertEquals("张三丰", text(info, R.id.tvUserName));

		click(info, R.id.layoutPhoneUpdate);
		Activity phone = next(info);
		setText(phone, R.id.phone, "13800000002");
		click(phone, R.id.btn_getcode);
		// A number already used by another account is refused; the change needs the current
		// password and the new number's code.
		waitForToast("该手机号已注册");
		setText(phone, R.id.phone, "13900000005");
		click(phone, R.id.btn_getcode);
		waitForToast("获取成功！");
		setText(phone, R.id.user_pwd, "123456");
		setText(phone, R.id.sign_text, "0");
		click(phone, R.id.btn_submit);
		waitForToast("验证码错误");
		setText(phone, R.id.sign_text, server.Main.lastCode("13900000005"));
		click(phone, R.id.btn_submit);
		waitForToast("修改成功！");
		resume(info);
		assertEquals("139xxxx0005", text(info, R.id.tvUserPhone));

		click(info, R.id.layoutPwdUpdate);
		Activity pwd = next(info);
		setText(pwd, R.id.user_pwd_old, "111111");
		setText(pwd, R.id.user_pwd_new, "abcdef");
		setText(pwd, R.id.user_pwd_confirm, "abcdef");
		click(pwd, R.id.btn_submit);
		// A wrong old password gives the sign-in error message.
		waitForToast("用户名或密码错误");
		setText(pwd, R.id.user_pwd_old, "123456");
		click(pwd, R.id.btn_submit);
		waitForToast("修改成功！");
		// Success closes the profile screen, clears the sign-in flag and opens the sign-in screen
		// next.
		assertTrue(info.isFinishing());
		assertFalse(sp().getData("IS_LOGIN", true));
		LoginActivity login = next(pwd);
		signIn(login, "13900000005", "abcdef");
		waitFor(login::isFinishing);
		// Signing in with the new phone and password shows the changed name and the uploaded
		// avatar path were kept on the server.
		assertEquals("张三丰", sp().getData("USER_NAME", ""));
		assertTrue(sp().getData("USER_ATTACHMENTPATH", "").startsWith("http://m.parking-app.example/upload/"));
	}

	@Test
	public void logOut() {
		signedIn(2, "李四", "13800000002", "654321");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.layoutUserInfo);
		Activity info = next(main);
		// The profile screen stays open underneath while settings is opened from the drawer.
		click(main, R.id.item_settings);
		Activity settings = next(main);
		click(settings, R.id.btnLogout);
		// Cancel in the confirm dialog keeps the user signed in.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvCancle).performClick();
		assertTrue(sp().getData("IS_LOGIN", false));
		click(settings, R.id.btnLogout);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
		// Confirming finishes every screen above the main one and clears both the sign-in flag and
		// the stored password.
		assertTrue(info.isFinishing() && settings.isFinishing() && !main.isFinishing());
		assertFalse(sp().getData("IS_LOGIN", true));
		assertEquals("", sp().getData("USER_PASSWORD", "?"));
		resume(main);
		// signed out by choice: no sign-in screen is pushed; another driver signs in from the drawer
		idle(2000);
		LoginActivity login = openLogin(main);
		// The user name is accepted in place of the phone number.
		signIn(login, "张三", "123456");
		waitFor(login::isFinishing);
		resume(main);
		assertEquals("张三", text(main, R.id.tvName));
	}

	@Test
	public void serverRefusesWrongPasswordsAndCodes() {
		// Calls go straight to NetworkFunction without any screen; call hands back each response
		// as text, compared exactly or by substring.
		HttpClient http = new HttpClient(RuntimeEnvironment.getApplication());
		// A refusal carries success as the string "false" and the message under exception.
		String refused = "{\"success\":\"false\",\"exception\":\"用户名或密码错误\"}";
		String badCode = "{\"success\":\"false\",\"exception\":\"验证码错误\"}";
		// another driver's password, and a right password by user name
		assertEquals(refused, call(cb -> NetworkFunction.login(http, "13800000001", "654321", cb)));
		assertTrue(call(cb -> NetworkFunction.login(http, "李四", "654321", cb)).contains("\"id\":2"));
		// a code is good for its own phone once only
		call(cb -> NetworkFunction.loadVerifyCode(http, "13800000001", cb));
		String code = server.Main.lastCode("13800000001");
		// The code is refused for another phone, yet that failed try does not use it up, since its
		// own phone then succeeds once.
		assertEquals(badCode, call(cb -> NetworkFunction.loginByVerifyCode(http, "13800000002", code, cb)));
		assertTrue(call(cb -> NetworkFunction.loginByVerifyCode(http, "13800000001", code, cb)).contains("\"pwd\":\"123456\""));
		assertEquals(badCode, call(cb -> NetworkFunction.loginByVerifyCode(http, "13800000001", code, cb)));
		// a reset needs the code too
		assertEquals(badCode, call(cb -> NetworkFunction.modifyPwd(http, "13800000001", code, "zzzzzz", cb)));
		// The new password from the refused reset still fails, so the refused reset changed
		// nothing.
		assertEquals(refused, call(cb -> NetworkFunction.login(http, "13800000001", "zzzzzz", cb)));

		for (String ok : new String[] {"13800000001", "19912345678", "15000000000"}) {
			assertTrue(ok, YYStringUtils.isPhoneNum(ok));
		}
		// The failures cover null, empty, a second digit of 2, ten and twelve digits, a letter,
		// and a leading space.
		for (String bad : new String[] {null, "", "12800000001", "1380000000", "138000000012", "1380000000a", " 13800000001"}) {
			assertFalse(bad, YYStringUtils.isPhoneNum(bad));
		}
	}
}
