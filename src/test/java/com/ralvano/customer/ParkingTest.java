/*
 * Tests the parking flows: self-parking in a berth, lock, unlock and pay-to-leave on the ParkInfo
 * list and on the main screen's parking cards, and how these screens react to list reuse, logout
 * and leaving the screen. The app screens run against the test server, and some server actions are
 * made directly through NetworkFunction. Parking entries are read through helpers. card binds a
 * fresh view holder from the main screen's adapter. row and rows work on ParkInfo's list, leaving
 * out header and footer rows. pay taps an entry's pay button, checks the confirmation dialog's
 * title and confirms.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.MyOrderDetailsActivity;
import com.ralvano.customer.activity.ParkInfo;
import com.ralvano.customer.activity.SelfParkingActivity;
import com.ralvano.customer.events.LogoutEvent;
import com.ralvano.customer.events.ParkEvent;
import com.ralvano.customer.model.Orders;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Self-parking, parking in progress (ParkInfo) and the parking cards on the main screen. */
public class ParkingTest extends AppTest {

	@Test
	public void selfParkInBerth() {
		signedIn(1, "张三", "13800000001", "123456");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tvMainParkSelf);
		SelfParkingActivity self = next(main);
		// Waits for the default car's plate and the loaded balance before changing the car.
		waitFor(() -> text(self, R.id.tvLicense).equals("鄂A12345") && text(self, R.id.tvBalance).startsWith("账户余额：¥"));
		click(self, R.id.tvReplace);
		GridView cars = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvCars);
		assertEquals(2, cars.getAdapter().getCount());
		// Picks the second of the user's two cars in the replace dialog.
		cars.performItemClick(cars.getAdapter().getView(1, null, cars), 1, 1);
		assertEquals("鄂AD12345", text(self, R.id.tvLicense));

		// Goes through the refusals in order: empty berth, unknown berth, occupied berth, then a
		// free berth that is accepted.
		click(self, R.id.btnConfirm);
		waitForToast("请输入泊位号");
		setText(self, R.id.etCodeText, "Z999");
		click(self, R.id.btnConfirm);
		waitForToast("车位编号不存在");
		setText(self, R.id.etCodeText, "A003");
		click(self, R.id.btnConfirm);
		waitForToast("该车位已被占用");
		setText(self, R.id.etCodeText, "B001");
		click(self, R.id.btnConfirm);
		waitForToast("停车成功");
		// A successful self-park closes the screen, and its result is handed to the main screen.
		assertTrue(self.isFinishing());
		returnResult(self, main);

		RecyclerView rv = main.findViewById(R.id.rvParkInfo);
		// The new self-parked car is the second card. It waits until that card's fee has loaded as
		// 0.00.
		waitFor(() -> rv.getAdapter().getItemCount() == 2 && text(card(main, 1), R.id.cost).equals("0.00元"));
		View parked = card(main, 1);
		assertEquals("自助泊车", text(parked, R.id.carNum));
		assertEquals("武汉广场地下停车场-B001", text(parked, R.id.lotName));
		// A self-parked card has no lock, and its pay button is disabled.
		assertEquals(View.GONE, parked.findViewById(R.id.tvLock).getVisibility());
		assertFalse(parked.findViewById(R.id.btnPay).isEnabled());
		rv.scrollToPosition(1);
		LinearLayout dots = main.findViewById(R.id.layoutDots);
		// One page dot per card.
		waitFor(() -> dots.getChildCount() == 2);
	}

	@Test
	public void parkInfoLockAndPay() {
		signedIn(1, "张三", "13800000001", "123456");
		ParkInfo info = launch(ParkInfo.class);
		// One parking row, and the lock button is ready to lock.
		waitFor(() -> rows(info) == 1 && text(row(info), R.id.tvLock).equals("锁车"));
		assertEquals("鄂A12345", text(row(info), R.id.carNum));
		assertEquals("江汉路步行街停车场", text(row(info), R.id.lotName));
		// The parked time starts with one hour and thirty-odd minutes.
		assertTrue(text(row(info), R.id.timeText).startsWith("1小时3"));
		assertEquals("10.00元", text(row(info), R.id.cost));

		row(info).findViewById(R.id.tvLock).performClick();
		waitForToast("锁车成功！");
		waitFor(() -> text(row(info), R.id.tvLock).equals("解锁"));
		// Paying while the car is locked is refused.
		pay(row(info), "自助缴费确认");
		waitForToast("车辆已锁定，请先解锁");
		row(info).findViewById(R.id.tvLock).performClick();
		waitForToast("解锁成功！");
		waitFor(() -> text(row(info), R.id.tvLock).equals("锁车"));

		pay(row(info), "自助缴费确认");
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		MyOrderDetailsActivity order = next(info);
		// The pay flow opens the bill detail with an unpaid order (status 1) for the 10.00 fee.
		Orders unpaid = (Orders) order.getIntent().getSerializableExtra("orderInfo");
		assertEquals(1, unpaid.getStatus());
		assertEquals(10f, unpaid.getTotalSum(), 0);
		assertEquals("鄂A12345", unpaid.getCarNumber());

		ParkInfo again = launch(ParkInfo.class);
		waitFor(() -> rows(again) == 1);
		assertEquals(View.VISIBLE, row(again).findViewById(R.id.layoutCountDown).getVisibility());
		assertEquals("请在15分钟之内离场，否则将继续计费", text(row(again), R.id.tvCountDownPrompt));
		// After paying, the row shows a leave-within-15-minutes countdown, already under 15:00.
		assertTrue(text(row(again), R.id.tvCountDownTime).startsWith("14:"));
	}

	@Test
	public void mainCardPayToLeave() {
		signedIn(1, "张三", "13800000001", "123456");
		MainActivity main = launch(MainActivity.class);
		// Waits for the single card with its lock state and its 10.00 fee loaded.
		waitFor(() -> main.<RecyclerView>findViewById(R.id.rvParkInfo).getAdapter().getItemCount() == 1
				&& text(card(main, 0), R.id.tvLock).equals("锁车") && text(card(main, 0), R.id.cost).equals("10.00元"));
		assertEquals("鄂A12345", text(card(main, 0), R.id.carNum));
		assertTrue(card(main, 0).findViewById(R.id.btnPay).isEnabled());
		card(main, 0).findViewById(R.id.tvLock).performClick();
		waitForToast("锁车成功！");
		waitFor(() -> text(card(main, 0), R.id.tvLock).equals("解锁"));
		card(main, 0).findViewById(R.id.tvLock).performClick();
		waitForToast("解锁成功！");
		waitFor(() -> text(card(main, 0), R.id.tvLock).equals("锁车"));

		Dialog confirm = pay(card(main, 0), "缴费取车确认");
		// The main screen's confirm dialog warns that the 15 minutes cover both paying and
		// leaving.
		assertEquals("请在15分钟之内完成支付并离场，如未完成将继续计费", ((TextView) confirm.findViewById(R.id.tvDetail)).getText().toString());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		MyOrderDetailsActivity order = next(main);
		assertEquals(1, ((Orders) order.getIntent().getSerializableExtra("orderInfo")).getStatus());
		order.onBackPressed();
		returnResult(order, main);
		// Backing out of the unpaid bill shows it as unpaid on the main screen, and the card
		// starts its countdown.
		waitFor(() -> text(main, R.id.tvOrderStatus).equals("未支付") && card(main, 0).findViewById(R.id.layoutCountDown).getVisibility() == View.VISIBLE);
		assertEquals("¥10.00", text(main, R.id.tvOrderTotalSum));
		assertTrue(text(card(main, 0), R.id.tvCountDownTime).startsWith("14:"));
	}

	@Test
	public void payToLeaveOfCarNotParkedRefused() throws Exception {
		signedIn(1, "张三", "13800000001", "123456");
		// This car has no active parking record, so the server refuses to charge it.
		String answer = call(cb -> NetworkFunction.selfPay(new HttpClient(launch(ParkInfo.class)), 1, 0, 1, -1, "鄂AD12345", "", cb));
		assertEquals("停车记录不存在", new JSONObject(answer).optString("exception"));
	}

	@Test
	public void parkingListsStayRightAsTheyChange() throws Exception {
		signedIn(1, "张三", "13800000001", "123456");
		// a row that showed the self-parked car shows the parked car's toll collector row again
		assertEquals("true", new JSONObject(call(cb -> NetworkFunction.selfPark(new HttpClient(RuntimeEnvironment.getApplication()), 1, "123456", "B001", "自助泊车", cb))).getString("success"));
		ParkInfo info = launch(ParkInfo.class);
		waitFor(() -> rows(info) == 2);
		ListAdapter rows = list(info).getAdapter();
		int first = list(info).getHeaderViewsCount();
		// The order of the two rows is not fixed, so the self-parked row is found by its text.
		int self = text(rows.getView(first, null, list(info)), R.id.carNum).equals("自助泊车") ? first : first + 1;
		View selfRow = rows.getView(self, null, list(info));
		assertEquals(View.GONE, selfRow.findViewById(R.id.ll_tollName).getVisibility());
		// Draws the parked car's row into the self-parked row's view, as list recycling does.
		View parkedRow = rows.getView(self == first ? first + 1 : first, selfRow, list(info));
		assertEquals("鄂A12345", text(parkedRow, R.id.carNum));
		assertEquals(View.VISIBLE, parkedRow.findViewById(R.id.ll_tollName).getVisibility());

		// signing out while the reloaded cards' fees are still coming leaves the main screen standing
		MainActivity main = launch(MainActivity.class);
		RecyclerView cards = main.findViewById(R.id.rvParkInfo);
		// Waits for both cards and for at least one loaded fee.
		waitFor(() -> cards.getAdapter().getItemCount() == 2 && (text(card(main, 0), R.id.cost) + text(card(main, 1), R.id.cost)).contains("10.00元"));
		// Asks the main screen to reload its cards, and the sleep lets the fee requests reach the
		// server.
		EventBus.getDefault().post(new ParkEvent());
		Thread.sleep(500);
		synchronized (server.Main.class) { // the server answers the fees once the driver has signed out
			// Runs pending main-thread work while the lock on server.Main is held, then signs out
			// before the lock is released.
			shadowOf(Looper.getMainLooper()).idle();
			EventBus.getDefault().post(new LogoutEvent(true));
		}
		idle(2000);
		// After logout, the cards are cleared even though the fee answers arrived later.
		assertEquals(0, cards.getAdapter().getItemCount());
	}

	@Test
	public void leftParkingScreensLetGoOfClockAndCamera() {
		signedIn(1, "张三", "13800000001", "123456");
		ActivityController<SelfParkingActivity> self = Robolectric.buildActivity(SelfParkingActivity.class).setup();
		Camera camera = ReflectionHelpers.getField(self.get(), "camera");
		// Pausing must release the camera, and resuming must open one again.
		self.pause();
		assertTrue(shadowOf(camera).isReleased());
		self.resume();
		assertNotNull(ReflectionHelpers.getField(self.get(), "camera"));
		self.pause().stop().destroy();

		for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, ParkInfo.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			// Lets each screen's timers run before it is torn down.
			idle(3000);
			controller.pause().stop().destroy();
		}
		// Once all the screens are destroyed, the main looper must have no scheduled task left.
		waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
	}

	/** Taps a parking entry's pay button and confirms; returns the confirmation dialog. */
	private static Dialog pay(View entry, String title) {
		entry.findViewById(R.id.btnPay).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) confirm.findViewById(R.id.tvPrompt)).getText().toString());
		confirm.findViewById(R.id.tvConfirm).performClick();
		return confirm;
	}

	/** The main screen's parking card at a position, as its adapter draws it. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static View card(MainActivity main, int position) {
		RecyclerView rv = main.findViewById(R.id.rvParkInfo);
		RecyclerView.Adapter adapter = rv.getAdapter();
		// A fresh holder of view type 0, bound by the adapter, gives the card as drawn for that
		// position, whatever is on screen.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	private static ListView list(ParkInfo info) {
		return ((PullToRefreshListView) info.findViewById(R.id.lvParks)).getRefreshableView();
	}

	private static int rows(ParkInfo info) {
		// Only data rows, without the pull-to-refresh header and footer.
		return list(info).getAdapter().getCount() - list(info).getHeaderViewsCount() - list(info).getFooterViewsCount();
	}

	private static View row(ParkInfo info) {
		// The first data row, drawn fresh by the adapter.
		return list(info).getAdapter().getView(list(info).getHeaderViewsCount(), null, list(info));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
