/*
 * Shows a grid of equipment entries fetched with a GET request and opens a web page for whichever
 * entry is tapped. initObject builds the backing list, the adapter, the result callback and the
 * request. findViews uses those objects, so initObject has to run first. findViews binds the grid,
 * passes the click listener to the adapter through setExcessiveObject, and fires the first load
 * through fragmentShow. A successful reply replaces the list contents in place and notifies the
 * adapter.
 */
package com.selleno.outplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.WebActivities;
import com.selleno.outplay.adapter.ItemEquipment;
import com.selleno.outplay.model.Equipment;
import com.selleno.outplay.util.UtilThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends AbstractFragment {
	/**
	 * Backing list shared with mAdapter; it is refilled in place rather than reassigned, so the
	 * adapter keeps seeing the same list.
	 */
	private List<Equipment> mList;
	private AdapterNoType<Equipment> mAdapter;
	private UtilThread.HttpResult mResult;
	private HttpKit mHttp;
	private GridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_friends_equipment);
	}

	@Override
	public void initObject() {
		super.initObject();
		mList = new ArrayList<Equipment>();
		mAdapter = new AdapterNoType<Equipment>(mList, mFragmentActivity,
				ItemEquipment.class);
		mResult = new UtilThread.HttpResult() {
			@Override
			public void success(JsonElement successResult, String msg) {
				try {
					Type type = new TypeToken<List<Equipment>>() {
					}.getType();
					List<Equipment> list = UtilSelfJson.getArrayModel(
							successResult, type);
					// When Common.isEmtity flags the parsed list, the grid keeps its previous
					// items instead of being cleared.
					if (!Common.isEmtity(list)) {
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String failsResult) {
			}

		};
		mHttp = HttpKit.get(getString(R.string.http_bedroom_equipment));
	}

	@Override
	public void findViews() {
		super.findViews();
		mGridView = (GridView) mView.findViewById(R.id.grid);
		mGridView.setAdapter(mAdapter);
		mAdapter.setExcessiveObject(mOnclickListener);
		fragmentShow();
	}

	@Override
	public void setListener() {
		super.setListener();
	}

	@Override
	public void fragmentShow() {
		// Each call sends a fresh request through UtilThread, and the result arrives in mResult.
		UtilThread.openThread(mHttp, mResult);
	}

	private View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ItemEquipment item = (ItemEquipment) arg0.getTag();
			// The page address is the img_url string resource followed by the tapped item's
			// mLabel.url. It is handed to WebActivities through Common.putValue before that
			// activity starts.
			StringBuilder builder = new StringBuilder(
					getString(R.string.img_url));
			builder.append(item.mLabel.url);
			Common.putValue(builder.toString());
			startActivity(WebActivities.class);
		}
	};
}
