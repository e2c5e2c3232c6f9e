/*
 * Covers the wallet. The balance is loaded from the server, the details screen lists items newest
 * first in pages of 20, and pulls at the bottom and top load the next page and refresh back to the
 * first. A recharge checks its amount, opens Ping++'s PaymentActivity with a WeChat charge, and,
 * when that activity answers with no payment, shows a failure toast and leaves the balance as it
 * was. wallet() is the shared start: it signs in, opens the wallet from the main screen and waits
 * for the balance to load. drag() fakes the finger gestures the list needs.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.MyWalletActivity;
import com.ralvano.customer.activity.MyWalletRecharge;
import com.ralvano.customer.activity.WalletDetailedActivity;
import com.ralvano.customer.activity.WebViewActivity;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The wallet's balance, its details page by page, and a recharge by card (never paid). */
public class WalletTest extends AppTest {

	/**
	 * Until the server answers, the balance reads "0.0", so a different text means it has loaded.
	 */
	private MyWalletActivity wallet() {
		signedIn(1, "张三", "13800000001", "123456");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tvBalance);
		MyWalletActivity wallet = next(main);
		waitFor(() -> !text(wallet, R.id.balance).equals("0.0"));
		return wallet;
	}

	/**
	 * cell asks the adapter for a fresh row (convertView null) and reads one of its TextViews,
	 * whether or not the row is on screen.
	 */
	private static String cell(ListView list, int row, int id) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * drag sends one DOWN, ten evenly spaced MOVEs and one UP at x = 100, all with the same event
	 * time. With integer division, a drag from 400 to 20 moves through 362, 324 and so on to 20.
	 * The events go straight to the PullToRefreshListView, so it can take them as a pull.
	 */
	private void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void balanceIsTheSumOfItemsListedNewestFirstInPages() {
		MyWalletActivity wallet = wallet();
		// 498.7 is the balance the server gives, which equals the sum of the listed items.
		assertEquals("498.7", text(wallet, R.id.balance));
		click(wallet, R.id.tvOther);
		WalletDetailedActivity details = next(wallet);
		PullToRefreshListView pull = details.findViewById(R.id.lvDetails);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getCount() == 21); // the refresh header and the first 20 of 22 items
		assertEquals("消费", cell(list, 1, R.id.typeName));
		assertEquals("-5.00元", cell(list, 1, R.id.changeSum));
		assertEquals("停车缴费 P100003", cell(list, 1, R.id.status));
		assertEquals("赠送", cell(list, 2, R.id.typeName));
		assertEquals("+20.00元", cell(list, 2, R.id.changeSum));

		// Jumping to the last item and idling lets the list lay out at its end, where an upward
		// drag loads the next page.
		list.setSelection(list.getCount() - 1);
		idle(100);
		drag(pull, 400, 20);
		// Twenty-three is the header plus all 22 items. The last two come from the second page, at
		// positions 21 and 22.
		waitFor(() -> list.getCount() == 23);
		assertEquals("+80.00元", cell(list, 22, R.id.changeSum));
		assertEquals("停车缴费 P090001", cell(list, 21, R.id.status));

		// Scrolling back to the top comes first, since a downward pull refreshes only at the
		// list's top.
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight());
			idle(20);
		}
		drag(pull, 20, 400);
		// A refresh reloads the first page alone, so the count falls back to 21 and the newest
		// item is at position 1 again.
		waitFor(() -> list.getCount() == 21);
		assertEquals("停车缴费 P100003", cell(list, 1, R.id.status));
	}

	@Test
	public void rechargeByCardIsAnsweredUnpaidAndTheBalanceStays() throws Exception {
		MyWalletActivity wallet = wallet();
		click(wallet, R.id.btn_recharge);
		MyWalletRecharge recharge = next(wallet);

		// The agreement is a ClickableSpan inside tvAgreement. Calling the first span's onClick
		// acts like a tap on that link.
		TextView terms = recharge.findViewById(R.id.tvAgreement);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		WebViewActivity page = next(recharge);
		assertEquals("充值协议", text(page, R.id.tvTitle));
		assertEquals("http://m.parking-app.example/useRule.html", shadowOf((WebView) page.findViewById(R.id.wv_url)).getLastLoadedUrl());

		// An empty amount is rejected with a toast before any request is made.
		setText(recharge, R.id.etInput, "");
		click(recharge, R.id.btnSubmit);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		// Five is below the 10-yuan minimum. radiosum0 stays checked, so the typed amount, not the
		// selected button, is what gets checked.
		setText(recharge, R.id.etInput, "5");
		assertTrue(((RadioButton) recharge.findViewById(R.id.radiosum0)).isChecked());
		click(recharge, R.id.btnSubmit);
		assertEquals("最小充值金额10元", ShadowToast.getTextOfLatestToast());
		// Choosing radiosum2 writes 300 into both the input and tvImg.
		click(recharge, R.id.radiosum2);
		assertEquals("300", text(recharge, R.id.etInput));
		assertEquals("300", text(recharge, R.id.tvImg));

		click(recharge, R.id.btnSubmit);
		waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		Intent pay = shadowOf(recharge).getNextStartedActivity();
		// The started intent resolves to an activity alias whose target is PaymentActivity.
		assertEquals(PaymentActivity.class.getName(), recharge.getPackageManager().resolveActivity(pay, 0).activityInfo.targetActivity);
		JSONObject charge = new JSONObject(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		// Ping++ amounts are in fen, so 300 yuan is sent as 300 × 100 = 30000.
		assertEquals(30000, charge.getInt("amount"));
		assertEquals("wx", charge.getString("channel"));
		// PaymentActivity is launched with the charge intent and its result is passed to the
		// recharge screen. That result is read as unpaid, so a failure toast is shown and the
		// screen stays open.
		returnResult(launch(PaymentActivity.class, pay), recharge);
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		assertFalse(recharge.isFinishing());

		// A freshly opened wallet still shows 498.7, so the failed recharge added nothing.
		MyWalletActivity again = launch(MyWalletActivity.class);
		waitFor(() -> !text(again, R.id.balance).equals("0.0"));
		assertEquals("498.7", text(again, R.id.balance));
	}
}
