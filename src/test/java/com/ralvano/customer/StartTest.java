/*
 * Checks the launcher flow. The first run moves from WelcomeActivity to a three-page guide whose
 * last page leads to the main screen. Later runs show the server's advert with a skip button and a
 * countdown, and when the countdown ends MainActivity starts with an empty advert address. The
 * second test shows that skip starts the main screen at once and stops the countdown, and that
 * tapping the advert leads through main to the advert's web page. The third shows that pressing
 * back before the advert arrives starts nothing. Each later test first launches once and takes the
 * guide's start, so that its next launches count as later runs.
 */
package com.ralvano.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvano.customer.activity.GuidePageActivity;
import com.ralvano.customer.activity.MainActivity;
import com.ralvano.customer.activity.WebViewActivity;
import com.ralvano.customer.activity.WelcomeActivity;
import com.yy.utils.YYBitmapDownloadUtils;

import org.junit.Test;

/** The launcher shows the guide on a first run, later the server's advert with its countdown. */
public class StartTest extends AppTest {

	/**
	 * The first launch of a fresh install goes to the guide, and WelcomeActivity finishes as it
	 * does so.
	 */
	@Test
	public void guideOnFirstRunThenAdvertWithCountdown() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		GuidePageActivity guide = next(welcome);
		assertTrue(welcome.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.img_advert);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the third page (index 2) and idling lets the pager settle, so the page's
		// button is laid out and can be found by its text.
		pager.setCurrentItem(2);
		idle(500);
		findText(pager, "立即体验").performClick();
		MainActivity main = next(guide);
		assertTrue(guide.isFinishing());
		// The wait covers the main screen's city label, which gets its value only after some
		// asynchronous work.
		waitFor(() -> "武汉".equals(text(main, R.id.tvCity)));

		// a later run: the type-1 advert, its countdown, then the main screen with no advert page
		WelcomeActivity again = launch(WelcomeActivity.class);
		// The countdown view becomes visible only once the advert has arrived, and the welcome
		// image is then hidden in its favour.
		waitFor(() -> again.findViewById(R.id.countdownView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.ivWelcome).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.tvJump).getVisibility());
		assertNotNull(((ImageView) again.findViewById(R.id.ivAdvert)).getDrawable());
		// the shown advert is found in the memory cache by its address
		assertNotNull(YYBitmapDownloadUtils.getInstance().getImgFromMemory("http://m.parking-app.example/images/splash_ad.png"));
		// While the countdown runs nothing has been started yet. The main screen follows only when
		// it ends.
		assertNull(shadowOf(again).peekNextStartedActivity());
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent toMain = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// An empty ADVERT_WEB_URL tells the main screen there is no advert page to open after a
		// countdown.
		assertEquals("", toMain.getStringExtra("ADVERT_WEB_URL"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void skipGoesOnAtOnceAndTappingTheAdvertOpensItsPage() {
		// The first launch's guide start is taken and dropped, so the launches below show the
		// advert.
		shadowOf(launch(WelcomeActivity.class)).getNextStartedActivity(); // the guide of the first run
		WelcomeActivity skipped = advertShown();
		click(skipped, R.id.tvJump);
		assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
		// Idling 3000 ms covers a countdown that kept running after skip. If it did, it would
		// start the main screen a second time.
		idle(3000);
		assertNull("the countdown went on after skip", shadowOf(skipped).getNextStartedActivity());

		WelcomeActivity tapped = advertShown();
		// A tap on the advert starts the main screen, which then opens the advert's page itself,
		// so the page is taken from main.
		click(tapped, R.id.ivAdvert);
		MainActivity main = next(tapped);
		WebViewActivity page = next(main);
		assertEquals("停车更轻松", text(page, R.id.tvTitle));
		assertEquals("http://m.parking-app.example/activity.html", shadowOf((WebView) page.findViewById(R.id.wv_url)).getLastLoadedUrl());
	}

	@Test
	public void backBeforeTheAdvertArrivesOpensNothing() throws Exception {
		shadowOf(launch(WelcomeActivity.class)).getNextStartedActivity(); // the guide of the first run
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		welcome.onBackPressed();
		assertTrue(welcome.isFinishing());
		// 150 rounds, each of idle(50) and a real 20 ms sleep, give background loading time to
		// finish and to try to start a screen after back.
		for (int i = 0; i < 150; i++) {
			idle(50);
			Thread.sleep(20);
		}
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	/**
	 * advertShown launches a later run and returns once the skip button is visible, which happens
	 * only after the advert is shown.
	 */
	private WelcomeActivity advertShown() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitFor(() -> welcome.findViewById(R.id.tvJump).getVisibility() == View.VISIBLE);
		return welcome;
	}

	/**
	 * findText is a depth-first search that returns the first TextView whose text equals the given
	 * text, or null if there is none. contentEquals also matches styled text such as Spanned.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
