/*
 * Base activity for screens that sit in a fling container: after the base views are found it binds
 * the view with id fling, and setListener, which relies on findViews having set mFling, makes a
 * finished fling in either direction call finishNoAnim.
 */
package com.selleno.outplay;

import android.os.Bundle;
import android.view.Window;

import com.example.baseprojct.widget.LinearlayoutFling;

public class AbstractFlingActivity extends AbstractOutPlayActivity {
	protected LinearlayoutFling mFling;

	@Override
	protected void onCreate(Bundle saveInstanceState, int loayout) {
		// Window features must be requested before any content view is set, so this runs ahead of
		// the super call that receives the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveInstanceState, loayout);
	}

	@Override
	public void findViews() {
		super.findViews();
		mFling = (LinearlayoutFling) findViewById(R.id.fling);
	}

	@Override
	public void setListener() {
		super.setListener();
		mFling.setFlingListener(new LinearlayoutFling.OnFlingFinishListener() {
			@Override
			public void scrollIng(int distance) {
			}
			@Override
			public void scrollFinish(boolean left) {
				finishNoAnim();
			}
		});
	}
}
