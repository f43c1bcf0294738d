package com.selleno.outplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.example.baseprojct.BaseTestSupport;
import com.example.baseprojct.model.RequestModel;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.HttpKitByte;
import com.example.baseprojct.util.UtilSystem;
import com.example.baseprojct.util.UtilSelfJson;
import com.selleno.outplay.model.UserDetail;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server per test, and the host's part of running the app
 * (the main looper, while the app's threads talk to the server).
 */
public abstract class AppTestCase extends BaseTestSupport {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		HttpKit.PHPSESSID = null;
		HttpKitByte.PHPSESSID = null;
		Common.setUser(null);
	}

	/** Screens a test opened with {@link #start}: closed after it, as the system would. */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void stopServer() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		StubServer.stop();
		// a request still under way fails now; its message runs here, not in the next test
		settle(300);
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Logs in as the app does for a pushed chat (Common.userLogin, then the profile), for tests whose
	 * job starts logged in.
	 */
	protected static UserDetail loginAs(String account, String password) throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Common.userName = account;
		Common.userPass = saved(password);
		Common.first = context.getString(R.string.http_login_first);
		Common.second = context.getString(R.string.http_login_second);
		assertTrue("login of " + account, Common.userLogin());
		HttpKit kit = HttpKit.post(context.getString(R.string.api_urls) + context.getString(R.string.http_user_data))
				.selfRequest();
		kit.mBlnIsUseCookie = true;
		RequestModel model = UtilSelfJson.getModel(kit.requestService(), RequestModel.class);
		UserDetail user = UtilSelfJson.getModel(model.data, UserDetail.class);
		Common.setUser(user);
		return user;
	}

	/** What the app keeps of a password: its MD5 digest, never the password itself. */
	protected static String saved(String password) {
		return UtilSystem.MD5(password).toUpperCase(Locale.ENGLISH);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper for a while, letting the app's threads finish what they started. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** A tap on a list row: the list reports the click after the pressed state's delay. */
	protected static void tap(View view) {
		touch(view);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
	}

	/** A finger dragged from a point of the view (fractions of its size) by (dx, dy) in 15 moves. */
	protected static void drag(View view, float fromX, float fromY, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() * fromX, y = at[1] + view.getHeight() * fromY;
		View root = view.getRootView();
		long time = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 15; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 15,
					y + dy * i / 15, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		frames(view, 600);
	}
}
