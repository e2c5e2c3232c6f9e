/*
 * Drives the notices screen, reached from the main screen's drawer, and the notice detail page
 * through the app's real screens, with the network answered by the test server. openNotices sets
 * an optional "location" system property and waits until the main screen has stored the city in
 * its preferences. Only then does it open the notices, so the list is fetched for that city.
 * homeAgain clears the property after every test. pull fakes finger drags to trigger refresh and
 * load-more. loaded and page read which URL a detail WebView loaded and download that page to
 * check its text.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.NoticeActivity;
import com.ralvano.customer.activity.NoticeDetailsActivity;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The notices of the driver's city (drawer -> 消息中心) and a notice's page. */
public class NoticesTest extends AppTest {

	/**
	 * Clears the place set by openNotices, so a later test that passes null gets the default city
	 * again.
	 */
	@After
	public void homeAgain() {
		System.clearProperty("location");
	}

	@Test
	public void noticeListRefreshMoreAndDetail() throws Exception {
		NoticeActivity notices = openNotices(null);
		PullToRefreshListView ptr = (PullToRefreshListView) notices.findViewById(R.id.lvNotice);
		ListView list = ptr.getRefreshableView();
		// Row 0 is the pull-to-refresh header, so 4 rows means three notices for the default city.
		waitFor(() -> list.getCount() == 4);
		assertEquals("[节假日停车场开放时间调整, 新用户注册送停车券, 江汉路步行街停车场升级改造]", titles(list).toString());

		// The header is drawn by the adapter at position 0. The footer is the second child of the
		// pull-to-refresh view.
		TextView header = (TextView) list.getAdapter().getView(0, null, list), footer = (TextView) ptr.getChildAt(1);
		// Dragging down from y 100 to 500 starts a refresh. Once the refresh is over, the header's
		// minimum height is back at 0.
		pull(ptr, 100, 500);
		assertEquals("正在刷新...", header.getText().toString());
		waitFor(() -> header.getMinHeight() == 0);
		// Dragging up from 500 to 100 asks for the next page. That page adds nothing, as the check
		// below shows.
		pull(ptr, 500, 100);
		assertEquals("正在加载...", footer.getText().toString());
		waitFor(() -> footer.getMinHeight() == 0);
		assertEquals(3, titles(list).size());

		// Position 2 is the second notice because position 0 is the header.
		list.performItemClick(list.getChildAt(2), 2, 2);
		NoticeDetailsActivity details = next(notices);
		assertEquals("新用户注册送停车券", text(details, R.id.tvTitle));
		String url = loaded(details);
		assertEquals("http://m.parking-app.example/notice.html?id=2", url);
		assertTrue(page(url).contains("即日起新用户注册即送5元停车券"));

		// Opens a notice page directly by id, without the list, to check that the id extra alone
		// picks the page.
		NoticeDetailsActivity byId = launch(NoticeDetailsActivity.class,
				new Intent(notices, NoticeDetailsActivity.class).putExtra("id", 4).putExtra("title", "消息详情"));
		waitFor(() -> loaded(byId) != null);
		assertTrue(page(loaded(byId)).contains("王府井停车场收费标准调整为每小时10元"));
	}

	@Test
	public void noticesFollowTheCityAndComeInPages() throws Exception {
		// A place is given as "latitude,longitude,city,address". openNotices takes the city from
		// the third field.
		NoticeActivity beijing = openNotices("39.915,116.404,北京市,北京市东城区东长安街");
		ListView list = ((PullToRefreshListView) beijing.findViewById(R.id.lvNotice)).getRefreshableView();
		// Waits for more than just the header row.
		waitFor(() -> list.getCount() > 1);
		assertEquals("[王府井停车场收费标准调整, 西单路边停车优惠活动]", titles(list).toString());

		NoticeActivity shanghai = openNotices("31.230,121.473,上海市,上海市黄浦区人民大道");
		PullToRefreshListView ptr = (PullToRefreshListView) shanghai.findViewById(R.id.lvNotice);
		ListView empty = ptr.getRefreshableView();
		TextView header = (TextView) empty.getAdapter().getView(0, null, empty);
		pull(ptr, 100, 500);
		waitFor(() -> header.getMinHeight() == 0);
		// Only the header is left: this city has no notices after the refresh.
		assertEquals(1, empty.getCount());

		// the second page of one notice each, as a pull up asks for it (row = first record, 1-based)
		String answer = call(cb -> NetworkFunction.getNotice(new HttpClient(shanghai), false, 0, "", "武汉市", 2, 1, cb));
		// The server answer wraps the rows in a "data" array. Here it holds exactly one notice.
		JSONArray data = new JSONObject(answer).getJSONArray("data");
		assertEquals(1, data.length());
		assertEquals("新用户注册送停车券", data.getJSONObject(0).getString("title"));
		assertEquals("优惠活动", data.getJSONObject(0).getString("type.noticeType"));
	}

	/** The main screen at a place (null = the default one), then its drawer's 消息中心. */
	private NoticeActivity openNotices(String location) {
		// With null, the app's default place is used, which openNotices treats as Wuhan.
		if (location != null) {
			System.setProperty("location", location);
		}
		MainActivity main = launch(MainActivity.class);
		String city = location == null ? "武汉市" : location.split(",")[2];
		// Waits until the main screen has saved the resolved city under CITY, so the notices list
		// is opened only after the city is known.
		waitFor(() -> city.equals(main.getSharedPreferences("HappyParkingConfig", Context.MODE_PRIVATE).getString("CITY", "")));
		click(main, R.id.item_message);
		return next(main);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < list.getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) item.findViewById(R.id.tvNoticeTitle)).getText().toString());
		}
		return titles;
	}

	/** A finger drag on the list, from one height to another. */
	private static void pull(View view, float from, float to) {
		// All events share one down time and event time. Only the y coordinate changes.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Ten even steps, so a drag from 100 to 500 moves through 140, 180, …, 500 before the
		// finger is lifted.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	private static String loaded(Activity activity) {
		// The URL is null until the WebView has been asked to load a page.
		return shadowOf((WebView) activity.findViewById(R.id.wv_url)).getLastLoadedUrl();
	}

	private static String page(String url) throws Exception {
		// Downloads the whole page body and decodes it as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
