/*
 * Tests the main screen under different server data and locations: the weather and adverts after
 * locating, a pull to refresh that relocates, the drawer and back handling, which drawer items
 * need a sign-in, the latest order, and the update offer and download. The location and
 * server.data system properties change what the app is told and what the server serves. Each test
 * that sets them relies on restoreSettings to clear them afterwards. The local next overload
 * clicks an item, opens the screen it started and checks that screen's class.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvano.customer.activity.DiscoverSpacesActivity;
import com.ralvano.customer.activity.LoginActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.MyOrderDetailsActivity;
import com.ralvano.customer.activity.NoticeActivity;
import com.ralvano.customer.activity.RecommendActivity;
import com.ralvano.customer.activity.SettingsActivity;
import com.ralvano.customer.activity.SettingsFeedbackActivity;
import com.ralvano.customer.activity.WebViewActivity;
import com.ralvano.customer.model.Orders;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The main screen (weather, adverts, drawer, latest order, refresh, update check, back). */
public class MainScreenTest extends AppTest {

	@After
	public void restoreSettings() {
		// Without clearing these, a test's position or data file would carry over into every later
		// test in the same JVM.
		System.clearProperty("location");
		System.clearProperty("server.data");
	}

	@Test
	public void locatedMainScreenShowsCityWeatherAndAdverts() {
		MainActivity main = launch(MainActivity.class);
		// City and adverts arrive through separate requests, so both are awaited together.
		waitFor(() -> "武汉".equals(text(main, R.id.tvCity)) && ((ViewGroup) main.findViewById(R.id.layoutAdvert)).getChildCount() == 3);
		assertEquals("18℃", text(main, R.id.tvTemp));
		assertEquals("晴", text(main, R.id.tvDescribe));
		assertEquals("良", text(main, R.id.tvAirCondition));
		assertEquals("登录", text(main, R.id.tvName));
		ViewGroup adverts = (ViewGroup) main.findViewById(R.id.layoutAdvert);
		assertEquals("月卡办理优惠", ((TextView) adverts.getChildAt(0).findViewById(R.id.tvAdvertTitle)).getText().toString());
		assertEquals("江滩免费停车场开放", ((TextView) adverts.getChildAt(2).findViewById(R.id.tvAdvertTitle)).getText().toString());
		adverts.getChildAt(2).performClick();
		// getNextStartedActivity returns null here because the advert without a page started
		// nothing. Consuming the queue also leaves the next click's intent first in line.
		assertNull("an advert with no page opened one", shadowOf(main).getNextStartedActivity());
		adverts.getChildAt(0).performClick();
		WebViewActivity page = next(main);
		assertEquals("http://m.parking-app.example/cardTips.html", shadowOf((WebView) page.findViewById(R.id.wv_url)).getLastLoadedUrl());
		// The preference keeps the full city name 武汉市, while tvCity shows 武汉.
		assertEquals("武汉市", main.getSharedPreferences("HappyParkingConfig", Context.MODE_PRIVATE).getString("CITY", ""));

		// pull to refresh locates again: the city follows the position
		System.setProperty("location", "39.915,116.404,北京市,北京市东城区王府井大街");
		View pull = main.findViewById(R.id.pull_refresh_scrollview);
		long t = SystemClock.uptimeMillis();
		float[] ys = {100, 150, 700, 700};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			// The drag goes down at y=100 and moves to 150 and then 700 before the finger lifts.
			// Every event shares down time t and comes 20 ms after the one before, which is enough
			// to trigger the scroll view's refresh.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 200, ys[i], 0));
		}
		waitFor(() -> "北京".equals(text(main, R.id.tvCity)) && ((ViewGroup) main.findViewById(R.id.layoutAdvert)).getChildCount() == 1);
		assertEquals("多云", text(main, R.id.tvDescribe));
		// The served version is not newer, so no update dialog may appear.
		assertNull("update offered with no newer version", ShadowAlertDialog.getLatestAlertDialog());

