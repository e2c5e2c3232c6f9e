/*
 * Checks the driver's parking vouchers in two lists. Opened from the wallet, the list shows every
 * usable voucher and links to the rules page. Opened from an unpaid bill, it shows only the
 * vouchers valid at that bill's lot and returns the picked one's id and value to the bill, whose
 * price and payment are then checked. The lists are PullToRefreshListViews whose inner ListView
 * holds a refresh header at position 0, so the counts include it and the rows begin at position 1.
 * assertRow builds each row through the adapter, so what is checked is the adapter's output, not
 * what happens to be on screen.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.customer.activity.GetCouponsActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.MyOrderDetailsActivity;
import com.ralvano.customer.activity.MyOrderListActivity;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

/** The driver's vouchers, picking one for a bill, the rules page, the coupon picture. */
public class VouchersTest extends AppTest {

	@Test
	public void myVouchersFromTheWallet() {
		// The sign-in comes before any launch, so the screens start with the driver already known.
		signedIn(1, "张三", "13800000001", "123456");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.tvBalance);
		Activity wallet = next(main);
		click(wallet, R.id.layoutVoucher);
		Activity vouchers = next(wallet);
		ListView list = vouchers(vouchers);
		// A count above 1 means rows have arrived beside the header.
		waitFor(() -> list.getCount() > 1);
		assertEquals("我的停车券", text(vouchers, R.id.tvTitle));
		// usable ones only: not the used 5 yuan one nor the expired 8 yuan one
		assertEquals(4, list.getCount());
		assertRow(list, 1, "通用券", "5元停车券", "5");
		// The free-use card has no amount, so its tvCiKa mark is VISIBLE, and assertRow skips the
		// money check when money is null.
		assertRow(list, 2, "限江汉路步行街停车场可用", "免费停车次卡", null);
		assertRow(list, 3, "限武汉市可用", "10元停车券", "10");

		click(vouchers, R.id.tvOther);
		// The rules link hands TITLE and URL extras to the page it starts.
		Intent rules = shadowOf(vouchers).getNextStartedActivity();
		assertEquals("停车券使用规则", rules.getStringExtra("TITLE"));
		assertEquals("http://m.parking-app.example/couponsRule.html", rules.getStringExtra("URL"));
	}

	@Test
	public void voucherPickedForABill() {
		signedIn(1, "张三", "13800000001", "123456");
		MyOrderListActivity bills = launch(MyOrderListActivity.class);
		// The unpaid tab lives inside layoutFragmentUnPay, and its lvOrder is searched there,
		// since another tab may hold a view with the same id.
		ListView unpaid = ((PullToRefreshListView) bills.findViewById(R.id.layoutFragmentUnPay).findViewById(R.id.lvOrder)).getRefreshableView();
		waitFor(() -> unpaid.getCount() == 3);
		shadowOf(unpaid).clickFirstItemContainingText("新世界百货停车场");
		MyOrderDetailsActivity detail = next(bills);
		// The balance option becomes enabled once the bill's details have loaded, and only then is
		// the pay text final.
		waitFor(() -> detail.findViewById(R.id.rbPayTypeYuE).isEnabled());
		// A 10-yuan bill at the lot's 90 percent rate gives 10 × 0.9 = 9.00.
		assertEquals("确认支付9.00元（9.0折优惠）", text(detail, R.id.btnPay));

		click(detail, R.id.tvTicket);
		Activity picker = next(detail);
		ListView list = vouchers(picker);
		waitFor(() -> list.getCount() > 1);
		assertEquals("选择停车券", text(picker, R.id.tvTitle));
		// the free-use card holds only at another lot
		assertEquals(3, list.getCount());
		assertRow(list, 1, "通用券", "5元停车券", "5");
		assertRow(list, 2, "限武汉市可用", "10元停车券", "10");
		// Position 1 is the first row after the header, the 5-yuan general voucher, so the result
		// carries id 1 and price 5.0.
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("voucherId", 0));
		assertEquals(5.0, shadowOf(picker).getResultIntent().getDoubleExtra("voucherPrice", 0), 0);
		// The picker's result is handed back to the bill screen as an activity result, and the
		// screen updates its voucher line and pay button from it.
		returnResult(picker, detail);
		assertEquals("-5.00元", text(detail, R.id.tvTicket));
		// (10 - 5) × 0.9 = 4.50. The voucher comes off first and the discount applies to the rest.
		assertEquals("确认支付4.50元（9.0折优惠）", text(detail, R.id.btnPay));

		// the voucher takes 5 yuan off, the balance pays the rest at the lot's discount
		click(detail, R.id.btnPay);
		waitForToast("支付成功");
		waitFor(() -> text(detail, R.id.tvTitle).equals("账单详情"));
		assertEquals("-5.00元", text(detail, R.id.tvTicket));
		// The discount line is the 10 percent saved on the 5 yuan left: 5 × 0.1 = 0.50.
		assertEquals("-0.50元", text(detail, R.id.tvDiscountAmount));
		assertEquals("4.50元", text(detail, R.id.tvPaySum));
	}

	@Test
	public void couponPicture() {
		Intent intent = new Intent().putExtra("picUrl", "http://m.parking-app.example/images/coupon.png");
		GetCouponsActivity coupons = launch(GetCouponsActivity.class, intent);
		ImageView picture = coupons.findViewById(R.id.ivGetCouponsPic);
		// the server's picture is 240 x 160, the placeholder is not
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 240);
		click(coupons, R.id.ivGetCouponsClose);
		assertTrue(coupons.isFinishing());
	}

	private static ListView vouchers(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.lvVoucher)).getRefreshableView();
	}

	/**
	 * Passing null as convertView makes the adapter build a fresh row. A row without money must
	 * show tvCiKa, and a row with money must hide it and show the amount in tvMoney.
	 */
	private static void assertRow(ListView list, int position, String where, String name, String money) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(where, ((TextView) row.findViewById(R.id.tvParkingLot)).getText().toString());
		assertEquals(name, ((TextView) row.findViewById(R.id.tvTimeLong)).getText().toString());
		assertEquals(money == null ? View.VISIBLE : View.GONE, row.findViewById(R.id.tvCiKa).getVisibility());
		if (money != null) {
			assertEquals(money, ((TextView) row.findViewById(R.id.tvMoney)).getText().toString());
		}
	}
}
