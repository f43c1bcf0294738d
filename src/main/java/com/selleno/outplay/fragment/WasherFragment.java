package com.selleno.outplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.baseprojct.interf.AbstractFragment;
import com.selleno.outplay.R;

/**
 * 寝室的洗衣页
 */
public class WasherFragment extends AbstractFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_washer);
	}
}
