/*
 * Lists another user's activities in a paged pull-to-refresh list and opens an activity's detail
 * on tap. The user id comes from the hosting BedroomFriendsPagerActivity, so the fragment must be
 * placed in that activity. ListViewPage calls the refresh and page callbacks, which post page,
 * limit, uid and a debug flag synchronously and parse the result through mType. A null user id
 * makes both callbacks return without touching the page model. Round-image settings are passed to
 * the adapter for its rows.
 */
package com.selleno.outplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.ActivitiesDetailActivity;
import com.selleno.outplay.BedroomFriendsPagerActivity;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.ItemActivities;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.table.ActivitiesNew;
import com.selleno.outplay.util.ListViewPage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class FriendsActivitesFragment extends AbstractFragment {

	private PullRefreshListView mListView;
	private Type mType;
	private List<ActivitiesNew> mListDada;
	private AdapterNoType<ActivitiesNew> mAdapter;
	private HttpKit mHttpList;
	/**
	 * Null when the host activity has no user id, in which case paging does nothing.
	 */
	private Integer mIntUserId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_friends_activities);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void initObject() {
		super.initObject();
		// Throws ClassCastException if the fragment is hosted by any other activity.
		BedroomFriendsPagerActivity pagerActivity = (BedroomFriendsPagerActivity)mFragmentActivity;
		mIntUserId = pagerActivity.mIntUserId;
		mListDada = new ArrayList<ActivitiesNew>();
		mAdapter = new AdapterNoType<ActivitiesNew>(mListDada, mFragmentActivity, ItemActivities.class);
		ImageViewParameter parameter = new ImageViewParameter();
		parameter.mIntRound = Common.ROUND_SIZE;
		parameter.mIntCachSelf = Common.CACH_TYPE_ROUND;
		// Round size and round cache type are handed to the adapter as the settings for its row
		// images.
		mAdapter.setExcessiveObject(parameter);
		mType = new TypeToken<List<ActivitiesNew>>() {}.getType();
		String urls = getString(R.string.api_urls);
		mHttpList = HttpKit.post(urls + getString(R.string.http_bedroom_activities_list)).selfRequest();
		mHttpList.mBlnIsUseCookie = true;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void findViews() {
		mListView = (PullRefreshListView) mView.findViewById(R.id.list);
		new ListViewPage<ActivitiesNew>(mListDada, mListView, mAdapter, new ListViewPage.OnPageChange<ActivitiesNew>() {
			
			@Override
			public void onRefresh(PageModel<ActivitiesNew> pageModel) {
				if (mIntUserId != null) {
					mHttpList.clear();
					mHttpList.putParmater("page", 1);
					mHttpList.putParmater("uid", mIntUserId);
					mHttpList.putParmater("limit", 20);
					mHttpList.putParmater("debug", 1);
					try {
						String strResult = mHttpList.requestService();
						pageModel.mListDada = UtilSelfJson.getArrayModelAuto(strResult, mType);
						if (Common.isEmtity(pageModel.mListDada)) {
							pageModel.maxCount = 0;
							pageModel.mStrException = "没有数据";
						} else {
							// A first page under 20 fixes maxCount at its size, for example 12; a
							// full page keeps paging open with Integer.MAX_VALUE.
							if (pageModel.mListDada.size() < 20) {
								pageModel.maxCount = pageModel.mListDada.size();
							} else {
								pageModel.maxCount = Integer.MAX_VALUE;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						pageModel.mStrException = e.getMessage();
					}
				}
			}
			
			@Override
			public void loadPage(PageModel<ActivitiesNew> pageModel, int pageIndex, int limit) {
				if (mIntUserId != null) {
					mHttpList.clear();
					mHttpList.putParmater("page", pageIndex);
					mHttpList.putParmater("limit", limit);
					mHttpList.putParmater("uid", mIntUserId);
					mHttpList.putParmater("debug", 1);
					try {
						String strResult = mHttpList.requestService();
						pageModel.mListDada = UtilSelfJson.getArrayModelAuto(strResult, mType);
						if (Common.isEmtity(pageModel.mListDada)) {
							pageModel.mStrException = "没有数据了";
							// Empty, short or failed pages set the list's item count to 0.
							mListView.setItemCount(0);
						} else {
							if (pageModel.mListDada.size() < limit) {
								mListView.setItemCount(0);
							}
						}
					} catch (Exception e) {
						pageModel.mStrException = e.getMessage();
						mListView.setItemCount(0);
					}
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean blnIsItem = (Boolean)parent.getTag();
				if (blnIsItem) {
					// Turns the list position into a data index by subtracting one, and the bounds
					// check drops taps outside the data, such as position 0, which gives -1.
					int intPosition = position - 1;
					if (intPosition >= 0 && intPosition < mListDada.size()) {
						ActivitiesNew activitiesNew = mListDada.get(intPosition);
						// The activity id is passed through Common, not as an Intent extra.
						Common.putValue(Integer.valueOf(activitiesNew.id));
						startActivity(ActivitiesDetailActivity.class);
					}
				}
			}
		});
	}
}
