/*
 * Tests the month-card screens against the server's seeded cards for two users: the list and a
 * card's detail, the early-renewal prompt, renewal paid from the balance, a top-up through the
 * payment screen, and an expired card with too small a balance. cards() signs in and opens the
 * list through the drawer. row() binds card rows straight from the adapter, whose position 0 is
 * not a card. dialog() waits for the on-screen dialog, and renewedTo gives the end date that
 * renewing card 1 should produce. The tests call sleep() between confirm clicks because the renew
 * screen ignores a second click that comes too soon.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.MonthCardDetailActivity;
import com.ralvano.customer.activity.MonthCardRenewActivity;
import com.ralvano.customer.activity.MyMonthCardActivity;
import com.ralvano.customer.activity.MyWalletActivity;
import com.ralvano.customer.activity.WebViewActivity;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The driver's month cards, a card's detail, renewal from the balance or after a top-up, and its prompts. */
public class MonthCardTest extends AppTest {

	private MyMonthCardActivity cards(int id, String name, String phone, String password) {
		signedIn(id, name, phone, password);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.ivDrawer);
		click(main, R.id.item_month_card);
		MyMonthCardActivity cards = next(main);
		// The count includes a non-card entry at position 0, so a count above 1 means at least one
		// card has loaded.
		waitFor(() -> list(cards).getCount() > 1);
		return cards;
	}

	private static ListView list(Activity cards) {
		return ((PullToRefreshListView) cards.findViewById(R.id.lvMonthCard)).getRefreshableView();
	}

	/** Card n's row (n from 0), as the list binds it. */
	private static View row(Activity cards, int n) {
		ListView list = list(cards);
		// Adding 1 skips position 0 of the adapter, so n = 0 is the first card.
		return list.getAdapter().getView(n + 1, null, list);
	}

	private static String cell(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A view of the dialog on screen, once one holding it shows. */
	private View dialog(int id) {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog may be an earlier one, may not be showing yet, or may lack the
			// view, so all three are checked.
			return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
		});
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private MonthCardRenewActivity renew(MyMonthCardActivity cards, int n) {
		row(cards, n).findViewById(R.id.tvMonthCardRenew).performClick();
		MonthCardRenewActivity renew = next(cards);
		// The balance label is filled once the account has loaded. Until then the pay-type state
		// is not settled.
		waitFor(() -> text(renew, R.id.rbPayTypeYuE).contains("余额："));
		return renew;
	}

	/** The validity the list shows once card 1 (to +3 days) is renewed for the given months. */
	private static String renewedTo(int months) {
		LocalDate from = LocalDate.now().plusDays(4);
		// Card 1 runs until three days from today, so a renewal starts the day after. For example,
		// if the new period starts on 10 March, one month ends on 9 April and twelve months end on
		// 9 March of the next year.
		return "至" + from.plusMonths(months).minusDays(1);
	}

	@Test
	public void cardsWithSpacesDetailTipsAndTooEarlyPrompt() {
		MyMonthCardActivity cards = cards(1, "张三", "13800000001", "123456");
		assertEquals(3, list(cards).getCount());
		// The second card's lot name is filled in after the list itself, so it is awaited.
		waitFor(() -> cell(row(cards, 1), R.id.tvMonthCardName).equals("循礼门路边停车"));
		assertEquals("停车场", cell(row(cards, 0), R.id.tvMonthCardType));
		assertEquals("江汉路步行街停车场", cell(row(cards, 0), R.id.tvMonthCardName));
		assertEquals("鄂A12345", cell(row(cards, 0), R.id.tvMonthCardCarNumber));
		assertEquals("路边", cell(row(cards, 1), R.id.tvMonthCardType));

		click(cards, R.id.tvOther);
		WebViewActivity tips = next(cards);
		assertEquals("月卡办理须知", text(tips, R.id.tvTitle));
		assertEquals("http://m.parking-app.example/cardTips.html", shadowOf((WebView) tips.findViewById(R.id.wv_url)).getLastLoadedUrl());

		// Position 2 is the second card, because of the entry at position 0.
		list(cards).performItemClick(row(cards, 1), 2, 2);
		MonthCardDetailActivity detail = next(cards);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutRoadside).getVisibility());
		assertEquals("R001,S002", text(detail, R.id.tvRoadsideSpaces));
		assertEquals("鄂AD12345", text(detail, R.id.tvLicense));
		// The second card runs until 50 days from today, well outside the 7-day window for
		// renewing.
		assertTrue(text(detail, R.id.tvTimeAvailable).endsWith("至" + LocalDate.now().plusDays(50)));

		row(cards, 1).findViewById(R.id.tvMonthCardRenew).performClick();
		// The early card gets a prompt with no give-up button. Dismissing it starts no screen.
		assertEquals("早于到期前7天续费", ((TextView) dialog(R.id.tvPromptTitle)).getText().toString());
		assertEquals(View.GONE, dialog(R.id.btnGiveUp).getVisibility());
		dialog(R.id.btnKnow).performClick();
		assertNull(shadowOf(cards).peekNextStartedActivity());
	}

	@Test
	public void renewForMonthsFromTheBalance() {
		MyMonthCardActivity cards = cards(1, "张三", "13800000001", "123456");
		MonthCardRenewActivity renew = renew(cards, 0);
		RadioButton balance = renew.findViewById(R.id.rbPayTypeYuE);
		assertEquals("300.00元/月", text(renew, R.id.tvUnitPrice));
		assertTrue(balance.isEnabled());
		click(renew, R.id.ivNumberAdd);
		assertEquals("600.00", text(renew, R.id.tvTotal));
		// Going back to one month gives 300.00 again, and the balance option is enabled once more.
		assertFalse(balance.isEnabled()); // 600 > 498.70
		click(renew, R.id.ivNumberReduce);
		assertEquals("300.00", text(renew, R.id.tvTotal));
		assertTrue(balance.isEnabled());
		click(renew, R.id.tvConfirm);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		balance.setChecked(true);
		// The wait lets the guard that blocked the earlier confirm pass, so this click is not
		// ignored.
		sleep();
		click(renew, R.id.tvConfirm);
		assertEquals("鄂A12345", ((TextView) dialog(R.id.tvCarNumber)).getText().toString());
		assertTrue(((TextView) dialog(R.id.tvTime)).getText().toString().endsWith(renewedTo(1)));
		dialog(R.id.btnKnow).performClick();
		assertTrue(renew.isFinishing());
		// The result sent back makes the list reload, and the awaited row shows the new end date.
		returnResult(renew, cards);
		waitFor(() -> cell(row(cards, 0), R.id.tvTimeValidity).endsWith(renewedTo(1)));

		MyWalletActivity wallet = launch(MyWalletActivity.class);
		// The balance drops from 498.70 to 198.70 after the 300.00 renewal, and the wallet shows
		// it as 198.7.
		waitFor(() -> text(wallet, R.id.balance).equals("198.7"));
	}

	@Test
	public void aYearTheBalanceCannotCoverGoesByTopUp() throws Exception {
		MyMonthCardActivity cards = cards(1, "张三", "13800000001", "123456");
		MonthCardRenewActivity renew = renew(cards, 0);
		((RadioButton) renew.findViewById(R.id.rbPayTypeYuE)).setChecked(true);
		// A year costs 3000.00 and hides the month counter. The balance of 498.70 cannot cover it,
		// so the option is disabled and WeChat becomes checked instead.
		click(renew, R.id.rbTypeYear);
		assertEquals("3000.00元/年", text(renew, R.id.tvUnitPrice));
		assertEquals("3000.00", text(renew, R.id.tvTotal));
		assertEquals(View.GONE, renew.findViewById(R.id.layoutNumber).getVisibility());
		assertFalse(renew.findViewById(R.id.rbPayTypeYuE).isEnabled());
		assertTrue(((RadioButton) renew.findViewById(R.id.rbPayTypeWechat)).isChecked());

		// the payment stand-in answers unpaid: nothing is renewed
		click(renew, R.id.tvConfirm);
		waitFor(() -> shadowOf(renew).peekNextStartedActivity() != null);
		Intent pay = shadowOf(renew).getNextStartedActivity();
		// The payment screen is really launched with the charge intent, and the result it returns
		// is delivered back, giving the failure toast. The renew screen stays open.
		returnResult(launch(PaymentActivity.class, pay), renew);
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		assertFalse(renew.isFinishing());

		// a paid top-up (made so by the test) renews the card for a year from the balance
		sleep();
		click(renew, R.id.tvConfirm);
		waitFor(() -> shadowOf(renew).peekNextStartedActivity() != null);
		pay = shadowOf(renew).getNextStartedActivity();
		JSONObject charge = new JSONObject(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		// The charge amount is the 3000.00 total in hundredths, 300000.
		assertEquals(300000, charge.getInt("amount"));
		// The server marks the charge's order as paid before the success result is delivered, so
		// the renewal that follows can be paid from the topped-up balance.
		server.Wallet.paid(charge.getString("order_no"));
		shadowOf(renew).receiveResult(shadowOf(renew).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("pay_result", "success"));
		assertTrue(((TextView) dialog(R.id.tvTime)).getText().toString().endsWith(renewedTo(12)));
		dialog(R.id.btnKnow).performClick();
		returnResult(renew, cards);
		waitFor(() -> cell(row(cards, 0), R.id.tvTimeValidity).endsWith(renewedTo(12)));
	}

	@Test
	public void expiredCardAsksTheRemainingCountAndAShortBalanceIsRefused() throws Exception {
		MyMonthCardActivity cards = cards(2, "李四", "13800000002", "654321");
		// The second user's first card has already expired, so renewing asks for confirmation
		// first.
		assertEquals("已过期", cell(row(cards, 0), R.id.tvTimeLong));
		row(cards, 0).findViewById(R.id.tvMonthCardRenew).performClick();
		assertEquals("提示", ((TextView) dialog(R.id.tvPromptTitle)).getText().toString());
		assertEquals("进入续费", ((TextView) dialog(R.id.btnKnow)).getText().toString());
		dialog(R.id.btnKnow).performClick();
		MonthCardRenewActivity renew = next(cards);
		// A balance of 20.00 is too little even for one month, so the option is disabled.
		waitFor(() -> text(renew, R.id.rbPayTypeYuE).contains("余额：20.00"));
		assertFalse(renew.findViewById(R.id.rbPayTypeYuE).isEnabled());

		HttpClient http = new HttpClient(renew);
		// The same order is then placed through the API directly. Paying it is refused for lack of
		// balance, the balance stays at 20.0, and the card still ends three days ago at 23:59:59.
		String order = call(cb -> NetworkFunction.addGoodsOrders(http, 2, "654321", 3, 2, 1, cb));
		int id = new JSONObject(order).getJSONArray("data").getJSONObject(0).getInt("id");
		assertTrue(call(cb -> NetworkFunction.payGoodsOrders(http, 2, "654321", id, cb)).contains("余额不足"));
		assertTrue(call(cb -> NetworkFunction.getMyAccounts(http, 2, "654321", cb)).contains("\"balance\":20.0"));
		assertTrue(call(cb -> NetworkFunction.getParkingCards(http, 2, "654321", cb)).contains(LocalDate.now().minusDays(3) + " 23:59:59"));
	}

	/** Lets the renew button's double-click guard (500 ms of wall time) pass. */
	private static void sleep() {
		try {
			// 600 ms clears the 500 ms guard with 100 ms to spare.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
