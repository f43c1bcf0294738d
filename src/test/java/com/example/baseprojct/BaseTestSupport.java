package com.example.baseprojct;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the base library's tests: they need no stand-in server, so they keep off its port. Touches
 * go to the window as a finger gives them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTestSupport {

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down in the middle of the view, moved by (dx, dy) per step, then lifted. */
	protected static void drag(View view, float dx, float dy, int steps) {
		idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * steps + 20, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps, 0));
		// A list performs the click after the pressed state has shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A tap: down and up in place. */
	protected static void touch(View view) {
		drag(view, 0, 0, 0);
	}

	/** The host drawing the window frame by frame: scrolling views advance as they are drawn. */
	protected static void frames(View view, int millis) {
		View root = view.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int time = 0; time < millis; time += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}
}
