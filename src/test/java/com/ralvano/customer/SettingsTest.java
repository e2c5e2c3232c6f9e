/*
 * Walks from the main screen's drawer into the feedback page, the settings screen's update check
 * and download, the about and service pages, and the account-cancel and logout entries, checking
 * titles, loaded web addresses, dialogs and the started install intent. The loaded helper reads,
 * through Robolectric's WebView shadow, the last address each screen's wv_url view was asked to
 * load. The update test lowers the installed versionCode between two clicks, so the same server
 * offer first matches the install and then reads as newer. The second half signs in first, so the
 * reopened settings screen shows its logout and cancel entries.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ralvano.customer.activity.AboutActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.SettingsActivity;
import com.ralvano.customer.activity.SettingsFeedbackActivity;
import com.ralvano.customer.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Feedback and settings, from the main screen's drawer. */
public class SettingsTest extends AppTest {

	@Test
	public void feedbackPage() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.item_feedback);
		SettingsFeedbackActivity feedback = next(main);
		// The page loads its address some time after the activity starts, and loaded gives null
		// until then, so the test waits before it compares.
		waitFor(() -> loaded(feedback) != null);
		assertEquals("意见反馈", text(feedback, R.id.tvTitle));
		assertEquals("http://m.parking-app.example/feedback.html", loaded(feedback));
	}

	@Test
	public void updateCheckAndDownload() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.item_settings);
		SettingsActivity settings = next(main);
		// the server offers version 3, this install is version 3
		click(settings, R.id.layoutUpdate);
		waitForToast("当前已是最新版本");
		// When the offered and installed versions are equal, a toast is all that appears and no
		// alert dialog is built.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Setting the versionCode on the shadow's package info changes what the app later reads
		// from PackageManager. Going from 3 to 2, below the offered 3, makes the next check find a
		// newer version.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
		click(settings, R.id.layoutUpdate);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		assertEquals("修复已知问题，提升稳定性", shadowOf(offer).getMessage().toString());
		// Accepting the offer starts the download, and the progress text is then polled until it
		// reads 100%.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(settings, R.id.tvApkDownload).equals("100%"));
		// The update row must be clickable again once the download ends, or a second check could
		// not be started.
		assertTrue(settings.findViewById(R.id.layoutUpdate).isClickable());
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data path names the saved file, which must hold exactly 64 * 1024 =
		// 65536 bytes.
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
	}

	@Test
	public void aboutPagesAndLogoutEntry() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.item_settings);
		SettingsActivity signedOut = next(main);
		// With no signed-in driver, the logout button and the account-cancel row are both GONE.
		assertEquals(View.GONE, signedOut.findViewById(R.id.btnLogout).getVisibility());
		assertEquals(View.GONE, signedOut.findViewById(R.id.layoutCancel).getVisibility());
		click(signedOut, R.id.layoutAbout);
		AboutActivity about = next(signedOut);
		assertEquals("当前版本号v1.0.3", text(about, R.id.version));

		// The drawer is still used through main, which stays alive under the pages it has opened.
		click(main, R.id.item_service);
		WebViewActivity service = next(main);
		assertEquals("客服中心", text(service, R.id.tvTitle));
		assertEquals("http://m.parking-app.example/call/", loaded(service));

		// The sign-in must come before settings is opened again, because the signed-out screen
		// above keeps its entries hidden.
		signedIn(1, "张三", "13800000001", "123456");
		click(main, R.id.item_settings);
		SettingsActivity settings = next(main);
		click(settings, R.id.layoutCancel);
		WebViewActivity cancel = next(settings);
		assertEquals("注销账号", text(cancel, R.id.tvTitle));
		assertEquals("http://m.parking-app.example/delUser.html", loaded(cancel));

		click(settings, R.id.btnLogout);
		Dialog logout = ShadowDialog.getLatestDialog();
		assertTrue(logout.isShowing());
		// Cancel only closes the logout dialog. The settings screen does not finish, so the driver
		// stays signed in.
		logout.findViewById(R.id.tvCancle).performClick();
		assertFalse(logout.isShowing());
		assertFalse(settings.isFinishing());
	}

	/**
	 * The result is null while the WebView has loaded nothing, which is why feedbackPage waits on
	 * it.
	 */
	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wv_url)).getLastLoadedUrl();
	}
}
