package com.selleno.outplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.example.baseprojct.model.RequestModel;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.HttpKitByte;
import com.example.baseprojct.util.UtilSelfJson;
import com.selleno.outplay.model.UserDetail;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server per test, and the host's part of running the app
 * (the main looper, while the app's threads talk to the server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		HttpKit.PHPSESSID = null;
		HttpKitByte.PHPSESSID = null;
		Common.setUser(null);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/**
	 * Logs in as the app does for a pushed chat (Common.userLogin, then the profile), for tests whose
	 * job starts logged in.
	 */
	protected static UserDetail loginAs(String account, String password) throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Common.userName = account;
		Common.userPass = password;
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

	/** A real touch (down, then up) in the middle of the view, as a finger gives it. */
	protected static void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		// A list performs its row click a moment after the touch ends.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
	}
}
