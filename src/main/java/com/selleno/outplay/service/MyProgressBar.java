/*
 * A ProgressBar that paints its progress as a whole percentage in white text centred over the bar;
 * setProgress refreshes the text and onDraw measures and draws it.
 */
package com.selleno.outplay.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
	private String mStrText = "0%";
	private Paint mPaint;
	private Rect mRect;

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mPaint.setColor(0xFFFFFFFF);
		mRect = new Rect();
	}

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.getTextBounds(mStrText, 0, mStrText.length(), mRect);
		// Subtracting the bounds' centre rather than half the text width accounts for the glyph
		// offset from the baseline, so the text box lands at the view's centre.
		int x = getWidth() / 2 - mRect.centerX();
		int y = getHeight() / 2 - mRect.centerY();
		canvas.drawText(mStrText, x, y, mPaint);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		// Integer division truncates: progress 37 with max 200 gives 3700/200 = 18, so "18%"; the
		// text is set before passing progress to the base class.
		mStrText = String.valueOf((progress * 100) / getMax()) + "%";
		super.setProgress(progress);
	}
	
}
