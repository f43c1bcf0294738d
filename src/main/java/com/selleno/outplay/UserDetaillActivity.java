/*
 * Shows the user detail layout, with a fixed title set once the base views are found.
 */
package com.selleno.outplay;

import android.os.Bundle;

public class UserDetaillActivity extends AbstractOutPlayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_user_detail);
	}

	@Override
	public void findViews() {
		super.findViews();
		mTxtHeadTitle.setText("用户基本资料详情");
	}

}
