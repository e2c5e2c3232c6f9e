package com.ralvano.customer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralvano.customer.preferences.ParkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app under Robolectric against the server of stubs/server, reached through the JVM proxy
 * setting as the app's own host names are.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startServer() {
		int port = server.Main.start(0);
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(port));
		server.Main.reset();
	}

	@After
	public void closeScreens() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			try {
				screens.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already gone
			}
		}
	}

	/** Opens a screen as Android would. */
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, null);
	}

	/** Opens the screen that the given one has just started. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
		try {
			return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	protected void returnResult(Activity from, Activity to) {
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Lets the main thread run (clock included) until the condition holds, for at most 15 s. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Sends one request of the app's NetworkFunction; returns the server's answer, or the failure message. */
	protected String call(Consumer<RequestCallBack<String>> request) {
		String[] answer = new String[1];
		request.accept(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				answer[0] = info.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				answer[0] = msg;
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** The preferences the app keeps after a sign-in (as LoginActivity stores them). */
	protected static void signedIn(int id, String name, String phone, String password) {
		Context context = RuntimeEnvironment.getApplication();
		ParkPreferences.loadSettings(context);
		ParkPreferences.USER_ID = id;
		ParkPreferences.USER_NAME = name;
		ParkPreferences.USER_PHONE = phone;
		ParkPreferences.USER_PASSWORD = password;
		ParkPreferences.IS_LOGIN = true;
		ParkPreferences.saveSettings(context);
	}
}
