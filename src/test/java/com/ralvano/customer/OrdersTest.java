/*
 * Tests the bill flows end to end: the unpaid and monthly paid bill lists, a bill's detail screen,
 * and payment by balance, by card or by voucher. The screens talk to a local test server.
 * Server-side state is read and changed directly through NetworkFunction calls wrapped in call,
 * and those calls check balances and bill statuses before and after each action. Users 1 and 2 are
 * signed in with fixed credentials, and bills are addressed by their server ids.
 * pullUpLoadsTheNextPage replaces the server data with a larger copy before signing in, so that
 * paging can be seen.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.MyOrderDetailsActivity;
import com.ralvano.customer.activity.MyOrderListActivity;
import com.ralvano.customer.activity.ParkInfo;
import com.ralvano.customer.model.Orders;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/** The bill list (unpaid / paid by month), the bill's detail and its payment. */
public class OrdersTest extends AppTest {

	@Test
	public void unpaidBillPaidFromTheBalance() throws Exception {
		signedIn(1, "张三", "13800000001", "123456");
		// The balance is read before paying so that it can be compared after the payment.
		double balance = balance(1, "123456");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tvBill);
		MyOrderListActivity list = next(main);
		ListView unpaid = orders(list, R.id.layoutFragmentUnPay);
		// Header row plus two unpaid bills. The first bill is at position 1.
		waitFor(() -> unpaid.getCount() == 3);
		assertEquals("中山公园停车场", order(unpaid, 1).getLotName());
		assertEquals("新世界百货停车场", order(unpaid, 2).getLotName());
		// an unpaid row shows what it owes: 10.00 at the lot's 0.9
		assertEquals("9.0", ((TextView) unpaid.getAdapter().getView(2, null, unpaid).findViewById(R.id.totalSum)).getText().toString());

		// Opens the first unpaid bill, the 4.00 yuan one.
		shadowOf(unpaid).performItemClick(1);
		MyOrderDetailsActivity detail = next(list);
		// The balance option is enabled only once the balance has loaded, and it shows in the
		// label checked next.
		waitFor(() -> detail.findViewById(R.id.rbPayTypeYuE).isEnabled());
		assertEquals("支付停车费", text(detail, R.id.tvTitle));
		assertEquals(String.format("余额支付(余额 %.2f 元)", balance), text(detail, R.id.rbPayTypeYuE));
		assertEquals("确认支付4.00元", text(detail, R.id.btnPay));
		click(detail, R.id.btnPay);
		waitForToast("支付成功");
		waitFor(() -> text(detail, R.id.tvTitle).equals("账单详情"));
		assertEquals("4.00元", text(detail, R.id.tvPaySum));
		assertEquals("余额支付", text(detail, R.id.tvPayType));
		// The server balance dropped by exactly the 4.00 paid, within a 0.001 tolerance for
		// doubles.
		assertEquals(balance - 4, balance(1, "123456"), 0.001);

