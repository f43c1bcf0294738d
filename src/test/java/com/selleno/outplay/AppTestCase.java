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

import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.HttpKitByte;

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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
