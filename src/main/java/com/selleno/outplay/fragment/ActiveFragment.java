/*
 * Shows two pull-to-refresh activity lists that the user switches between with animations: a
 * public list filtered by search text or by label choices, and the user's own list, which needs a
 * login. setListener relies on initObject and findViews having run first, because its listeners
 * and ListViewPage pagers use the HttpKit requests, type token, adapters and views those methods
 * create. Each pager fetches pages of 20 on refresh, parses the JSON into ActivitiesNew lists and
 * sets maxCount from the result size. The own-list pager is created lazily, and callBackByType
 * clears it on logout or reloads it on login.
 */
package com.selleno.outplay.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.interf.MyCallBackType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.ActivitiesCreateActivitiy;
import com.selleno.outplay.ActivitiesDetailActivity;
import com.selleno.outplay.Common;
import com.selleno.outplay.MainActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.ItemActivities;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.table.ActivitiesNew;
import com.selleno.outplay.util.ListViewPage;
import com.selleno.outplay.widget.DialogActivitiesLabel;
import com.selleno.outplay.widget.DialogYesNo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActiveFragment extends AbstractFragment implements MyCallBackType<Object> {
	private ImageView mImgAdd, mImgChoice;// 添加分类
	private Animation mAnimationPreIn, mAnimationNextIn, mAnimationPreOut, mAnimationNextOut;

	/**
	 * Gson type for List<ActivitiesNew>, shared by every parse in both pagers.
	 */
	private Type mType;
	private List<ActivitiesNew> mListChoice, mListSelf;
	private AdapterNoType<ActivitiesNew> mAdapterChoice, mAdapterSelf;
	private PullRefreshListView mListViewSelf,mListViewChoice;
	private HttpKit mHttpList,mHttpSearch,mHttpActivitiesSelf;
	
	/**
	 * Holds whichever of mHttpSearch or mHttpList the last public-list refresh or page load chose.
	 */
	private HttpKit mHttp;
	
	/**
	 * Non-null only while the search box holds at least two characters; while set, it overrides
	 * tag and sort filtering.
	 */
	private String mStrSearch;
	/**
	 * Tag filter for the public list, set only by the label dialog listener.
	 */
	private String mStrTag;
	/**
	 * Sort value sent as tsort, taken from the first entry of the dialog's labels list; null when
	 * that list is empty.
	 */
	private Integer mIntSort;
	/**
	 * Own-list pager, null until the user first opens the own tab while logged in; callBackByType
	 * does nothing while it is null.
	 */
	private ListViewPage<ActivitiesNew> mPagerSelf; 
	
	
	private EditText mEdtSearch;
	private LinearLayout mLlySearch;
	private TextView mTxtChoice, mTxtSelf;
	private DialogActivitiesLabel.LabelChoiceListener  mChoiceListener;
	private DialogYesNo mDialogYesNo;
	private DialogActivitiesLabel mDialogChoice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_active);
	}

	@Override
	public void initObject() {
		super.initObject();
		mHttpList = HttpKit.post(getString(R.string.http_activities_list));
		mType = new TypeToken<List<ActivitiesNew>>() {
		}.getType();
		String domain=getString(R.string.api_urls);
		// Search and own-list requests are prefixed with the api_urls domain and send cookies,
		// while mHttpList uses the list path string alone.
		mHttpActivitiesSelf = HttpKit.post(domain+getString(R.string.http_bedroom_activities_list)).selfRequest();
		mHttpSearch = HttpKit.post(domain+getString(R.string.http_activities_search)).selfRequest();
		mHttpSearch.mBlnIsUseCookie=true;
		mHttpActivitiesSelf.mBlnIsUseCookie=true;
	
		mAnimationPreIn = AnimationUtils.loadAnimation(mFragmentActivity, R.anim.pre_in);
		mAnimationNextIn = AnimationUtils.loadAnimation(mFragmentActivity, R.anim.next_in);
		mAnimationPreOut = AnimationUtils.loadAnimation(mFragmentActivity, R.anim.pre_out);
		mAnimationNextOut = AnimationUtils.loadAnimation(mFragmentActivity, R.anim.next_out);
		mListChoice = new ArrayList<ActivitiesNew>();
		mListSelf = new ArrayList<ActivitiesNew>();
		mAdapterChoice = new AdapterNoType<ActivitiesNew>(mListChoice,mFragmentActivity, ItemActivities.class);
		mAdapterSelf = new AdapterNoType<ActivitiesNew>(mListSelf,mFragmentActivity, ItemActivities.class);
		// One parameter object is shared by both adapters, so both lists draw images with the same
		// rounding and cache type.
		ImageViewParameter parameter=new ImageViewParameter();
		parameter.mIntRound=Common.ROUND_SIZE;
		parameter.mIntCachSelf=Common.CACH_TYPE_ROUND;
		mAdapterSelf.setExcessiveObject(parameter);
		mAdapterChoice.setExcessiveObject(parameter);
	
	}

	@Override
	public void findViews() {
		super.findViews();
		mListViewSelf = (PullRefreshListView) mView.findViewById(R.id.activities_list_ltv_self);
		mListViewChoice = (PullRefreshListView) mView.findViewById(R.id.activities_list_ltv_choice);
		// The tab texts and header icons are looked up in the hosting activity, not in this
		// fragment's view.
		mTxtChoice = (TextView) mFragmentActivity.findViewById(R.id.activities_list_txt_choice);
		mTxtSelf = (TextView) mFragmentActivity.findViewById(R.id.activities_list_txt_self);
		mLlySearch = (LinearLayout) mView.findViewById(R.id.item_search_lly);
		mEdtSearch = (EditText) mView.findViewById(R.id.item_search_edt);
		mImgAdd = (ImageView) mFragmentActivity.findViewById(R.id.activities_img_add);
		mImgChoice = (ImageView) mFragmentActivity.findViewById(R.id.activities_img_choice);
		mDialogYesNo=new DialogYesNo(mFragmentActivity);
	}

	@Override
	public void setListener() {
		super.setListener();
		mChoiceListener=new	DialogActivitiesLabel.LabelChoiceListener() {
			
			@Override
			public void makeSureLabel(List<Integer> sorts,List<Integer> scopes, List<Integer> labels) {
				StringBuffer buf=new StringBuffer();
				for (Integer label:sorts) {
					buf.append(label);
					buf.append(",");
				}
				for (Integer label:scopes) {
					buf.append(label);
					buf.append(",");
				}
				// Drops the trailing comma: sorts [1,2] and scopes [5] build "1,2,5," and leave
				// "1,2,5". When both lists are empty, the tag is cleared.
				int length=buf.length();
				if (length>0) {
					mStrTag=buf.substring(0, length-1);
				}else {
					mStrTag=null;
				}
				if (labels.size()>0) {
					mIntSort=labels.get(0);
				}else {
					mIntSort=null;
				}
				// Reloading from page 1 applies the new tag and sort straight away.
				mListViewChoice.enterRefresh();
			}
		};
		mTxtChoice.setSelected(true);
		mTxtChoice.setOnClickListener(this);
		mTxtSelf.setOnClickListener(this);
		mLlySearch.setOnClickListener(this);
		mImgAdd.setOnClickListener(this);
		mImgChoice.setOnClickListener(this);
		// Public-list pager: onRefresh and loadPage fill the request the same way, and a search
		// takes priority over tag and sort.
		new ListViewPage<ActivitiesNew>(mListChoice,mListViewChoice, mAdapterChoice,new ListViewPage.OnPageChange<ActivitiesNew>() {
			
			@Override
			public void onRefresh(PageModel<ActivitiesNew> pager) {
				
				if (mStrSearch!=null) {
					// The same HttpKit objects serve every request, so clear() runs before each
					// fill.
					mHttpSearch.clear();
					mHttpSearch.putParmater("key", mStrSearch);
					mHttpSearch.putParmater("limit", 20);
					mHttpSearch.putParmater("page", 1);
					mHttpSearch.putParmater("debug", 1);
					mHttp=mHttpSearch;
				}else {
					mHttpList.clear();
					mHttpList.putParmater("page", 1);
					mHttpList.putParmater("limit", 20);
					if (mStrTag!=null) {
						mHttpList.putParmater("tag", mStrTag);
					}
					
					if (mIntSort!=null) {
						mHttpList.putParmater("tsort",mIntSort);
					}
					mHttp=mHttpList;
					
				}
				try {
					String data = mHttp.requestService();
					pager.mListDada = UtilSelfJson.getArrayModelAuto(data, mType);
					// maxCount is set from the first page's size. It is 0 for an empty result and
					// the result size when under 20, e.g. 7 items give 7. A full page of 20 leaves
					// it open-ended at Integer.MAX_VALUE.
					if (Common.isEmtity(pager.mListDada)) {
						pager.maxCount = 0;
						pager.mStrException = "没有数据";
					} else if (pager.mListDada.size() < 20) {
						pager.maxCount = pager.mListDada.size();
					} else {
						pager.maxCount = Integer.MAX_VALUE;
					}
				} catch (Exception e) {

					// Failures are reported to the pager through mStrException instead of being
					// thrown.
					pager.mStrException = e.getMessage();
				}
			}
			
			@Override
			public void loadPage(PageModel<ActivitiesNew > pager,int page, int pageSize) {
				if (mStrSearch!=null) {
					mHttpSearch.clear();
					mHttpSearch.putParmater("key", mStrSearch);
					mHttpSearch.putParmater("limit", pageSize);
					mHttpSearch.putParmater("page", page);
					mHttpSearch.putParmater("debug", 1);
					mHttp=mHttpSearch;
				}else {
					mHttpList.clear();
					mHttpList.putParmater("page", page);
					mHttpList.putParmater("limit", pageSize);
					if (mStrTag!=null) {
						mHttpList.putParmater("tag", mStrTag);
					}
					if (mIntSort!=null) {
						mHttpList.putParmater("tsort",mIntSort);
					}
					mHttp=mHttpList;
					
				}
				try {
					String data = mHttp.requestService();
					pager.mListDada = UtilSelfJson.getArrayModelAuto(data, mType);
					// setItemCount(0) is called for an empty page, a page shorter than pageSize
					// (e.g. 12 items with pageSize 20) or a failure. A full page leaves the count
					// untouched.
					if (Common.isEmtity(pager.mListDada)) {
						pager.mStrException = "没有数据了";
						mListViewChoice.setItemCount(0);
					} else if (pager.mListDada.size() < pageSize) {
						mListViewChoice.setItemCount(0);
					}
				} catch (Exception e) {

					pager.mStrException = e.getMessage();
					mListViewChoice.setItemCount(0);
				}
			}
		});
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Fewer than two characters clear the search without reloading; the next refresh
				// then goes back to the tag and sort list.
				if (s.length()>=2) {
					mStrSearch=s.toString();
					mListViewChoice.enterRefresh();
				}else {
					mStrSearch=null;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mListViewChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				// Clicks count only when the list view's tag is true; the tag is cast to Boolean,
				// so it has to be set.
				boolean isItem = (Boolean) parent.getTag();
				if (isItem) {
					// Index 0 is not a data row, so itemPosition 3 opens the entry at index 2;
					// out-of-range positions are ignored.
					int position = itemPosition - 1;

					if (position>= 0 && position < mListChoice.size()) {
						ActivitiesNew model=mListChoice.get(position);
						// The chosen activity id is put in Common's value store before
						// ActivitiesDetailActivity is started.
						Common.putValue(model.id);
						startActivity(ActivitiesDetailActivity.class);
					
					}
				}
			}
		});
		
		mListViewSelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				boolean isItem = (Boolean) parent.getTag();
				if (isItem) {
					int position = itemPosition - 1;

					if (position >= 0 && position < mListSelf.size()) {
						ActivitiesNew model=mListSelf.get(position);
						Common.putValue(model.id);
						startActivity(ActivitiesDetailActivity.class);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activities_list_txt_choice:
			clickAll();
			break;
		case R.id.activities_list_txt_self:
			
			// Without a logged-in user, the yes/no dialog is shown and the tab does not switch.
			if (Common.userIsNull()) {
				mDialogYesNo.show();
			}else {
				// Built once, on the first switch to the own tab while logged in.
				if (mPagerSelf==null) {
					mPagerSelf=new ListViewPage<ActivitiesNew>(mListSelf,mListViewSelf, mAdapterSelf, new ListViewPage.OnPageChange<ActivitiesNew>() {
						
						@Override
						public void onRefresh(PageModel<ActivitiesNew> pager) {
							// The own list sends only paging and debug parameters; tag, sort and
							// search do not apply to it.
							mHttpActivitiesSelf.clear();
							mHttpActivitiesSelf.putParmater("page", 1);
							mHttpActivitiesSelf.putParmater("limit", 20);
							mHttpActivitiesSelf.putParmater("debug", 1);
							
							try {
								String data = mHttpActivitiesSelf.requestService();
								pager.mListDada = UtilSelfJson.getArrayModelAuto(data, mType);
								
								if (Common.isEmtity(pager.mListDada)) {
								
									pager.maxCount = 0;
									pager.mStrException = "没有数据";
								} else if (pager.mListDada.size() < 20) {
									pager.maxCount = pager.mListDada.size();
								} else {
									pager.maxCount = Integer.MAX_VALUE;
								}
							} catch (Exception e) {

								e.printStackTrace();
								pager.mStrException = e.getMessage();
							}
						}
						
						@Override
						public void loadPage(PageModel<ActivitiesNew> pager, int page, int pageSize) {
							mHttpActivitiesSelf.clear();
							mHttpActivitiesSelf.putParmater("page",page);
							mHttpActivitiesSelf.putParmater("limit", pageSize);
							mHttpActivitiesSelf.putParmater("debug", 1);
							try {
								String data = mHttpActivitiesSelf.requestService();
								pager.mListDada = UtilSelfJson.getArrayModelAuto(data, mType);
								if (Common.isEmtity(pager.mListDada)) {
									pager.mStrException = "没有数据了";
									mListViewSelf.setItemCount(0);
								} else if (pager.mListDada.size() < pageSize) {
									mListViewSelf.setItemCount(0);
								}
							} catch (Exception e) {

								pager.mStrException = e.getMessage();
								mListViewSelf.setItemCount(0);
							}
						}
					});
				}
				clickSelf();
			}
			break;
		case R.id.activities_img_add:
			if (Common.userIsNull()) {
				mDialogYesNo.show();
			}else {
				startActivity(ActivitiesCreateActivitiy.class);
			}
			break;
		case R.id.activities_img_choice:
			if (mDialogChoice==null) {
				mDialogChoice=new DialogActivitiesLabel(mFragmentActivity);
				mDialogChoice.setLabelChoiceListener(mChoiceListener);
			}else {
				mDialogChoice.show();
			}
			
			break;
		default:
			break;
		}
	}

	private void clickAll() {
		// Does nothing if the public tab is already selected, so repeated clicks do not replay the
		// animation.
		if (!mTxtChoice.isSelected()) {

			mTxtChoice.setSelected(true);
			mTxtSelf.setSelected(false);
			mListViewSelf.startAnimation(mAnimationNextOut);
			mListViewChoice.startAnimation(mAnimationPreIn);
			mListViewChoice.setVisibility(View.VISIBLE);
			mListViewSelf.setVisibility(View.GONE);
		}
	}

	private void clickSelf() {
		// Runs only when the public tab is selected, then slides the public list out and the own
		// list in.
		if (mTxtChoice.isSelected()) {
			mTxtChoice.setSelected(false);
			mTxtSelf.setSelected(true);
			mListViewChoice.startAnimation(mAnimationPreOut);
			mListViewSelf.startAnimation(mAnimationNextIn);
			mListViewChoice.setVisibility(View.GONE);
			mListViewSelf.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void callBackByType(int type, Object object) {
		// Login and logout are ignored until the own-list pager exists, since nothing is loaded
		// into mListSelf before then.
		if (mPagerSelf!=null) {
			switch (type) {
			
			case MainActivity.TYPE_USER_CANCELLATION:
				// 清空自己的活动列表
				mListSelf.clear();
				// The list view's item count, the backing list and the adapter are all reset
				// together, so they agree on an empty list.
				mListViewSelf.resetItem(0);
				mAdapterSelf.notifyDataSetChanged();
				break;
				
			case MainActivity.TYPE_USER_LOGIN:
				// After login, the own list reloads from page 1.
				mListViewSelf.enterRefresh();
				break;
				
			default:
				break;
			}
		}
	}
}
