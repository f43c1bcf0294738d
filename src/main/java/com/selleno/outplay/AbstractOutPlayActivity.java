/*
 * Base screen with a header: after the parent's views are found it takes the title text view, and
 * a click on the back image finishes the screen once the parent has handled the click.
 */
package com.selleno.outplay;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractActivity;

/**
 * 带有头部（head_only_back）的页面：标题，返回关闭页面
 */
public abstract class AbstractOutPlayActivity extends AbstractActivity {
	protected TextView mTxtHeadTitle;

	@Override
	public void findViews() {
		super.findViews();
		mTxtHeadTitle = (TextView) findViewById(R.id.head_txt_title);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.head_img_back) {
			finish();
		}
	}
}
