/*
 * Builds a home screen with four sections: an advert pager, five hot-activity tiles, a list of
 * waiting activities and a list of users. A pull-to-refresh starts a background thread. On the
 * first pull, that thread posts cached sections from ActivitiesService. It then sends the stored
 * dk_* values as parameters of a POST and parses the reply into ActivitiesIndex. Each returned
 * section is written back to the local store, its dk value goes into SharedPreferences, and a
 * Handler message is posted. The Handler redraws on the main thread, and the waiting and user
 * lists reuse view models that the background thread created.
 */
package com.selleno.outplay.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilAdvertisement;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.util.UtilSystem;
import com.example.baseprojct.widget.IPullToRefresh;
import com.example.baseprojct.widget.PullRefreshScrollView;
import com.selleno.outplay.ActivitiesDetailActivity;
import com.selleno.outplay.ActivitiesListActivity;
import com.selleno.outplay.BedroomFriendsPagerActivity;
import com.selleno.outplay.Common;
import com.selleno.outplay.MainActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.UserFriendsList;
import com.selleno.outplay.adapter.ActivitiesViewModel;
import com.selleno.outplay.adapter.ItemSchoolAdv;
import com.selleno.outplay.adapter.NavigationItemPhotoIndex;
import com.selleno.outplay.model.ActivitiesIndex;
import com.selleno.outplay.model.User;
import com.selleno.outplay.service.ActivitiesService;
import com.selleno.outplay.service.SchoolService;
import com.selleno.outplay.table.ActivitiesNew;
import com.selleno.outplay.widget.DialogYesNo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SchoolFragment extends AbstractFragment {

	/**
	 * Sizes the hot tiles, fills them, and creates the row view models used by both lists.
	 */
	private SchoolService mSchoolService;
	private DialogYesNo mDialogYes;

	private RelativeLayout mRlyAdvView;
	private TextView mTxtAdvTitle;
	private ViewPager mPagerAdv;
	/**
	 * Pages over mListAdv; the list is changed in place and then noteDataChange is called, so the
	 * pager keeps the same reference.
	 */
	private UtilAdvertisement<ActivitiesNew> mAdvertisement;
	private List<ActivitiesNew> mListAdv;

	private LinearLayout mLlyWaiting;
	private TextView mTxtMoreWaiting;
	private List<ActivitiesNew> mListWaiting;
	/**
	 * One view model per waiting entry. The background thread only appends models, and
	 * drawWaitingView trims the surplus; both run under the fragment's monitor.
	 */
	private List<ActivitiesViewModel<ActivitiesNew>> mListModelWaiting;

	private PullRefreshScrollView mScrollView;

	private LinearLayout mLlyKnowing;
	private TextView mTxtMoreKnowing;
	private List<User> mListKnowing;
	private List<ActivitiesViewModel<User>> mListModelKnowing;

	private RelativeLayout mRlyHotingView;
	/**
	 * Five tiles in idHots order; tiles 0 and 1 are sized on their own, and the last three sit
	 * inside mLlyHotThree.
	 */
	private RelativeLayout[] mRlyHots;
	private LinearLayout mLlyHotThree;
	private LinearLayout mLlyAdvIndex;
	private TextView mTxtMoreHoting;
	private List<ActivitiesNew> mListHoting;
	private ActivitiesService mActivitiesService;

	/**
	 * Image settings for the adverts, with caching off. Width is the screen width and height is
	 * that width times SchoolService.ADV_SIZE, so 1080 px at a factor of 0.5 gives 540 px.
	 */
	private ImageViewParameter mParameterAdv;
	private HttpKit mHttpIndex;

	/**
	 * These four strings serve both as SharedPreferences keys and as request parameter names; each
	 * holds the matching dk_* value from the last successful reply.
	 */
	private String mStrDkAdv = "dk_best";
	private String mStrDkWaiting = "dk_waiting";
	private String mStrDkHoting = "dk_addr";
	private String mStrDkKnowing = "dk_famous";
	/**
	 * True until the first refresh has loaded the cached sections, so the local store is read only
	 * once.
	 */
	private boolean mBlnIsFirst = true;

	private View.OnClickListener mOnclickListenerActivities = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivitiesNew activities = (ActivitiesNew) v.getTag();
			// Views without an ActivitiesNew tag are ignored.
			if (activities != null) {
				Common.putValue(activities.id);
				startActivity(ActivitiesDetailActivity.class);
			}
		}
	};

	private View.OnClickListener mOnclickListenerKnowing = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no logged-in user, the yes/no dialog is shown instead of opening a profile.
			if (Common.userIsNull()) {
				mDialogYes.show();
			} else {
				User user = (User) v.getTag();
				// Tapping one's own entry broadcasts to com.selleno.outplay.MainActivity with
				// mainActivity_key 3, instead of opening the friend pager.
				if (user.uid == Common.getUser().uid.intValue()) {
					Intent intent = new Intent("com.selleno.outplay.MainActivity");
					intent.putExtra("mainActivity_key", MainActivity.TYPE_GOING_BEDROOM);
					mFragmentActivity.sendBroadcast(intent);
				} else {
					Common.putValue(user.uid);
					Common.putValue("iscare", false);
					startActivity(BedroomFriendsPagerActivity.class);
				}
			}
		}
	};

	/**
	 * 通知主线程，已获取到活动信息
	 */
	public static final int VIEW_REFRESH_WAITING = 0;

	/**
	 * 通知主线程，已获取到名人信息
	 */
	public static final int VIEW_REFRESH_KNOWING = 1;

	/**
	 * 通知主线程，已获取到广告信息
	 */
	public static final int VIEW_REFRESH_ADV = 2;

	/**
	 * 通知主线程，已获取到本地的热门活动信息
	 */
	public static final int VIEW_REFRESH_ADDRESS = 3;

	/**
	 * 通知主线程，获取信息不成功
	 */
	public static final int VIEW_REFRESH_FAIL = 4;

	/**
	 * 通知主线程，刷新已经结束
	 */
	public static final int VIEW_REFRESH_OVER = 5;

	/**
	 * Runs on the main thread and applies results that the refresh thread posts by message code.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIEW_REFRESH_WAITING:
				drawWaitingView();
				break;
			case VIEW_REFRESH_KNOWING:
				drawKnowingView();
				break;
			case VIEW_REFRESH_OVER:
				mScrollView.endRefresh();
				break;
			case VIEW_REFRESH_ADV:
				// mListAdv is refilled rather than replaced because mAdvertisement and the title
				// callback hold this same list.
				if (mListAdv.size() > 0) {
					mListAdv.clear();
				}
				mListAdv.addAll((List<ActivitiesNew>) msg.obj);
				mAdvertisement.noteDataChange();
				break;
			case VIEW_REFRESH_ADDRESS:
				// mListHoting may have been reassigned by the refresh thread; initHoting reads
				// whatever list the field holds when the message runs.
				mSchoolService.initHoting(mRlyHots, mListHoting,
						mOnclickListenerActivities);
				break;
			case VIEW_REFRESH_FAIL:
				// Ends the pull spinner, since no VIEW_REFRESH_OVER follows a failure, and then
				// shows the exception message.
				mScrollView.endRefresh();
				String mess = (String) msg.obj;
				makeToast(mess);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_school);
	}

	@Override
	public void initObject() {
		super.initObject();
		mSchoolService = new SchoolService(mFragmentActivity);
		mListAdv = new ArrayList<ActivitiesNew>();
		mListWaiting = new ArrayList<ActivitiesNew>();
		mListHoting = new ArrayList<ActivitiesNew>();
		mListModelWaiting = new ArrayList<ActivitiesViewModel<ActivitiesNew>>();
		mListModelKnowing = new ArrayList<ActivitiesViewModel<User>>();
		mParameterAdv = new ImageViewParameter();
		mParameterAdv.mBlnIsCach = false;

		DisplayMetrics metrics = UtilSystem.getSize(mFragmentActivity);
		mParameterAdv.mIntWidth = metrics.widthPixels;
		// Example: 720 px wide with ADV_SIZE 0.4 gives a 288 px banner.
		mParameterAdv.mIntHeigth = (int) (metrics.widthPixels * SchoolService.ADV_SIZE);

		mHttpIndex = HttpKit.post(getString(R.string.http_activities_index));
		mActivitiesService = new ActivitiesService(mFragmentActivity);
	}

	@Override
	public void findViews() {
		super.findViews();
		mDialogYes = new DialogYesNo(mFragmentActivity);

		mLlyWaiting = (LinearLayout) mView
				.findViewById(R.id.school_lly_waiting);
		mLlyKnowing = (LinearLayout) mView
				.findViewById(R.id.school_lly_knowing);
		mRlyHotingView = (RelativeLayout) mView
				.findViewById(R.id.school_rly_hoting);
		mLlyHotThree = (LinearLayout) mView
				.findViewById(R.id.school_lly_hot_three);
		mTxtMoreWaiting = (TextView) mView
				.findViewById(R.id.school_waiting_txt_more);
		mTxtMoreKnowing = (TextView) mView
				.findViewById(R.id.school_knowing_txt_more);
		mTxtMoreHoting = (TextView) mView
				.findViewById(R.id.school_hoting_txt_more);
		mScrollView = (PullRefreshScrollView) mView
				.findViewById(R.id.scrollView);
		mPagerAdv = (ViewPager) mView.findViewById(R.id.school_adv_content);
		mTxtAdvTitle = (TextView) mView.findViewById(R.id.school_adv_txt_title);
		mLlyAdvIndex = (LinearLayout) mView.findViewById(R.id.school_adv_index);
		mRlyAdvView = (RelativeLayout) mView.findViewById(R.id.school_rly_adv);
		// The container gets the banner height before the pager is prepared, so the pages fit the
		// computed size.
		mRlyAdvView.getLayoutParams().height = mParameterAdv.mIntHeigth;

		int[] idHots = new int[] { R.id.school_rly_hot_one,
				R.id.school_rly_hot_two, R.id.school_rly_hot_three_one,
				R.id.school_rly_hot_three_two, R.id.school_rly_hot_three_three };
		int size = idHots.length;
		mRlyHots = new RelativeLayout[size];
		for (int i = 0; i < size; i++) {
			mRlyHots[i] = (RelativeLayout) mView.findViewById(idHots[i]);
		}
		// Also rerun from onConfigurationChanged, because the tile sizes depend on the screen.
		mSchoolService.drawHotingSize(mRlyHotingView, mRlyHots[0], mRlyHots[1],
				mLlyHotThree);

		mAdvertisement = new UtilAdvertisement<ActivitiesNew>(mPagerAdv,
				mListAdv, ItemSchoolAdv.class);
		mAdvertisement.setAdvIndex(mLlyAdvIndex,
				NavigationItemPhotoIndex.class);
		// The title shown for each page is the name field of the entry at that index in mListAdv.
		mAdvertisement.setAdvTitle(mTxtAdvTitle,
				new UtilAdvertisement.OnPagerChange() {

					@Override
					public String getData(int index) {
						ActivitiesNew activities = mListAdv.get(index);
						return activities.name;
					}

				});
		mAdvertisement.setImgParamater(mParameterAdv);
		// prepare comes last, after the index strip, title callback and image settings are in
		// place.
		mAdvertisement.prepare();
	}

	@Override
	public void setListener() {
		super.setListener();
		mTxtMoreHoting.setOnClickListener(this);
		mTxtMoreWaiting.setOnClickListener(this);
		mTxtMoreKnowing.setOnClickListener(this);
		mScrollView
				.setPullRefreshListener(new IPullToRefresh.OnPullRefreshListener() {
					@Override
					public void onPullRefresh() {
						new Thread() {
							public void run() {
								// First pass only: after a 300 ms pause, the cached sections are
								// posted before the network call, so the screen fills without
								// waiting for the server.
								if (mBlnIsFirst) {
									try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									mBlnIsFirst = false;

									List<ActivitiesNew> listAdv = mActivitiesService
											.selectActivitiesIndex(ActivitiesNew.TAG_ADV);
									if (!Common.isEmtity(listAdv)) {
										Message msg = mHandler.obtainMessage(
												VIEW_REFRESH_ADV, listAdv);
										msg.sendToTarget();
									}

									mListHoting = mActivitiesService
											.selectActivitiesIndex(ActivitiesNew.TAG_HOTING);
									if (!Common.isEmtity(mListHoting)) {
										Message msg = mHandler
												.obtainMessage(VIEW_REFRESH_ADDRESS);
										msg.sendToTarget();
									}

									mListWaiting = mActivitiesService
											.selectActivitiesIndex(ActivitiesNew.TAG_WAITING);
									if (!Common.isEmtity(mListWaiting)) {
										// One model is created per cached entry on this thread;
										// drawWaitingView attaches their views later on the main
										// thread.
										int i = 0;
										for (int size = mListWaiting.size(); i < size; i++) {
											mListModelWaiting
													.add(mSchoolService
															.createWaitingModel(mOnclickListenerActivities));
										}
										Message waitMsg = mHandler
												.obtainMessage(VIEW_REFRESH_WAITING);
										waitMsg.sendToTarget();
									}

									mListKnowing = mActivitiesService
											.selectUser();
									if (!Common.isEmtity(mListKnowing)) {
										int i = 0;
										for (int size = mListKnowing.size(); i < size; i++) {
											mListModelKnowing
													.add(mSchoolService
															.createKnowingModel(mOnclickListenerKnowing));
										}
										Message knowMsg = mHandler
												.obtainMessage(VIEW_REFRESH_KNOWING);
										knowMsg.sendToTarget();
									}
								}

								SharedPreferences share = Common
										.getShare(mFragmentActivity);
								String dk_def = share.getString(mStrDkAdv, null);
								String dk_wait = share.getString(mStrDkWaiting,
										null);
								String dk_hot = share.getString(mStrDkHoting,
										null);
								String dk_know = share.getString(mStrDkKnowing,
										null);
								// Clearing first means a parameter is sent only when its dk value
								// is stored; on a fresh install the request carries no parameters.
								mHttpIndex.clear();
								if (dk_def != null) {
									mHttpIndex.putParmater(mStrDkAdv, dk_def);
								}

								if (dk_wait != null) {
									mHttpIndex
											.putParmater(mStrDkWaiting, dk_wait);
								}
								if (dk_hot != null) {
									mHttpIndex.putParmater(mStrDkHoting,
											dk_hot);
								}
								if (dk_know != null) {
									mHttpIndex.putParmater(mStrDkKnowing,
											dk_know);
								}

								ActivitiesIndex activities;
								try {
									String result = mHttpIndex
											.requestService();
									activities = UtilSelfJson.getModel(result,
											ActivitiesIndex.class);
								} catch (Exception e) {
									// Any request or parse exception posts the message and
									// returns. Nothing is stored or committed, and
									// VIEW_REFRESH_OVER is not sent.
									Message msg = mHandler.obtainMessage(
											VIEW_REFRESH_FAIL, e.getMessage());
									msg.sendToTarget();
									return;
								}

								// All dk values go into this single editor and are written
								// together at commit.
								SharedPreferences.Editor editor = Common
										.getEditor(mFragmentActivity);
								if (activities.waiting != null) {
									// Held together with drawWaitingView, so a redraw never sees
									// the new list before its models are added.
									synchronized (SchoolFragment.this) {
										mListWaiting = activities.waiting;
										int size = mListWaiting.size();
										int count = mListModelWaiting.size();
										// Models are only added here. Example: 3 models and 5 new
										// entries add 2; with 5 models and 3 entries nothing
										// changes here, and drawWaitingView drops 2.
										if (size > count) {
											for (int i = count; i < size; i++) {
												mListModelWaiting
														.add(mSchoolService
																.createWaitingModel(mOnclickListenerActivities));
											}
										}
									}
									editor.putString(mStrDkWaiting,
											activities.dk_waiting);
									// Cached waiting activities are replaced by the new list so
									// the next first pass shows them.
									mActivitiesService
											.deleteActivities(ActivitiesNew.TAG_WAITING);
									mActivitiesService
											.insertActivities(mListWaiting);
									Message wait = mHandler
											.obtainMessage(VIEW_REFRESH_WAITING);
									wait.sendToTarget();
								}

								if (activities.famous != null) {
									// Same monitor as drawKnowingView, so the user list and its
									// models change together.
									synchronized (SchoolFragment.this) {
										mListKnowing = activities.famous;
										int size = mListKnowing.size();
										int count = mListModelKnowing.size();
										if (size > count) {
											for (int i = count; i < size; i++) {
												mListModelKnowing
														.add(mSchoolService
																.createKnowingModel(mOnclickListenerKnowing));
											}
										}
									}
									editor.putString(mStrDkKnowing,
											activities.dk_famous);
									// The stored users are replaced with the fresh list.
									mActivitiesService.deleteUser();
									mActivitiesService.insertUser(mListKnowing);
									Message know = mHandler
											.obtainMessage(VIEW_REFRESH_KNOWING);
									know.sendToTarget();
								}

								if (activities.best != null) {
									// An empty best list leaves both the cached adverts and the
									// stored dk_best unchanged.
									if (activities.best.size() > 0) {
										mActivitiesService
												.deleteActivities(ActivitiesNew.TAG_ADV);
										mActivitiesService
												.insertActivities(activities.best);
										editor.putString(mStrDkAdv,
												activities.dk_best);
										Message advMsg = mHandler
												.obtainMessage(VIEW_REFRESH_ADV,
														activities.best);
										advMsg.sendToTarget();
									}
								}

								if (activities.addr != null) {
									// Unlike the adverts, the hot list is accepted even when
									// empty, and the stored hot entries are replaced by it.
									mListHoting = activities.addr;
									// 删除热门数据，重新插入
									mActivitiesService
											.deleteActivities(ActivitiesNew.TAG_HOTING);
									mActivitiesService
											.insertActivities(activities.addr);
									editor.putString(mStrDkHoting,
											activities.dk_addr);
									Message msg = mHandler
											.obtainMessage(VIEW_REFRESH_ADDRESS);
									msg.sendToTarget();
								}

								// Reached only when the request succeeded, so dk values are saved
								// only alongside the sections they belong to.
								editor.commit();

								// Sent after every section message, so the spinner stops only
								// after the handler has processed the redraws.
								mHandler.sendEmptyMessage(VIEW_REFRESH_OVER);
							};
						}.start();
					}
				});

		mScrollView.enterRefresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The "more" links open the full list type through Common.putValue; the users list also
		// requires a logged-in user.
		switch (v.getId()) {
		case R.id.school_waiting_txt_more:
			Common.putValue(ActivitiesListActivity.TYPE_WAITING);
			startActivity(ActivitiesListActivity.class);
			break;
		case R.id.school_hoting_txt_more:
			Common.putValue(ActivitiesListActivity.TYPE_HOTING);
			startActivity(ActivitiesListActivity.class);
			break;
		case R.id.school_knowing_txt_more:
			if (Common.userIsNull()) {
				mDialogYes.show();
			} else {
				Common.putValue(UserFriendsList.TYPE_KONING);
				startActivity(UserFriendsList.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tile sizes are recomputed for the new screen dimensions.
		mSchoolService.drawHotingSize(mRlyHotingView, mRlyHots[0], mRlyHots[1],
				mLlyHotThree);
	}

	/**
	 * Reconciles the row views with mListWaiting. Surplus models and their views are dropped, each
	 * kept model is rebound, and only views without a parent are added, so existing rows keep
	 * their place.
	 */
	private synchronized void drawWaitingView() {
		int size = mListModelWaiting.size();
		ImageViewParameter parameter = new ImageViewParameter();
		parameter.mIntRound = Common.ROUND_SIZE;
		parameter.mIntCachSelf = Common.CACH_TYPE_ROUND;
		int newSize = mListWaiting.size();
		if (newSize < size) {
			// Removing at newSize each time deletes the tail. With 5 models and 3 entries, index 3
			// is removed twice.
			for (int i = newSize; i < size; i++) {
				ActivitiesViewModel<ActivitiesNew> remove = mListModelWaiting
						.remove(newSize);
				mLlyWaiting.removeView(remove.mView);
			}
		}

		ActivitiesViewModel<ActivitiesNew> wait;
		for (int i = 0; i < newSize; i++) {
			wait = mListModelWaiting.get(i);
			// All rows share one parameter object with rounded corners and the round cache type.
			wait.mParamater = parameter;
			wait.setData(mListWaiting.get(i));
			ViewParent viewParent = wait.mView.getParent();
			if (viewParent == null) {
				mLlyWaiting.addView(wait.mView);
			}
		}
	}

	/**
	 * Same reconciliation as drawWaitingView for the user list, with circular images and the
	 * circle cache type.
	 */
	private synchronized void drawKnowingView() {
		int size = mListModelKnowing.size();
		ImageViewParameter imageViewParameter = new ImageViewParameter();
		imageViewParameter.mBlnIsCicle = true;
		imageViewParameter.mIntCachSelf = Common.CACH_TYPE_CICLE;
		int newSize = mListKnowing.size();
		if (newSize < size) {
			for (int i = newSize; i < size; i++) {
				ActivitiesViewModel<User> remove = mListModelKnowing
						.remove(newSize);
				mLlyKnowing.removeView(remove.mView);
			}
		}

		ActivitiesViewModel<User> knows;
		for (int i = 0; i < newSize; i++) {
			knows = mListModelKnowing.get(i);
			knows.mParamater = imageViewParameter;
			knows.setData(mListKnowing.get(i));
			ViewParent viewParent = knows.mView.getParent();
			if (viewParent == null) {
				mLlyKnowing.addView(knows.mView);
			}
		}
	}
}