		click(detail, R.id.ivBack);
		// Hands the detail screen's result back to the list, which reloads and drops the paid
		// bill.
		returnResult(detail, list);
		waitFor(() -> unpaid.getCount() == 2);
		assertEquals("新世界百货停车场", order(unpaid, 1).getLotName());
		click(list, R.id.ivBack);
		// The list passes the payment on to its own caller when it is left.
		assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("paymentSuccess", false));
	}

	@Test
	public void paidBillsByMonth() {
		signedIn(1, "张三", "13800000001", "123456");
		MyOrderListActivity list = launch(MyOrderListActivity.class);
		click(list, R.id.buttonPay);
		ListView paid = orders(list, R.id.layoutFragmentPay);
		// The paid tab starts at the current month. The test then switches to the previous month,
		// where the expected bills are.
		LocalDate now = LocalDate.now(), last = now.minusMonths(1);
		View none = list.findViewById(R.id.layoutFragmentPay).findViewById(R.id.tvNo);
		// The current month may have no paid bills, in which case the "no records" view shows
		// instead of rows.
		waitFor(() -> paid.getCount() > 1 || none.getVisibility() == View.VISIBLE);
		assertEquals(now.getYear() + "年" + now.getMonthValue() + "月", text(list, R.id.tvUserPayTime));
		assertEquals(-1, shadowOf(paid).findIndexOfItemContainingText("武汉广场地下停车场"));

		click(list, R.id.tvUserPayTime);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives the month picker dialog time to lay out its lists before they are scrolled.
		idle(1000);
		RecyclerView years = dialog.findViewById(R.id.rvTimeSelectYear);
		// The year list is scrolled as if position 0 were 1990. For example, 2024 gives position
		// 34, and March gives month position 2.
		years.smoothScrollToPosition(last.getYear() - 1990);
		((RecyclerView) dialog.findViewById(R.id.rvTimeSelectMonth)).smoothScrollToPosition(last.getMonthValue() - 1);
		// Lets both smooth scrolls settle before the selection is confirmed.
		idle(2000);
		dialog.findViewById(R.id.tvTimeConfirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", text(list, R.id.tvUserPayTime));
		waitFor(() -> shadowOf(paid).findIndexOfItemContainingText("武汉广场地下停车场") > 0);
		int road = shadowOf(paid).findIndexOfItemContainingText("解放大道路边停车");
		// The roadside bill is listed above the lot bill, and both are below the header.
		assertTrue(road > 0 && road < shadowOf(paid).findIndexOfItemContainingText("武汉广场地下停车场"));

		shadowOf(paid).clickFirstItemContainingText("武汉广场地下停车场");
		Activity detail = next(list);
		assertEquals("账单详情", text(detail, R.id.tvTitle));
		assertEquals("18.00元", text(detail, R.id.tvTotalSum));
		assertEquals("-2.70元", text(detail, R.id.tvDiscountAmount));
		// 18.00 total less the 2.70 discount gives 15.30 to pay.
		assertEquals("15.30元", text(detail, R.id.tvPaySum));
	}

	@Test
	public void cardPaymentLeavesTheBillUnpaidUnlessThePaymentSucceeds() throws Exception {
		signedIn(1, "张三", "13800000001", "123456");
		MyOrderListActivity list = launch(MyOrderListActivity.class);
		ListView unpaid = orders(list, R.id.layoutFragmentUnPay);
		waitFor(() -> unpaid.getCount() == 3);
		shadowOf(unpaid).performItemClick(1);
		MyOrderDetailsActivity detail = next(list);
		// Drains the already started for-result requests, so that the next one peeked is the
		// payment request.
		while (shadowOf(detail).getNextStartedActivityForResult() != null) {
			// the bill list's own request
		}
		waitFor(() -> detail.findViewById(R.id.rbPayTypeYuE).isEnabled());
		click(detail, R.id.rbPayTypeAlipay);
		click(detail, R.id.btnPay);
		waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent charge = shadowOf(detail).peekNextStartedActivityForResult().intent;
		// The charge holds the amount in hundredths of a yuan: 400 for the 4.00 bill.
		assertTrue(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":400"));
		// The payment intent resolves to an activity alias. The class to launch is the alias's
		// target activity.
		String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(charge, 0).activityInfo.targetActivity;
		Activity payment = launch(Class.forName(target).asSubclass(Activity.class), charge);
		// The payment screen's result goes back without a success result, so the bill must stay
		// unpaid: the title stays on the pay screen, and the server still has status 1 for bill 4.
		returnResult(payment, detail);
		idle(4000);
		assertEquals("支付停车费", text(detail, R.id.tvTitle));
		assertEquals(1, detail(4).getInt("status.id"));

		// test only: the payment service reports success and the server has the bill paid
		click(detail, R.id.rbPayTypeWechat);
		click(detail, R.id.btnPay);
		waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		// Pays bill 4 on the server first, so that the success result below matches the server
		// state.
		call(cb -> NetworkFunction.payOrder(client(), 1, "123456", "", 6, 4, cb));
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Feeds the payment request its success answer, as the payment screen would return it.
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		waitFor(() -> text(detail, R.id.tvTitle).equals("账单详情"));
		assertEquals("4.00元", text(detail, R.id.tvPaySum));
		detail.onBackPressed();
		// Backing out of a paid bill reports paymentSuccess to the caller.
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("paymentSuccess", false));
	}

	@Test
	public void noVoucherAfterACoveringOneLetsTheCardPay() {
		signedIn(1, "张三", "13800000001", "123456");
		MyOrderListActivity list = launch(MyOrderListActivity.class);
		ListView unpaid = orders(list, R.id.layoutFragmentUnPay);
		waitFor(() -> unpaid.getCount() == 3);
		shadowOf(unpaid).performItemClick(1);
		MyOrderDetailsActivity detail = next(list);
		click(detail, R.id.tvTicket);
		// The voucher picker request that the detail screen started for a result.
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		// the picker's answers: the 10 yuan voucher against the 4 yuan bill, then none
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("voucherId", 3).putExtra("voucherPrice", 10.0));
		// A 10 yuan voucher covers the 4 yuan bill, so the card options are disabled with nothing
		// left to pay.
		assertFalse(detail.findViewById(R.id.rbPayTypeWechat).isEnabled());
		// An empty result means no voucher. The card options come back, and the voucher label is
		// reset.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertTrue(detail.findViewById(R.id.rbPayTypeWechat).isEnabled());
		assertTrue(detail.findViewById(R.id.rbPayTypeAlipay).isEnabled());
		assertEquals("请选择", text(detail, R.id.tvTicket));
	}

	@Test
	public void balanceTooShort() throws Exception {
		signedIn(2, "李四", "13800000002", "654321");
		double balance = balance(2, "654321");
		MainActivity main = launch(MainActivity.class);
		// User 2's unpaid bill is the one shown on the main screen, and tapping it opens its
		// detail.
		waitFor(() -> text(main, R.id.tvOrderParkingLotName).equals("汉口银行大厦停车场"));
		click(main, R.id.layoutOrder);
		MyOrderDetailsActivity detail = next(main);
		waitFor(() -> text(detail, R.id.rbPayTypeYuE).contains(String.format("%.2f", balance)));
		// The balance is too small for the 32.00 bill, so the balance option stays disabled.
		assertFalse(detail.findViewById(R.id.rbPayTypeYuE).isEnabled());
		assertEquals("确认支付32.00元", text(detail, R.id.btnPay));
		click(detail, R.id.btnPay);
		// No payment method is selected, so pressing pay only gives a prompt.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		// The server also refuses a balance payment of bill 6, and it leaves both the bill status
		// and the balance unchanged.
		assertEquals("余额不足", new JSONObject(call(cb -> NetworkFunction.payOrder(client(), 2, "654321", "", 6, 6, cb))).getString("exception"));
		assertEquals(1, detail(6).getInt("status.id"));
		assertEquals(balance, balance(2, "654321"), 0.001);
	}

	@Test
	public void voucherAgainstTheBill() throws Exception {
		// another lot's card, an expired voucher: refused
		assertEquals("停车券不可用", useVoucher(4, 2).getString("exception"));
		assertEquals("停车券不可用", useVoucher(4, 5).getString("exception"));
		// 10 yuan against a 4 yuan bill: it covers the bill, nothing is left to pay
		JSONObject bill = useVoucher(4, 3).getJSONArray("data").getJSONObject(0);
		// Status 2 is paid. The voucher took the full 4, so paySum is 0.
		assertEquals(2, bill.getInt("status.id"));
		assertEquals(4, bill.getDouble("couponsSum"), 0);
		assertEquals(0, bill.getDouble("paySum"), 0);
		// used now: neither accepted nor offered again
		assertEquals("停车券不可用", useVoucher(5, 3).getString("exception"));
		// Bill 5's available coupons no longer include the used voucher.
		assertFalse(call(cb -> NetworkFunction.getAvailableCoupons(client(), 1, 5, cb)).contains("10元停车券"));
	}

	@Test
	public void billPromptWhenABillIsUnpaid() {
		signedIn(1, "张三", "13800000001", "123456");
		ParkInfo parkInfo = launch(ParkInfo.class);
		click(parkInfo, R.id.ivOther);
		// Waits for the prompt dialog that has a confirm button, then confirms it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
		assertEquals(MyOrderListActivity.class.getName(), shadowOf(parkInfo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullUpLoadsTheNextPage() throws Exception {
		// 22 more unpaid bills for 李四, so that his bills fill more than one page of 20
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getAsJsonObject();
		// Row 5 of the orders table is the template. Each copy gets its own id, 101 to 122, and
		// its own orderTime.
		JsonArray rows = data.getAsJsonObject("tables").getAsJsonArray("orders");
		for (int n = 1; n <= 22; n++) {
			JsonObject o = rows.get(5).getAsJsonObject().deepCopy();
			o.addProperty("id", 100 + n);
			o.addProperty("orderTime", "-" + n + "m");
			rows.add(o);
		}
		// The enlarged data goes to a temp file. server.data points to it only while the server is
		// reset, so later resets read the default data.
		Path file = Files.createTempFile("orders", ".json");
		Files.write(file, data.toString().getBytes("UTF-8"));
		System.setProperty("server.data", file.toString());
		try {
			server.Main.reset();
		} finally {
			System.clearProperty("server.data");
		}

		signedIn(2, "李四", "13800000002", "654321");
		MyOrderListActivity list = launch(MyOrderListActivity.class);
		PullToRefreshListView pull = list.findViewById(R.id.layoutFragmentUnPay).findViewById(R.id.lvOrder);
		ListView unpaid = pull.getRefreshableView();
		// Header plus the first page of 20 bills.
		waitFor(() -> unpaid.getCount() == 21);
		pullUp(pull);
		// Header plus all 23 bills: the 20 already shown and the 3 that were left.
		waitFor(() -> unpaid.getCount() == 24);
		pullUp(pull);
		// A second pull-up at the end must add nothing. The id set below proves that no bill
		// appears twice.
		idle(2000);
		Set<Integer> ids = new HashSet<>();
		for (int i = 1; i < unpaid.getCount(); i++) {
			ids.add(order(unpaid, i).getId());
		}
		assertEquals(23, ids.size());
		// The template bill 6 comes after all 22 copies.
		assertEquals(6, order(unpaid, 23).getId());
	}

	/** Scrolls the list to its end and drags it up, as a finger does. */
	private void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Pull-up loading is only tested with the list scrolled to its last row.
		list.setSelection(list.getCount() - 1);
		idle(100);
		long t = SystemClock.uptimeMillis();
		// Touch down at y 400, then move up to 0 in two steps and lift there.
		int[] ys = {400, 300, 0, 0};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
		}
	}

	private static ListView orders(Activity list, int fragment) {
		return ((PullToRefreshListView) list.findViewById(fragment).findViewById(R.id.lvOrder)).getRefreshableView();
	}

	private static Orders order(ListView list, int position) {
		// Adapter positions include the header, so position 1 is the first bill.
		return (Orders) list.getItemAtPosition(position);
	}

	private static HttpClient client() {
		// A client built on the application, for server calls that are not tied to a screen.
		return new HttpClient(RuntimeEnvironment.getApplication());
	}

	private JSONObject useVoucher(int order, int voucher) throws Exception {
		// Uses a voucher for user 1 against a bill and returns the server's whole answer,
		// including any exception message.
		return new JSONObject(call(cb -> NetworkFunction.useVoucher(client(), 1, "123456", order, voucher, cb)));
	}

	private JSONObject detail(int id) throws Exception {
		// The first row of the server's data array for the bill with that id.
		return new JSONObject(call(cb -> NetworkFunction.getOrderDetail(client(), id, cb))).getJSONArray("data").getJSONObject(0);
	}

	private double balance(int user, String pwd) throws Exception {
		// The user's balance as the server reports it, read from the first account row.
		return new JSONObject(call(cb -> NetworkFunction.getMyAccounts(client(), user, pwd, cb))).getJSONArray("data").getJSONObject(0).getDouble("balance");
	}
}
