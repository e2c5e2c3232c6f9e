/*
 * Tests finding parking: the map screen's lot markers and detail panel, the compass, navigation,
 * the type filters, the place search with its voice input and history, and the server's lot query.
 * Markers are taken to be the map view's direct children that have click listeners, and openMap
 * waits until the eight lots of the first load are placed. Search results reach the map through
 * returnResult, voice input reads the speech.text system property, and the last test calls
 * NetworkFunction.getParks directly through AppTest.call.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.ralvano.customer.activity.BNDemoGuideActivity;
import com.ralvano.customer.activity.BluetoothNavi;
import com.ralvano.customer.activity.DiscoverSpacesActivity;
import com.ralvano.customer.activity.LoginActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.SearchActivity;
import com.ralvano.customer.model.ParkingLot;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** Finding parking: the map of lots near the driver, and the place search. */
public class FindParkingTest extends AppTest {

	/** The map's lot markers (the views it tapped through), in the order the lots came. */
	private static List<View> markers(Activity map) {
		// Only direct children are scanned. Nested views and children without click listeners,
		// such as the map layer itself, are not counted.
		ViewGroup view = map.findViewById(R.id.mapView);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i).hasOnClickListeners()) {
				out.add(view.getChildAt(i));
			}
		}
		return out;
	}

	private DiscoverSpacesActivity openMap() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.ivMenu);
		DiscoverSpacesActivity map = next(main);
		// Eight is the number of markers after the first, unfiltered load around the driver's
		// default position.
		waitFor(() -> markers(map).size() == 8);
		return map;
	}

	@Test
	public void mapShowsLotsNearTheDriver() {
		// a phone with storage (navigation keeps its folder there) and a compass
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without an orientation sensor there would be no compass events. The storage state set
		// just above is needed by the navigation started later.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		DiscoverSpacesActivity map = openMap();
		assertEquals("找车位", text(map, R.id.tvTitle));

		ViewGroup mapView = map.findViewById(R.id.mapView);
		// An azimuth of 90 should turn the map view's first child to 90 degrees, which is checked
		// to within 0.01.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {90, 0, 0}).build());
		assertEquals(90f, mapView.getChildAt(0).getRotation(), 0.01f);

		markers(map).get(0).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.layoutRule).getVisibility());
		assertEquals("解放大道路边停车", text(map, R.id.tvParkName));
		assertEquals("246m", text(map, R.id.tvParkDistance));
		assertEquals("8/8", text(map, R.id.tvParkFreeNum));
		assertEquals("10分钟", text(map, R.id.tvParkFreeTime));
		assertEquals("3.0元/小时", text(map, R.id.tvParkCharge));
		// The map-page entry stays hidden for this first lot, while the second lot's entry is used
		// further down.
		assertEquals(View.GONE, map.findViewById(R.id.layoutParkMap).getVisibility());
		click(map, R.id.layoutParkNav);
		// The navigation screen starts asynchronously. peekNextStartedActivity leaves the intent
		// in place, so next(map) can still take it.
		waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
		BNDemoGuideActivity guide = next(map);
		assertEquals("湖北省武汉市江汉区解放大道", text(guide, R.id.tvGuideName));

		// one of its berths is taken by the seeded parking log; its map page needs a sign-in
		markers(map).get(1).performClick();
		assertEquals("江汉路步行街停车场", text(map, R.id.tvParkName));
		assertEquals("9/10", text(map, R.id.tvParkFreeNum));
		click(map, R.id.layoutParkMap);
		// getNextStartedActivity consumes the login intent, so the next(map) after the second
		// click sees only the intent started after signing in.
		assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		signedIn(1, "张三", "13800000001", "123456");
		click(map, R.id.layoutParkMap);
		Intent page = shadowOf(map).peekNextStartedActivity();
		// The page address carries the lot id together with the signed-in user's id and password
		// from the preferences that signedIn saved.
		assertEquals("http://m.parking-app.example/cBooking.html?lotId=1&userid=1&pword=123456", page.getStringExtra("bnUrl"));
		assertTrue(next(map) instanceof BluetoothNavi);

		click(map, R.id.ivParkType);
		click(map, R.id.rbRoad);
		// Each filter choice reloads the lots: rbRoad leaves 2 markers and rbMoney leaves 7.
		waitFor(() -> markers(map).size() == 2);
		click(map, R.id.ivParkType);
		click(map, R.id.rbMoney);
		waitFor(() -> markers(map).size() == 7);
	}

	@Test
	public void searchPicksAPlaceByTypingOrVoiceAndKeepsIt() {
		DiscoverSpacesActivity map = openMap();
		click(map, R.id.tvSearchKey);
		SearchActivity search = next(map);
		ListView list = search.findViewById(R.id.view_incidents);
		setText(search, R.id.searchkey, "中山");
		// The suggestion list fills asynchronously once text is set. Here one match is expected
		// for "中山".
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		// The search screen is not driven to a result by Robolectric, so the picked place is
		// handed back by hand. The map then recentres on it and loads the 4 lots around it.
		returnResult(search, map);
		waitFor(() -> markers(map).size() == 4);
		assertEquals("中山公园", text(map, R.id.tvSearchKey));
		LatLng centre = ((MapView) map.findViewById(R.id.mapView)).getMap().getMapStatus().target;
		assertEquals(30.5955, centre.latitude, 1e-9);
		assertEquals(114.2715, centre.longitude, 1e-9);

		click(map, R.id.ivVoiceInput);
		SearchActivity voice = next(map);
		// The first listen hears nothing and shows the error toast. Setting speech.text makes the
		// next press hear that text, and the finally block clears the property so later tests
		// start without it.
		waitForToast("您好像没有说话哦(错误码:10118)");
		System.setProperty("speech.text", "武汉广场");
		try {
			click(voice, R.id.btn_voice_input);
			waitFor(() -> text(voice, R.id.searchkey).equals("武汉广场"));
		} finally {
			System.clearProperty("speech.text");
		}
		ListView heard = voice.findViewById(R.id.view_incidents);
		waitFor(() -> heard.getAdapter() != null && heard.getAdapter().getCount() == 1);
		shadowOf(heard).performItemClick(0);
		assertTrue(voice.isFinishing());

		// the history: each place once, in the order picked, until cleared
		for (int round = 0; round < 3; round++) {
			click(map, R.id.tvSearchKey);
			SearchActivity again = next(map);
			ListView history = again.findViewById(R.id.view_incidents);
			if (round == 2) {
				// An empty history may leave the list without an adapter, and that case counts as
				// zero entries.
				assertEquals(0, history.getAdapter() == null ? 0 : history.getAdapter().getCount());
				break;
			}
			assertEquals(2, history.getAdapter().getCount());
			assertEquals("中山公园", ((ParkingLot) history.getAdapter().getItem(0)).getName());
			assertEquals("武汉广场", ((ParkingLot) history.getAdapter().getItem(1)).getName());
			if (round == 0) {
				shadowOf(history).performItemClick(0);
			} else {
				click(again, R.id.clearAll);
				assertEquals(0, history.getAdapter().getCount());
			}
		}
	}

	@Test
	public void aPlaceWithACommaStaysWholeInTheHistory() {
		Intent open = new Intent().putExtra("city", "武汉市");
		SearchActivity search = launch(SearchActivity.class, open);
		SuggestionResult found = new SuggestionResult();
		SuggestionResult.SuggestionInfo place = new SuggestionResult.SuggestionInfo();
		place.key = "光谷广场,东出口";
		place.city = "武汉市";
		place.district = "洪山区";
		place.pt = new LatLng(30.5057, 114.3978);
		found.getAllSuggestions().add(place);
		// A suggestion result is fed straight into the screen's callback so that its key can
		// contain an ASCII comma.
		search.onGetSuggestionResult(found);
		shadowOf((ListView) search.findViewById(R.id.view_incidents)).performItemClick(0);

		// A second search screen reads the history afresh. The kept entry's name has the comma
		// turned full-width, its address is city plus district, and its longitude is unchanged.
		ListView history = launch(SearchActivity.class, open).findViewById(R.id.view_incidents);
		ParkingLot kept = (ParkingLot) history.getAdapter().getItem(0);
		assertEquals("光谷广场，东出口", kept.getName());
		assertEquals("武汉市洪山区", kept.getAddress());
		assertEquals(114.3978, kept.getLng(), 1e-9);
	}

	private JSONArray lots(String lat, String lng, int type) throws Exception {
		// getParks takes longitude before latitude, the reverse of this helper's parameters. The
		// answer's success field is compared as the string "true".
		JSONObject json = new JSONObject(call(cb -> NetworkFunction.getParks(new HttpClient(RuntimeEnvironment.getApplication()), false, 0, "", lng, lat, type, cb)));
		assertEquals("true", json.getString("success"));
		return json.getJSONArray("data");
	}

	@Test
	public void lotsComeWithinTheRadiusNearestFirstOfTheType() throws Exception {
		JSONArray lots = lots("30.593", "114.305", 2);
		// For type 2 the six lots all lie within 3000 m, none has nature.id 3, and their distances
		// never decrease. The nearest is 443 m away.
		assertEquals(6, lots.length());
		for (int i = 0; i < lots.length(); i++) {
			JSONObject lot = lots.getJSONObject(i);
			assertTrue(lot.getInt("distance") <= 3000 && lot.getInt("nature.id") != 3);
			assertTrue(i == 0 || lots.getJSONObject(i - 1).getInt("distance") <= lot.getInt("distance"));
		}
		assertEquals(443, lots.getJSONObject(0).getInt("distance"));
		lots = lots("30.593", "114.305", 3);
		assertEquals(7, lots.length());
		for (int i = 0; i < lots.length(); i++) {
			assertTrue(lots.getJSONObject(i).getInt("type.id") != 4);
		}
		// Type 0 at this second point returns no lots.
		assertEquals(0, lots("30.5506", "114.3087", 0).length());
	}
}