		// back: the open drawer closes first, then a toast asks for a second press
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		click(main, R.id.ivDrawer);
		settle(drawer, true);
		// The first back press only closes the open drawer. The second shows the exit toast and
		// leaves the activity running.
		main.onBackPressed();
		settle(drawer, false);
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void signedOutDrawerItemsNeedingAnAccountOpenLogin() {
		MainActivity main = launch(MainActivity.class);
		int[] login = {R.id.tvMainParkSelf, R.id.tvBill, R.id.tvBalance, R.id.tvCar, R.id.layoutUserInfo,
				R.id.item_month_card, R.id.item_reservation_record};
		for (int id : login) {
			click(main, id);
			// The resource entry name in the message identifies which item failed. Each
			// getNextStartedActivity consumes its intent, so each check sees only the screen its
			// own click started.
			assertEquals(main.getResources().getResourceEntryName(id), LoginActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// These items open their screens without a sign-in.
		next(main, R.id.tvPay, WebViewActivity.class);
		next(main, R.id.ivMenu, DiscoverSpacesActivity.class);
		next(main, R.id.item_service, WebViewActivity.class);
		next(main, R.id.item_share, RecommendActivity.class);
		next(main, R.id.item_message, NoticeActivity.class);
		next(main, R.id.item_feedback, SettingsFeedbackActivity.class);
		next(main, R.id.item_settings, SettingsActivity.class);
	}

	@Test
	public void signedInDriverSeesLatestOrderAndOpensEveryScreen() {
		signedIn(1, "张三", "13800000001", "123456");
		MainActivity main = launch(MainActivity.class);
		// The order panel appears only once the latest order has loaded.
		waitFor(() -> main.findViewById(R.id.layoutOrder).getVisibility() == View.VISIBLE);
		assertEquals("张三", text(main, R.id.tvName));
		assertEquals("新世界百货停车场", text(main, R.id.tvOrderParkingLotName));
		assertEquals("未支付", text(main, R.id.tvOrderStatus));
		click(main, R.id.layoutOrder);
		MyOrderDetailsActivity details = next(main);
		// The detail screen receives the order itself as a serializable extra, and id 5 is the
		// latest order.
		assertEquals(5, ((Orders) details.getIntent().getSerializableExtra("orderInfo")).getId());
		int[] items = {R.id.tvMainParkSelf, R.id.tvBill, R.id.tvBalance, R.id.tvPay, R.id.tvCar, R.id.ivMenu,
				R.id.layoutUserInfo, R.id.item_month_card, R.id.item_reservation_record, R.id.item_service,
				R.id.item_share, R.id.item_message, R.id.item_feedback, R.id.item_settings};
		for (int id : items) {
			click(main, id);
			Activity screen = next(main);
			// A second of idling lets each screen's start-up work run. A screen that sends the
			// user to login or finishes itself is then caught by the assertion.
			idle(1000);
			assertFalse(screen.getClass().getSimpleName(), screen instanceof LoginActivity || screen.isFinishing());
		}
	}

	@Test
	public void newerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
		Path data = Paths.get("target/data-newer.json");
		// A copy of the data file with versionCode raised from 3 to 4 is written, and the server
		// is reset onto it. This must happen before the launch, because the update check runs
		// while the screen starts.
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")
				.replace("\"versionCode\": 3", "\"versionCode\": 4").getBytes("UTF-8"));
		System.setProperty("server.data", data.toString());
		server.Main.reset();
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复已知问题，提升稳定性", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The label reaches 100% when the download ends, and an install intent with the APK MIME
		// type then follows.
		waitFor(() -> text(main, R.id.tvApkDownload).equals("更新：100%"));
		assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
	}

	/** Robolectric draws no frames: steps the drawer's slide as each frame's draw would. */
	private void settle(DrawerLayout drawer, boolean open) {
		waitFor(() -> {
			// Each poll calls computeScroll, which advances the drawer's slide by one step until
			// it reaches the wanted state.
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.LEFT) == open;
		});
	}

	private void next(MainActivity main, int id, Class<? extends Activity> expected) {
		click(main, id);
		Activity screen = next(main);
		idle(500);
		assertEquals(expected, screen.getClass());
	}
}
