/*
 * Lists bedroom dynamics in a pull-to-refresh list that pages through a cookie-carrying POST
 * endpoint, and sends taps to different screens by each entry's type. ListViewPage drives the two
 * paging callbacks, which run the request synchronously, parse the JSON through mType and set the
 * page model's count or error text. Each row's delete control posts that entry's id in the
 * background. The host's logout event empties the list, and login starts a fresh refresh.
 */
package com.selleno.outplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.MyCallBackType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.ActivitiesDetailActivity;
import com.selleno.outplay.BedRoomWasherDetailActivity;
import com.selleno.outplay.Common;
import com.selleno.outplay.MainActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.AdapterDynamics;
import com.selleno.outplay.model.Dynamics;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.service.ProgressService;
import com.selleno.outplay.util.ListViewPage;
import com.selleno.outplay.util.UtilThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DynamicsFragment extends AbstractFragment implements MyCallBackType<Object>{

	private PullRefreshListView mPullRefresh;
	/**
	 * Shared by the adapter and ListViewPage, so both work on the same rows.
	 */
	private List<Dynamics> mListDynamics;
	private AdapterDynamics mAdapter;
	private HttpKit mHttpList;
	private HttpKit mHttpKitDelete;
	private Type mType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_dynamics);
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void initObject() {
		super.initObject();
		mListDynamics = new ArrayList<Dynamics>();
		mAdapter = new AdapterDynamics(mListDynamics, mFragmentActivity,mOnclickListener);
		// Captures List<Dynamics> as a runtime type for the JSON parser, which erasure would
		// otherwise lose.
		mType = new TypeToken<List<Dynamics>>() {}.getType();
		String urls = getString(R.string.api_urls);
		mHttpList = HttpKit.post(urls + getString(R.string.http_bedroom_dynamics_list)).selfRequest();
		mHttpKitDelete = HttpKit.post(urls + getString(R.string.http_bedroom_dynamics_delete)).selfRequest();
		mHttpKitDelete.mBlnIsUseCookie = true;
		mHttpList.mBlnIsUseCookie = true;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void findViews() {
		super.findViews();
		mPullRefresh = (PullRefreshListView) mView.findViewById(R.id.list);
		new ListViewPage<Dynamics>(mListDynamics, mPullRefresh, mAdapter, new ListViewPage.OnPageChange<Dynamics>() {
			@Override
			public void onRefresh(PageModel<Dynamics> pageModel) {
				mHttpList.clear();
				// A refresh always asks for the first page of 20; the rand flag is sent only here,
				// not when later pages load.
				mHttpList.putParmater("page", 1);
				mHttpList.putParmater("limit", 20);
				mHttpList.putParmater("rand", 1);
				try {
					String strResult = mHttpList.requestService();
					pageModel.mListDada = UtilSelfJson.getArrayModelAuto(strResult, mType);
					if (Common.isEmtity(pageModel.mListDada)) {
						pageModel.maxCount = 0;
						pageModel.mStrException = "没有数据";
					} else {
						// Sets how far paging may go: 7 rows give maxCount 7, while a full page of
						// 20 sets Integer.MAX_VALUE so more pages can load.
						if (pageModel.mListDada.size() < 20) {
							pageModel.maxCount = pageModel.mListDada.size();
						} else {
							pageModel.maxCount = Integer.MAX_VALUE;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On failure mListDada is left unset and the exception message is reported
					// instead.
					pageModel.mStrException = e.getMessage();
				}
			}
			@Override
			public void loadPage(PageModel<Dynamics> pageModel, int pageIndex, int limit) {
				mHttpList.clear();
				mHttpList.putParmater("page", pageIndex);
				mHttpList.putParmater("limit", limit);
				try {
					String strResult = mHttpList.requestService();
					pageModel.mListDada = UtilSelfJson.getArrayModelAuto(strResult, mType);
					if (Common.isEmtity(pageModel.mListDada)) {
						pageModel.mStrException = "没有数据了";
						// An empty page, a short page or a failure sets the list's item count to
						// 0; a page of 20 at limit 20 leaves it unchanged.
						mPullRefresh.setItemCount(0);
					} else {
						if (pageModel.mListDada.size() < limit) {
							mPullRefresh.setItemCount(0);
						}
					}
				} catch (Exception e) {
					pageModel.mStrException = e.getMessage();
					mPullRefresh.setItemCount(0);
				}
			}
		});
		mPullRefresh.openHorizonFling();
	}
	

	@Override
	public void setListener() {
		super.setListener();
		mPullRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Acts only when the list view's tag holds true; the tag must be a Boolean or the
				// cast fails.
				boolean isOnClick = (Boolean) parent.getTag();
				if (isOnClick) {
					// The list position runs one ahead of the data index, so a tap at position 3
					// opens element 2.
					Dynamics dynamics = mListDynamics.get(position - 1);
					switch (dynamics.type) {
					case Dynamics.TYPE_ACTIVITIES_INVITATION:
					case Dynamics.TYPE_ACTIVITIES_DYNAMICS:
						try {
							// An unparsable handle falls back to id 0, as for 2000.
							Common.putValue(Integer.valueOf(Integer.parseInt(dynamics.handle)));
						} catch (Exception e) {
							Common.putValue(Integer.valueOf(0));
						}
						startActivity(ActivitiesDetailActivity.class);
						break;
					// Same parsing as the cases above, but the id is stored under the key id
					// before BedRoomWasherDetailActivity starts.
					case Dynamics.TYPE_SERVICE_MESSAGE:
						 try {
							Common.putValue("id", Integer.valueOf(Integer.parseInt(dynamics.handle)));
						} catch (Exception e) {
							Common.putValue("id", Integer.valueOf(0));
						}
						 startActivity(BedRoomWasherDetailActivity.class);
						 // 跳转到洗衣机
						break;
					case Dynamics.TYPE_SYS_UPDATE:
						// Starts ProgressService instead of an activity.
						mFragmentActivity.startService(new Intent(mFragmentActivity, ProgressService.class));
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	@Override
	public void callBackByType(int type, Object t) {
		// mListDynamics is null until initObject runs, so events that arrive before then are
		// ignored.
		if (mListDynamics != null) {
			switch (type) {
			case MainActivity.TYPE_USER_CANCELLATION:
				// Resets the list view, then empties the shared list and notifies the adapter so
				// no old rows stay on screen.
				mPullRefresh.resetItem(0);
				mListDynamics.clear();
				mAdapter.notifyDataSetChanged();
				break;
			case MainActivity.TYPE_USER_LOGIN:
				mPullRefresh.enterRefresh();
				break;
			default:
				break;
			}
		}
	}
	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row's view tag carries its Dynamics entry; the request has no result handler,
			// and the local list is not changed here.
			Dynamics dynamics = (Dynamics) v.getTag();
			mHttpKitDelete.clear();
			mHttpKitDelete.putParmater("id", dynamics.id);
			UtilThread.openThread(mHttpKitDelete, null);
		}
	};
}
