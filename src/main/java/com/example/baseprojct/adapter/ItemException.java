/*
 * List row holder for exception records: findView locates the title and time TextViews in
 * item_exception, and setData fills them from the model's getTitle and getTime for each bound row.
 */
package com.example.baseprojct.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.model.ExceptionModel;
import com.example.baseproject.R;

public class ItemException extends AbstractItem<ExceptionModel> {
	private TextView mTxtTitle;
	private TextView mTxtTime;

	@Override
	public void findView(View view) {
		mTxtTitle = (TextView) view.findViewById(R.id.common_txt_title);
		mTxtTime = (TextView) view.findViewById(R.id.common_txt_time);

	}

	@Override
	public void setData(ExceptionModel t, int index) {
		mTxtTime.setText(t.getTime());
		mTxtTitle.setText(t.getTitle());
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_exception;
	}

}
