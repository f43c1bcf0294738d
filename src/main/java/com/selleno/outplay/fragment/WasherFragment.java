/*
 * Laundry tab of the dorm section. The layout is inflated through the base fragment. setListener
 * attaches this fragment to the two buttons, and onClick opens the booking screen or the order
 * list. mView must already hold the inflated layout when setListener runs.
 */
package com.selleno.outplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.baseprojct.interf.AbstractFragment;
import com.selleno.outplay.BedRoomWasherAddActivity;
import com.selleno.outplay.BedRoomWasherListActivity;
import com.selleno.outplay.R;

/**
 * 寝室的洗衣页：开始洗衣（预约），查看订单。
 * fragmentShow 第一次调用时还没有View，这里不在其中做事。
 */
public class WasherFragment extends AbstractFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_washer);
	}

	@Override
	public void setListener() {
		super.setListener();
		// fragment 布局里的 onClick 会交给 Activity，所以在代码里设置
		mView.findViewById(R.id.washer_btn_start_wash).setOnClickListener(this);
		mView.findViewById(R.id.washer_btn_see_clothes).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.washer_btn_start_wash:// 预约洗衣
			startActivity(BedRoomWasherAddActivity.class);
			break;
		case R.id.washer_btn_see_clothes:// 我的订单
			startActivity(BedRoomWasherListActivity.class);
			break;
		}
	}
}
