/*
 * A swipe-left row holder for Dynamics whose binding methods do nothing and whose layout id is 0,
 * so it finds no views and shows no data.
 */
package com.selleno.outplay.adapter;

import android.view.View;

import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.selleno.outplay.model.Dynamics;

public class ItemDdynamics extends AbstractItemScrollLeft<Dynamics> {

	@Override
	public void findView(View view) {

	}

	@Override
	public void setData(Dynamics t, int position) {

	}

	@Override
	public int getLayoutId() {
		return 0;
	}

}
