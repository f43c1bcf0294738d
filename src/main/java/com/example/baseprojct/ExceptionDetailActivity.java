/*
 * Shows the text passed under the "data" extra, as built by ExceptionActivity, in a TextView and
 * also logs it under the tag "exception".
 */
package com.example.baseprojct;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.UtilLog;
import com.example.baseproject.R;

public class ExceptionDetailActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_exception_detail);

	}

	@Override
	public void findViews() {
		TextView textView = (TextView) this.findViewById(R.id.text);
		Intent intent = this.getIntent();
		String data = intent.getStringExtra("data");
		textView.setText(data);
		UtilLog.log("exception", data);
		super.findViews();
	}
}
