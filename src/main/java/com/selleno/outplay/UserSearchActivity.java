/*
 * Searches users by a typed keyword and shows the results in a pull-to-refresh list with paging.
 * mStrSearch tracks the text field on every change, but a request runs only when the search button
 * starts a refresh or the list asks for a page. ListViewPage shares mListFriends with the adapter,
 * and its two callbacks fill in a PageModel: the parsed rows, an error message, and a count that
 * tells whether more pages exist. Tapping a row opens the current user's own bedroom in
 * MainActivity or another user's page in BedroomFriendsPagerActivity.
 */
package com.selleno.outplay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ItemFriends;
import com.selleno.outplay.model.Friends;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.util.ListViewPage;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户搜索
 */
public class UserSearchActivity extends AbstractOutPlayActivity
{
	/**
	 * 搜索内容
	 */
	private EditText mEdtSearch;

	/**
	 * 用户列表
	 */
	private PullRefreshListView mListView;

	private RelativeyoutFling mFling;

	/**
	 * The adapter is built over mListFriends itself, so the rows ListViewPage stores in that list
	 * are the ones shown.
	 */
	private AdapterNoType<Friends> mAdapter;

	private List<Friends> mListFriends;

	private HttpKit mHttpKit;

	/**
	 * Gson type for a JSON array of Friends, used by UtilSelfJson to parse each response.
	 */
	private Type mType;

	private String mStrSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.activity_user_search);
	}

	@Override
	public void initObject()
	{
		super.initObject();
		mListFriends = new LinkedList<>();
		mAdapter = new AdapterNoType<>(mListFriends,this, ItemFriends.class);
		// The endpoint is the two string resources joined together. The same HttpKit instance is
		// reused and cleared before every request.
		mHttpKit = HttpKit.post(getString(R.string.api_urls) + getString(R.string.http_user_knowing)).selfRequest();
		mHttpKit.mBlnIsUseCookie = true;
		mType = new TypeToken<List<Friends>>()
		{
		}.getType();

		ImageViewParameter mParameter = new ImageViewParameter();
		// These are avatar settings handed to the adapter.
		mParameter.mIntRound = Common.ROUND_SIZE;
		mParameter.mIntCachSelf = Common.CACH_TYPE_ROUND;

		// 头像下载参数
		SparseArray<Object> mMap = new SparseArray<>(1);
		mMap.put(ItemFriends.KEY_LISTENER_PARAMETER,mParameter);

		mAdapter.setExcessiveObject(mMap);
	}

	@Override
	public void findViews()
	{
		super.findViews();
		mEdtSearch = (EditText) findViewById(R.id.user_search_edt_search);
		mListView = (PullRefreshListView) findViewById(R.id.list);
		mFling=(RelativeyoutFling)findViewById(R.id.fling);
		mTxtHeadTitle.setText("用户搜索");
	}

	@Override
	public void setListener()
	{
		super.setListener();
		mFling.setOntuchView(mListView);
		mFling.setFlingListener(new RelativeyoutFling.OnFlingFinishListener()
		{
			@Override
			public void scrollIng(int distanceX)
			{
			}

			@Override
			public void scrollFinish(boolean isFinish)
			{
				finishNoAnim();
			}
		});
		new ListViewPage<Friends>(mListFriends,mListView, mAdapter,new ListViewPage.OnPageChange<Friends>(){
			@Override
			public void onRefresh(PageModel<Friends> pageModel)
			{
				// With an empty keyword no request is made; only the "no data" message is set.
				if(Common.notEmtity(mStrSearch)){
					mHttpKit.clear();
					mHttpKit.putParmater("page", 1);
					mHttpKit.putParmater("limit", 20);
					mHttpKit.putParmater("key", mStrSearch);
					mHttpKit.putParmater("debug", 1);
					String strJson = null;
					try
					{
						strJson = mHttpKit.requestService();
						pageModel.mListDada= UtilSelfJson.getArrayModelAuto(strJson, mType);
					}
					catch (Exception e)
					{
						pageModel.mStrException=e.getMessage();
						pageModel.maxCount=0;
						return;
					}
					if(Common.isEmtity(pageModel.mListDada)){
						pageModel.mStrException="没有数据";
						pageModel.maxCount=0;
					}else {
						// A full page of 20 means more results may follow, so maxCount becomes
						// Integer.MAX_VALUE. For example, 7 results set maxCount to 7, while
						// exactly 20 leave paging open.
						if (pageModel.mListDada.size() < 20)
							pageModel.maxCount = pageModel.mListDada.size();
						else
							pageModel.maxCount = Integer.MAX_VALUE;
					}
				}else {
					pageModel.mStrException="没有数据";
				}
			}

			@Override
			public void loadPage(PageModel<Friends> pageModel, int page, int number)
			{
				mHttpKit.clear();
				mHttpKit.putParmater("page",page);
				mHttpKit.putParmater("limit",number);
				mHttpKit.putParmater("key",mStrSearch);
				mHttpKit.putParmater("debug", 1);
				String strJson = null;
				try
				{
					strJson = mHttpKit.requestService();
					pageModel.mListDada= UtilSelfJson.getArrayModelAuto(strJson, mType);
				}
				catch (Exception e)
				{
					pageModel.mStrException=e.getMessage();
					// On a failed request or an empty page, setItemCount(0) is called, the same
					// call made after a short page.
					mListView.setItemCount(0);
					return;
				}
				if(Common.isEmtity(pageModel.mListDada)){
					pageModel.mStrException="没有数据了";
					mListView.setItemCount(0);
				}else {
					// A page shorter than requested means the results are exhausted. For example,
					// asking for 20 and getting 12 triggers setItemCount(0).
					if(pageModel.mListDada.size()<number)mListView.setItemCount(0);
				}
			}
		});
		mEdtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Only records the text; typing alone never starts a search.
				mStrSearch = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list position is shifted by one, so position 1 maps to the first element of
				// mListFriends.
				Friends friends = mListFriends.get(position-1);
				// Compares against the logged-in user's uid, unboxed from the stored user. A match
				// opens MainActivity on the bedroom tab instead of a friend page.
				if(friends.uid == Common.getUser().uid.intValue()){
					Common.putValue(MainActivity.TYPE_KEY, MainActivity.TYPE_GOING_BEDROOM);
					startActivity(MainActivity.class);
				}else {
					// The uid and the iscare flag are placed in Common before the friend page is
					// started.
					Common.putValue(friends.uid);
					Common.putValue("iscare",false);
					startActivity(BedroomFriendsPagerActivity.class);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId()){
			case R.id.user_search_img_search:
				// An empty keyword does nothing, which matches onRefresh skipping the request for
				// empty text.
				if(Common.notEmtity(mStrSearch)){
					mListView.enterRefresh();
				}
				break;
		}
	}
}
