/*
 * Drives the car screens against the test server: the list is read from the pull-to-refresh list's
 * adapter, new plates are entered by tapping the on-screen plate keyboard, and a row's delete
 * button goes through a confirmation dialog. Both tests depend on the server's seeded cars, and
 * plateAlreadyBound reuses a plate that listAddDelete expects among the first user's cars.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.MyCarActivity;
import com.ralvano.customer.activity.MyCarSubmitActivity;
import com.ralvano.customer.model.Car;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The driver's cars, listed, added with the plate keyboard and deleted. */
public class CarsTest extends AppTest {

	@Test
	public void listAddDelete() {
		signedIn(1, "张三", "13800000001", "123456");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tvCar);
		MyCarActivity cars = next(main);
		// The list fills only after the server answers, so its size is awaited before its contents
		// are asserted.
		waitFor(() -> plates(cars).size() == 2);
		assertEquals("[鄂A12345, 鄂AD12345]", plates(cars).toString());

		click(cars, R.id.btnAddCar);
		MyCarSubmitActivity add = next(cars);
		// Five keys leave the plate too short, so submit is refused. The two extra keys make it
		// 鄂B88666, and car_num2 still holding "B" shows the earlier input survived the refusal.
		type(add, "鄂", "B", "8", "8", "6");
		click(add, R.id.submit);
		waitForToast("车牌格式错误");
		type(add, "6", "6");
		assertEquals("B", text(add, R.id.car_num2));
		click(add, R.id.submit);
		waitFor(add::isFinishing);
		waitForToast("新增成功！");

		// A new list screen is opened from the main screen so that it fetches again, and the added
		// plate then comes third.
		click(main, R.id.tvCar);
		MyCarActivity again = next(main);
		waitFor(() -> plates(again).size() == 3);
		assertEquals("鄂B88666", plates(again).get(2));

		ListView list = ((PullToRefreshListView) again.findViewById(R.id.lvCars)).getRefreshableView();
		// Adapter positions include the list's headers, so header count + 1 binds the second car,
		// 鄂AD12345; deleting it leaves [鄂A12345, 鄂B88666].
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		row.findViewById(R.id.car_delbtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除？", ((TextView) confirm.findViewById(R.id.tvPrompt)).getText().toString());
		confirm.findViewById(R.id.tvConfirm).performClick();
		waitForToast("删除成功！");
		waitFor(() -> plates(again).size() == 2);
		assertEquals("[鄂A12345, 鄂B88666]", plates(again).toString());
	}

	@Test
	public void plateAlreadyBound() {
		signedIn(2, "李四", "13800000002", "654321");
		MyCarSubmitActivity add = launch(MyCarSubmitActivity.class);
		click(add, R.id.submit);
		waitForToast("车牌不能为空");
		click(add, R.id.tvSwitch);
		type(add, "鄂", "A", "D", "1", "2", "3", "4", "5");
		click(add, R.id.submit);
		// 鄂AD12345 is among the first user's cars, so the server refuses to bind it to the second
		// user.
		waitForToast("该车牌已被绑定");
	}

	private static List<String> plates(MyCarActivity activity) {
		ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(R.id.lvCars)).getRefreshableView().getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items that are not Car, such as header entries of the wrapped adapter, are skipped.
			if (adapter.getItem(i) instanceof Car) {
				out.add(((Car) adapter.getItem(i)).getCarNumber());
			}
		}
		return out;
	}

	/** Taps the plate keyboard's keys. */
	static void type(Activity activity, String... keys) {
		for (String key : keys) {
			// Each key is searched for again from the keyboard's root. A label with no matching
			// key gives null here, and performClick then throws.
			key(activity.findViewById(R.id.keyboardView), key).performClick();
		}
	}

	private static View key(View view, String label) {
		// A match needs the exact label and a click listener, so a TextView that only shows the
		// same text is passed over.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
			return view;
		}
		// Depth-first in child order, so the first matching key in layout order wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = key(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
