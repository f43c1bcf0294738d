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

	/** A finger put down in the middle of the view, moved by each (dx, dy) in turn, then lifted or cancelled (end). */
	protected static void finger(View view, int end, float... steps) {
		idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis(), time = down;
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < steps.length; i += 2) {
			x += steps[i];
			y += steps[i + 1];
			root.dispatchTouchEvent(MotionEvent.obtain(down, time += 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, time + 20, end, x, y, 0));
		idle();
	}

	/** A finger put down in the middle of the view, moved by (dx, dy) per step, then lifted. */
	protected static void drag(View view, float dx, float dy, int steps) {
		float[] moves = new float[2 * steps];
		for (int i = 0; i < moves.length; i += 2) {
			moves[i] = dx;
			moves[i + 1] = dy;
		}
		finger(view, MotionEvent.ACTION_UP, moves);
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
