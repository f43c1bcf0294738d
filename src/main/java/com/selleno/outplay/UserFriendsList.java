/*
 * Shows a paged, pull-to-refresh list of users, loaded from either the friends endpoint or the
 * well-known-users endpoint depending on the type read from Common.getValue() at start.
 * ListViewPage drives paging through onRefresh and loadPage, which send the same request with
 * different page parameters and set PageModel fields or the item count to signal an empty list or
 * the end. In well-known mode a tap opens the tapped user's page; in friends mode taps toggle
 * membership in a shared choice list, which finish() hands back through Common under "choice".
 */
package com.selleno.outplay;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ItemFriends;
import com.selleno.outplay.model.Friends;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.util.ListViewPage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserFriendsList extends AbstractFlingActivity {

	/**
	 * Mode values expected from Common.getValue() when the screen starts.
	 */
	public static final int TYPE_FRIENDS = 2;
	public static final int TYPE_KONING = 1;
	// 适配器
	private AdapterNoType<Friends> mAdapter;
	private List<Friends> mListFriends;
	private PullRefreshListView mPullRefresh;
	private HttpKit mHttpKit;
	private int mIntType;
	private LinkedList<Friends> mListChoice;
	private Type mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.view_list);
	}

	@Override
	public void initObject() {
		super.initObject();
		mType = new TypeToken<List<Friends>>() {
		}.getType();
		// The cast expects an Integer; any value other than TYPE_FRIENDS selects the well-known
		// endpoint.
		mIntType = (Integer) Common.getValue();
		if (mIntType == TYPE_FRIENDS) {
			mHttpKit = HttpKit.post(getString(R.string.api_urls) + getString(R.string.http_user_friends)).selfRequest();
			// removeValue takes the list out of Common and finish puts it back, so the selection
			// carries across the visit.
			mListChoice = (LinkedList<Friends>) Common.removeValue("choice");
			mHttpKit.mBlnIsUseCookie = true;
		} else {
			mHttpKit = HttpKit.post(getString(R.string.api_urls) + getString(R.string.http_user_knowing)).selfRequest();
			mHttpKit.mBlnIsUseCookie = true;
		}

		mListFriends = new ArrayList<Friends>();
		mAdapter = new AdapterNoType<Friends>(mListFriends, this, ItemFriends.class);
		ImageViewParameter mParameter = new ImageViewParameter();
		mParameter.mIntRound = Common.ROUND_SIZE;
		mParameter.mIntCachSelf = Common.CACH_TYPE_ROUND;
		// The round-image settings and the choice list both reach every item through the adapter's
		// extra object; in well-known mode the choice entry is null.
		SparseArray<Object> mSparse = new SparseArray<Object>(1);
		mSparse.put(ItemFriends.KEY_LISTENER_PARAMETER, mParameter);
		mSparse.put(ItemFriends.KEY_LISTENER_CHOICE, mListChoice);
		mAdapter.setExcessiveObject(mSparse);
	}

	@Override
	public void findViews() {
		super.findViews();
		// The title is the same in both modes.
		mTxtHeadTitle.setText("知名玩友");
		mPullRefresh = (PullRefreshListView) findViewById(R.id.list);
		new ListViewPage<Friends>(mListFriends, mPullRefresh, mAdapter, new ListViewPage.OnPageChange<Friends>() {

			@Override
			public void onRefresh(PageModel<Friends> list) {

				// Clearing first stops parameters from an earlier page request from being sent
				// again.
				mHttpKit.clear();
				if (mIntType == TYPE_KONING) {
					mHttpKit.putParmater("tag", 4);
				}
				mHttpKit.putParmater("page", 1);
				mHttpKit.putParmater("limit", 20);
				String strJson;
				try {
					strJson = mHttpKit.requestService();
					list.mListDada = UtilSelfJson.getArrayModelAuto(strJson, mType);
					if (Common.isEmtity(list.mListDada)) {
						list.mStrException = "没有数据";
						list.maxCount = 0;
					} else {
						// A short first page means nothing more to load: 12 results give maxCount
						// 12, while a full 20 sets Integer.MAX_VALUE so more pages can be
						// requested.
						if (list.mListDada.size() < 20) {
							list.maxCount = list.mListDada.size();
						} else {
							list.maxCount = Integer.MAX_VALUE;
						}
					}

				} catch (Exception e) {
					list.mStrException = e.getMessage();
					list.maxCount = 0;
				}

			}

			@Override
			public void loadPage(PageModel<Friends> list, int page, int pageSize) {
				mHttpKit.clear();
				if (mIntType == TYPE_KONING) {
					mHttpKit.putParmater("tag", 4);
				}
				mHttpKit.putParmater("page", page);
				mHttpKit.putParmater("limit", pageSize);
				String strJson;
				try {
					strJson = mHttpKit.requestService();
					list.mListDada = UtilSelfJson.getArrayModelAuto(strJson, mType);
					if (Common.isEmtity(list.mListDada)) {
						list.mStrException = "没有数据了";
						mPullRefresh.setItemCount(0);
					} else {
						// A page shorter than requested, e.g. 7 of 20, sets the item count to 0,
						// and so does an empty page or an error.
						if (list.mListDada.size() < pageSize) {
							mPullRefresh.setItemCount(0);
						}
					}

				} catch (Exception e) {
					list.mStrException = e.getMessage();
					mPullRefresh.setItemCount(0);
				}
			}
		});
		mPullRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position runs one ahead of the data index, so position 1 maps to the first
				// friend.
				Friends friends = mListFriends.get(position - 1);
				if (mIntType == TYPE_KONING) {
					// Clicking one's own entry opens MainActivity with TYPE_GOING_BEDROOM instead of a friend
					// page.
					if (friends.uid == Common.getUser().uid.intValue()) {
						Common.putValue(MainActivity.TYPE_KEY, MainActivity.TYPE_GOING_BEDROOM);
						startActivity(MainActivity.class);
					} else {
						Common.putValue(friends.uid);
						Common.putValue("iscare", false);
						startActivity(BedroomFriendsPagerActivity.class);
					}
				} else {
					// indexOf uses Friends.equals; a tap adds and highlights an unchosen friend,
					// or restores the background and removes a chosen one.
					int indexOf = mListChoice.indexOf(friends);
					if (indexOf == -1) {
						mListChoice.add(friends);
						view.setBackgroundResource(R.color.color_main_press);
					} else {
						view.setBackgroundResource(R.drawable.style_check_white_main);
						mListChoice.remove(indexOf);
					}
				}
			}
		});
	}

	@Override
	public void setListener() {
		super.setListener();
		// Touches on the list feed the fling layout, so a swipe can close the screen.
		mFling.setOntuchView(mPullRefresh);
	}

	@Override
	public void finish() {
		// Only friends mode reports a result and returns the choice list.
		if (mIntType == TYPE_FRIENDS) {
			setResult(RESULT_OK);
			Common.putValue("choice", mListChoice);
		}
		super.finish();
	}

	private View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
}
