/*
 * Covers inviting friends and sharing an advert's page. Signed out, a share tap sends the driver
 * to login. Signed in, the invite screen first loads its invitation, then offers a QR code, direct
 * WeChat sharing and a platform dialog, and each share ends in a success toast once ShareSDK's
 * Platform reports completion on the main thread. On an advert's page the same dialog hides the QR
 * option but still holds a code of the page's address. qrCode reads back the dialog's code picture
 * with ZXing so the encoded text can be compared.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvano.customer.activity.LoginActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.RecommendActivity;
import com.ralvano.customer.activity.WebViewActivity;
import com.ralvano.customer.apshare.ShareEntryActivity;
import com.ralvano.customer.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends (drawer -> 邀请好友) and sharing an advert's page. */
public class ShareTest extends AppTest {

	@Test
	public void recommendByPlatformAndQrCode() throws Exception {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.item_share);
		RecommendActivity signedOut = next(main);
		click(signedOut, R.id.tvShareWeChat);
		// A share needs a signed-in driver, so the tap opens LoginActivity instead of sharing.
		assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

		signedIn(1, "张三", "13800000001", "123456");
		click(main, R.id.item_share);
		RecommendActivity recommend = next(main);
		// The latest dialog at this point is the loading dialog shown while the invitation is
		// fetched. The QR and share taps below need that data, so the test waits for the dialog to
		// close.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		click(recommend, R.id.tvShare2Code);
		// the invitation link of the server's type-6 advert, with the driver's id
		assertEquals("http://m.parking-app.example/share.html?id=1", qrCode(ShadowDialog.getLatestDialog()));

		click(recommend, R.id.tvShareWeChat);
		waitForToast("分享成功");
		// Clearing the recorded toasts means the success toast checked next can only come from the
		// QQ share, not from the WeChat share above.
		ShadowToast.reset();
		click(recommend, R.id.ivShare);
		Dialog platforms = ShadowDialog.getLatestDialog();
		// Opened from the invite screen, the platform dialog keeps its QR option visible, unlike
		// the advert page below.
		assertEquals(View.VISIBLE, platforms.findViewById(R.id.tvShare2Code).getVisibility());
		platforms.findViewById(R.id.tvShareQQ).performClick();
		// Picking a platform dismisses the dialog at once, before the share reports back.
		assertFalse(platforms.isShowing());
		waitForToast("分享成功");

		// ShareEntryActivity finishes itself as soon as it is created.
		assertTrue(launch(ShareEntryActivity.class).isFinishing());
	}

	@Test
	public void advertPageShare() throws Exception {
		MainActivity main = launch(MainActivity.class);
		LinearLayout adverts = (LinearLayout) main.findViewById(R.id.layoutAdvert);
		// The advert strip is filled from the server's answer, so the test waits for all 3 entries
		// before it taps the first.
		waitFor(() -> adverts.getChildCount() == 3);
		adverts.getChildAt(0).performClick();
		WebViewActivity page = next(main);
		assertEquals("详情", text(page, R.id.tvTitle));
		click(page, R.id.ivOther);
		Dialog platforms = ShadowDialog.getLatestDialog();
		assertEquals("分享", ((TextView) platforms.findViewById(R.id.tvPlatformTitle)).getText().toString());
		// Here the QR option is GONE, yet the iv2Code picture is still built, so the page's
		// address can be read from it.
		assertEquals(View.GONE, platforms.findViewById(R.id.tvShare2Code).getVisibility());
		assertEquals("http://m.parking-app.example/cardTips.html", qrCode(platforms));
		platforms.findViewById(R.id.tvShareWeChatMoments).performClick();
		waitForToast("分享成功");
	}

	@Test
	public void shareDialogOpenedAgainShowsItsPlatforms() {
		// One ShareDialog is reused. It is shown in QR mode, dismissed, then shown in platform
		// mode, and layoutPlatform must be visible again, so state left by the QR mode must not
		// hide it.
		ShareDialog dialog = new ShareDialog();
		dialog.builder(launch(RecommendActivity.class));
		dialog.showWith2code("", "http://m.parking-app.example/share.html?id=1");
		dialog.dismiss();
		dialog.showWithPlatform("", "http://m.parking-app.example/share.html?id=1", true);
		assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.layoutPlatform).getVisibility());
	}

	/** The text of the QR code the share dialog shows. */
	private static String qrCode(Dialog dialog) throws Exception {
		// The pixels are copied out as ARGB ints. RGBLuminanceSource turns them into grey levels,
		// HybridBinarizer thresholds them, and QRCodeReader decodes the result. If no code is
		// found, decode throws and the test fails.
		Bitmap b = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv2Code)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}
}
