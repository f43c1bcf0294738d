/*
 * Shows one outdoor activity's detail screen and lets a logged-in user comment, reply, praise,
 * join or leave, and delete comments. initObject builds the HTTP requests and reads the activity
 * id from Common; findViews needs the image list and photo size set there, and setListener needs
 * the views from findViews. setListener first shows any locally stored copy of the activity, then
 * a pull refresh fetches the full detail. Every request runs through UtilThread.openThread with an
 * HttpResultSelf callback. Each callback writes into the shared mActivities, then redraws the
 * counters, the comment rows or the joined-user avatars.
 */
package com.selleno.outplay;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.baseprojct.interf.SetDataFormate;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilAdvertisement;
import com.example.baseprojct.util.UtilDate;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.util.UtilSystem;
import com.example.baseprojct.widget.IPullToRefresh;
import com.example.baseprojct.widget.PullRefreshScrollView;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.selleno.outplay.adapter.ActivitiesViewModel;
import com.selleno.outplay.adapter.ItemActivitesDetailAdv;
import com.selleno.outplay.adapter.ItemComment;
import com.selleno.outplay.adapter.NavigationItemPhotoIndex;
import com.selleno.outplay.model.ActivitiesDetail;
import com.selleno.outplay.model.User;
import com.selleno.outplay.model.UserComment;
import com.selleno.outplay.service.ActivitiesService;
import com.selleno.outplay.service.SchoolService;
import com.selleno.outplay.table.ActivitiesNew;
import com.selleno.outplay.util.HttpResultSelf;
import com.selleno.outplay.util.UtilThread;
import com.selleno.outplay.widget.DialogComment;
import com.selleno.outplay.widget.DialogYesNo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen state that all callbacks share: mActivities is the single source for every
 * drawn value, and the two model lists mirror the child views of their containers index by index.
 */
@SuppressLint("HandlerLeak")
public class ActivitiesDetailActivity extends AbstractOutPlayActivity {

	// 如果数据不多于这个数不使用加载更多
	private int mIntInitCommentCount = 3;

	/**
	 * Threshold on the server's total comment count: above it the "more" button opens the separate
	 * comment list screen, otherwise it expands the list inline.
	 */
	private int mIntMaxInitCommentCount = 8;

	/**
	 * Reply-count label of the comment being replied to; while non-null, mResultCommentAndCount
	 * treats the next response as a reply result.
	 */
	private TextView mTxtCommentView;

	/**
	 * Also used as the request parameter name that carries the activity id for a top-level
	 * comment, and as the list type passed to the comment list screen.
	 */
	private final String COMMENT_TYPE_ACTIVITIES = "item";

	/**
	 * Parameter name that carries the parent comment id when posting a reply.
	 */
	private final String COMMENT_TYPE_COMMENT = "pid";

	/**
	 * Whether the current user has joined, taken from "joined" in every response; it decides
	 * whether tapping join asks to confirm leaving.
	 */
	private boolean mBlnJoin;

	/**
	 * Delay handed to openThread on pull refresh; setListener sets it to 0 right after entering
	 * refresh.
	 */
	private int mIntSleepTime = 1000;

	private int mIntActivitieId;

	/**
	 * Target id of the next comment post: the activity id for a top-level comment, or the tapped
	 * comment's id for a reply.
	 */
	private int mIntCommentId;

	/**
	 * Comment being replied to, found in data_cmt, so its reply_num can be updated after the reply
	 * succeeds.
	 */
	private UserComment mComment;

	private TextView mTxtUser;

	private TextView mTxtTitle;

	private TextView mTxtTime;

	private TextView mTxtAddress;

	private TextView mTxtContent;

	private TextView mTxtJoint;

	private TextView mTxtPraise;

	private TextView mTxtComment;

	/**
	 * Parameter name under which mIntCommentId is sent; it also tells the comment dialog whether
	 * to add top_id.
	 */
	private String mStrCommentType = COMMENT_TYPE_ACTIVITIES;

	/**
	 * Banner image size, computed in initObject as the full screen width by 0.4 of it.
	 */
	private ImageViewParameter mParameterPhoto;

	/**
	 * Avatar settings for joined users, drawn as circles with the circle cache type.
	 */
	private ImageViewParameter mParameterJoin;

	private PullRefreshScrollView mScrollView;

	private RelativeyoutFling mFling;

	private ViewPager mPagerPhoto;

	private LinearLayout mLlyPhotoIndex;

	/**
	 * Pages through mListImgs, so refreshing the banner means refilling that list in place and
	 * notifying it.
	 */
	private UtilAdvertisement<String> mAdvertisement;

	private List<String> mListImgs;

	private RelativeLayout mRlyPhoto;

	private DialogComment mDialogComment;

	private DialogYesNo mDialogLogin;

	private DialogYesNo mDialogJoin;

	private ActivitiesDetail mActivities;

	private LinearLayout mLlyAlreadyRegistration;

	/**
	 * One view model per avatar in mLlyAlreadyRegistration, kept in the same order as the child
	 * views.
	 */
	private List<ActivitiesViewModel<User>> mListModelJoin;

	/**
	 * One ItemComment per row in mLlyUserComment; drawComment reuses them instead of inflating new
	 * rows each time.
	 */
	private List<ItemComment> mListModelComment;

	private LayoutInflater mInflater;

	private LinearLayout mLlyUserComment;

	private TextView mBtnMoreComment;

	/**
	 * Last image string applied to the banner, used to skip rebuilding it when a refresh brings
	 * the same images.
	 */
	private String mStrImgs;

	private HttpKit mHttpComment;

	private HttpKit mHttpPraise;

	private HttpKit mHttpDetail;

	private HttpKit mHttpJoint;

	private HttpKit mHttpDeleteComment;

	private HttpResultSelf mResultDetail;

	private HttpResultSelf mResultCommentAndCount;

	private HttpResultSelf mResultPraise;

	private HttpResultSelf mResultJoinAndCount;

	/**
	 * Shared by every comment row through setExcessiveObj: index 0 replies, 1 deletes, 2 opens the
	 * reply list.
	 */
	private android.view.View.OnClickListener[] mOnclickListener;

	private SchoolService mSchoolService;

	private ActivitiesService mActivitiesService;

	/**
	 * Created lazily the first time an activity has no introduction text, then reused.
	 */
	private WebView mWebContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes before
		// super.onCreate with the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 重建时（如旋转屏幕）缓存里的id已被取走，从保存的状态恢复
		if (savedInstanceState != null) {
			Common.putValue(savedInstanceState.getInt("id"));
		}
		super.onCreate(savedInstanceState, R.layout.activity_activities_detail_web);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id so a recreated screen can put it back into Common before initObject reads
		// it.
		outState.putInt("id", mIntActivitieId);
	}

	@Override
	public void initObject() {
		super.initObject();
		// Reads the id that the launching screen, or onCreate on restore, placed in Common; it
		// must be an Integer for this cast.
		mIntActivitieId = (Integer) Common.getValue();
		mInflater = LayoutInflater.from(this);
		mParameterPhoto = new ImageViewParameter(false);
		mParameterJoin = new ImageViewParameter();
		mParameterJoin.mBlnIsCicle = true;
		mParameterJoin.mIntCachSelf = Common.CACH_TYPE_CICLE;

		mListImgs = new ArrayList<String>();
		mListModelJoin = new ArrayList<>();
		mListModelComment = new ArrayList<>();

		DisplayMetrics outMetrics = UtilSystem.getSize(this);
		mParameterPhoto.mIntWidth = outMetrics.widthPixels;
		// For example, a 1080-pixel-wide screen gives a 432-pixel-high banner.
		mParameterPhoto.mIntHeigth = (int) (outMetrics.widthPixels * 0.4f);

		mSchoolService = new SchoolService(this);
		mActivitiesService = new ActivitiesService(this);

		mActivities = new ActivitiesDetail();
		Resources resources = getResources();
		// The detail request uses its resource string as the whole URL, while the other four
		// prefix api_urls and use selfRequest.
		mHttpDetail = HttpKit.post(resources.getString(R.string.http_activities_detail));

		String strHeader = resources.getString(R.string.api_urls);
		mHttpComment = HttpKit.post(
				strHeader + resources.getString(R.string.http_activities_detail_comment)).selfRequest();
		mHttpPraise = HttpKit.post(
				strHeader + resources.getString(R.string.http_activities_detail_praise)).selfRequest();
		mHttpDeleteComment = HttpKit.post(
				strHeader + getString(R.string.http_activities_delete_comment)).selfRequest();
		mHttpJoint = HttpKit.post(
				strHeader + getString(R.string.http_activities_detail_join)).selfRequest();
		// These three requests send the activity id under "item"; comment and delete get their
		// parameters per call.
		mHttpJoint.putParmater("item", mIntActivitieId);
		mHttpPraise.putParmater("item", mIntActivitieId);
		mHttpDetail.putParmater("item", mIntActivitieId);
		mHttpDetail.mBlnIsUseCookie = true;
		mHttpJoint.mBlnIsUseCookie = true;
		mHttpPraise.mBlnIsUseCookie = true;
		mHttpComment.mBlnIsUseCookie = true;
		mHttpDeleteComment.mBlnIsUseCookie = true;

		// The order matters because ItemComment receives this array and binds each entry to one of
		// its own controls.
		mOnclickListener = new android.view.View.OnClickListener[3];
		mOnclickListener[0] = mOnClickComment;
		mOnclickListener[1] = mOnClickDelete;
		mOnclickListener[2] = mOnclickNext;
	}

	@Override
	public void findViews() {
		super.findViews();
		mDialogLogin = new DialogYesNo(this);
		// This dialog reports clicks back to this activity, whose onClick handles dialog_btn_sure
		// as the leave confirmation.
		mDialogJoin = new DialogYesNo(this, "即将退出该活动", "选择退出将不能参加该活动", "坚决退出", "暂不退出",
				this);

		mTxtAddress = (TextView) findViewById(R.id.activities_detail_txt_address);
		mTxtContent = (TextView) findViewById(R.id.activities_detail_txt_content);
		mTxtTime = (TextView) findViewById(R.id.activities_detail_txt_time);
		mTxtTitle = (TextView) findViewById(R.id.activities_detail_txt_title);
		mTxtUser = (TextView) findViewById(R.id.activities_detail_txt_user);

		mTxtJoint = (TextView) findViewById(R.id.comment_txt_join);
		mTxtPraise = (TextView) findViewById(R.id.comment_txt_praise);
		mTxtComment = (TextView) findViewById(R.id.comment_txt_comment);

		mPagerPhoto = (ViewPager) findViewById(R.id.activities_detail_photo);
		mLlyPhotoIndex = (LinearLayout) findViewById(R.id.activities_detail_lly_index);
		mRlyPhoto = (RelativeLayout) findViewById(R.id.activities_detail_rly_photo);
		mLlyAlreadyRegistration = (LinearLayout) findViewById(R.id.activities_detail_lly_already_registration);

		mLlyUserComment = (LinearLayout) findViewById(R.id.activities_detail_lly_comment_list);
		mBtnMoreComment = (TextView) findViewById(R.id.activities_detail_btn_comment_more);

		mScrollView = (PullRefreshScrollView) findViewById(R.id.scrollView);
		mFling = (RelativeyoutFling) findViewById(R.id.fling);

		// 广告适配器
		mAdvertisement = new UtilAdvertisement<String>(mPagerPhoto,
				mListImgs, ItemActivitesDetailAdv.class);

		// The index strip and image size are set before prepare, so the pager starts with both.
		mAdvertisement.setAdvIndex(mLlyPhotoIndex,
				NavigationItemPhotoIndex.class);
		mAdvertisement.setImgParamater(mParameterPhoto);
		mAdvertisement.prepare();

		ViewGroup.LayoutParams layoutParams = mRlyPhoto.getLayoutParams();
		// Sizes the banner container to the computed banner height so it matches the images.
		layoutParams.height = mParameterPhoto.mIntHeigth;

		mTxtHeadTitle.setText("活动详情");
	}

	@Override
	public void setListener() {
		super.setListener();

		mDialogComment = new DialogComment(this,
				new SetDataFormate<String>() {

					@Override
					public void setData(String t) {
						// Rebuilds the request each time from the type and id that the click
						// handler set just before showing the dialog.
						mHttpComment.clear();
						mHttpComment.putParmater("content", t);
						mHttpComment.putParmater(mStrCommentType,
								mIntCommentId);
						mHttpComment.putParmater("debug", 1);

						if (!mStrCommentType.equals(COMMENT_TYPE_ACTIVITIES)) {
							// A reply also sends the parent id as top_id; a top-level comment
							// sends only "item".
							mHttpComment.putParmater("top_id", mIntCommentId);
						}

						UtilThread.openThread(
								ActivitiesDetailActivity.this,
								mHttpComment, mResultCommentAndCount);
					}
				});

		// 评论结果
		mResultCommentAndCount = new HttpResultSelf() {

			@Override
			public void result(String result) {

				// Reply responses carry the reply count plus data_nums as a plain JSON object, so
				// they are parsed here without the model class.
				if (mTxtCommentView != null) {
					// 说明点的是回复
					int reply_num = 0;

					try {
						JSONObject jsonObject = new JSONObject(result);
						reply_num = jsonObject.getInt("reply_num");

						JSONObject linksNums = jsonObject
								.getJSONObject("data_nums");
						mActivities.data_item.like_num = linksNums
								.getInt("praise_num");
						mActivities.data_item.join_num = linksNums
								.getInt("join_num");
						mActivities.data_item.comment_num = linksNums
								.getInt("comment_num");
						mBlnJoin = linksNums.getBoolean("joined");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					drawCount();

					// For example, a reply_num of 4 puts 回复(4) on the tapped comment's label.
					mTxtCommentView.setText(String.format("回复(%d)", reply_num));
					mComment.reply_num = reply_num;

					// Clearing the label makes the next comment or delete response take the
					// full-model path below.
					mTxtCommentView = null;
					return;
				}

				// Top-level comment and delete responses both return the whole comment list, which
				// replaces data_cmt and is redrawn collapsed.
				try {
					ActivitiesDetail bean = UtilSelfJson.getModel(result,
							ActivitiesDetail.class);

					if (bean != null) {
						if (bean.data_nums != null) {
							mBlnJoin = bean.data_nums.get("joined").getAsBoolean();

							mActivities.data_item.join_num = bean.data_nums
									.get("join_num").getAsInt();
							mActivities.data_item.like_num = bean.data_nums
									.get("praise_num").getAsInt();
							mActivities.data_item.comment_num = bean.data_nums
									.get("comment_num").getAsInt();

							drawCount();
						}

						mActivities.data_cmt = bean.data_cmt;

						drawComment(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		};

		// 点赞结果
		mResultPraise = new HttpResultSelf() {

			@Override
			public void result(String result) {
				super.result(result);

				try {
					// The praise response nests its counts under "nums", not "data_nums".
					JSONObject linksNums = new JSONObject(result)
							.getJSONObject("nums");
					mActivities.data_item.like_num = linksNums
							.getInt("praise_num");
					mActivities.data_item.join_num = linksNums
							.getInt("join_num");
					mActivities.data_item.comment_num = linksNums
							.getInt("comment_num");
					mBlnJoin = linksNums.getBoolean("joined");
				} catch (Exception e) {
					e.printStackTrace();
				}

				drawCount();
			}

			@Override
			public void fail(String failsResult) {
				super.fail(failsResult);
				makeToast(failsResult);
			}
		};

		// 加入与数据结果
		mResultJoinAndCount = new HttpResultSelf() {

			@Override
			public void result(String result) {
				try {
					ActivitiesDetail bean = UtilSelfJson.getModel(result,
							ActivitiesDetail.class);

					if (bean != null) {
						if (bean.data_nums != null) {
							mBlnJoin = bean.data_nums.get("joined").getAsBoolean();

							mActivities.data_item.join_num = bean.data_nums
									.get("join_num").getAsInt();
							mActivities.data_item.like_num = bean.data_nums
									.get("praise_num").getAsInt();
							mActivities.data_item.comment_num = bean.data_nums
									.get("comment_num").getAsInt();

							drawCount();
						}

						// The join response returns the full player list, which replaces the
						// stored one before the avatars are redrawn.
						mActivities.data_player = bean.data_player;

						drawAlreadJoin();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String failsResult) {
				super.fail(failsResult);
				makeToast(failsResult);
			}
		};

		mResultDetail = new HttpResultSelf() {

			@Override
			public void result(String result) {
				// Ends the refresh state first, so the spinner stops even when parsing throws.
				mScrollView.endRefresh();

				try {
					// An empty answer parses to null and keeps the detail already shown.
					ActivitiesDetail activities = UtilSelfJson.getModel(result, ActivitiesDetail.class);

					if (activities != null) {
						// Replacing the whole object means the comments and players drawn below
						// come from this response.
						mActivities = activities;

						if (mActivities.data_nums != null) {
							mBlnJoin = mActivities.data_nums.get("joined")
									.getAsBoolean();

							mActivities.data_item.join_num = mActivities.data_nums
									.get("join_num").getAsInt();
							mActivities.data_item.like_num = mActivities.data_nums
									.get("praise_num").getAsInt();
							mActivities.data_item.comment_num = mActivities.data_nums
									.get("comment_num").getAsInt();

							drawCount();
						}

						// Sets the stored item's id to the requested id, so the saved row carries
						// the id that setListener looks up.
						mActivities.data_item.id = mIntActivitieId;

						// 第一张图片作为封面
						if (mActivities.data_item.imgs_url != null
								&& mActivities.data_item.imgs_url.length() > 0) {
							// For example, "a.jpg,b.jpg" makes a.jpg the cover stored as logo_url.
							String[] arrUrls = mActivities.data_item.imgs_url
									.split(",");
							mActivities.data_item.logo_url = arrUrls[0];
						}

						// Saves the item locally, so the next visit can show it at once.
						mActivitiesService
								.insertActivities(mActivities.data_item);

						setData(mActivities);
						drawAlreadJoin();
						drawComment(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
				mScrollView.endRefresh();
			}
		};

		mScrollView
				.setPullRefreshListener(new IPullToRefresh.OnPullRefreshListener() {

					@Override
					public void onPullRefresh() {
						// Runs the detail request after mIntSleepTime milliseconds and reports to
						// mResultDetail.
						UtilThread.openThread(null, mHttpDetail,
								mResultDetail, mIntSleepTime);
					}
				});

		// 手势自定义销毁接口
		mFling.setOntuchView(mScrollView);
		// A finished fling gesture closes the screen without the exit animation.
		mFling.setFlingListener(new RelativeyoutFling.OnFlingFinishListener() {

			@Override
			public void scrollFinish(boolean isFinish) {
				finishNoAnim();
			}

			@Override
			public void scrollIng(int distanceX) {
			}
		});

		// Puts the scroll view into its refreshing state before the stored copy is drawn.
		mScrollView.enterRefresh();

		mIntSleepTime = 0;
		// Shows a locally stored copy at once; when it has no image list but has a logo, the logo
		// becomes the single banner image.
		ActivitiesNew activitiesDB = mActivitiesService.selectActivities(mIntActivitieId);
		if (activitiesDB != null) {
			mActivities.data_item = activitiesDB;

			if (!Common.notEmtity(activitiesDB.imgs_url) && Common.notEmtity(activitiesDB.logo_url)) {
				activitiesDB.imgs_url = activitiesDB.logo_url;
			}
			setData(mActivities);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.dialog_btn_sure : {
				mDialogJoin.dismiss();
				// Leaving sends the same join request as joining; the "joined" flag in the
				// response sets the new state.
				UtilThread.openThread(this, mHttpJoint, mResultJoinAndCount);
			}
				break;
			case R.id.comment_txt_comment : {
				// Commenting, praising and joining all require a logged-in user and show the login
				// dialog otherwise.
				if (Common.userIsNull()) {
					mDialogLogin.show();
					return;
				}
                // Resets to a top-level comment aimed at this activity, undoing any earlier reply
                // target.
                mTxtCommentView = null;
				mStrCommentType = COMMENT_TYPE_ACTIVITIES;
				mIntCommentId = mIntActivitieId;
				mDialogComment.show();
			}
				break;
			case R.id.comment_txt_praise : {
				if (Common.userIsNull()) {
					mDialogLogin.show();
					return;
				}
				// Praise sends the activity id under "id" and goes to mResultPraise.
				mHttpPraise.clear();
				mHttpPraise.putParmater("id", mIntActivitieId);
				UtilThread.openThread(this, mHttpPraise, mResultPraise);
			}
				break;
			case R.id.comment_txt_join : {

				if (Common.userIsNull()) {
					mDialogLogin.show();
					return;
				}
				// A joined user must confirm in mDialogJoin before the leave request goes out; a
				// user who has not joined joins at once.
				if (mBlnJoin) {
					mDialogJoin.show();
				} else {
					UtilThread.openThread(this, mHttpJoint, mResultJoinAndCount);
				}
			}
				break;
			case R.id.activities_detail_btn_comment_more : {
				moreComment();
			}
				break;
			default :
				break;
		}
	}

	private View.OnClickListener mOnClickComment = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The reply button's tag holds the comment id as an Integer; the tapped label is kept
			// so its count can be updated.
			mIntCommentId = (int) arg0.getTag();
			mStrCommentType = COMMENT_TYPE_COMMENT;
            mTxtCommentView = (TextView) arg0;
			mDialogComment.show();

			// Finds the tapped comment in the current list so the reply result can update its
			// reply_num.
			for (UserComment userComment: mActivities.data_cmt) {
				if (userComment.id == mIntCommentId) {
					mComment = userComment;
					break;
				}
			}
		}
	};

	private View.OnClickListener mOnClickDelete = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Clears the reply label, so the delete response is handled as a full comment list
			// refresh.
			int intCommentId = (int) arg0.getTag();
			mTxtCommentView = null;
			mHttpDeleteComment.clear();
			mHttpDeleteComment.putParmater("id", intCommentId);
			mHttpDeleteComment.putParmater("debug", 1);

			UtilThread.openThread(ActivitiesDetailActivity.this, mHttpDeleteComment,
					mResultCommentAndCount);
		}
	};

	/**
	 * 显示活动详情，没有简介时用web页面显示内容
	 * @param activities
     */
	private void setData(ActivitiesDetail activities) {

		// Fills the header fields; the begin time is reformatted as yy-MM-dd.
		mTxtUser.setText(activities.data_item.leader_name);
		mTxtAddress.setText(activities.data_item.addr);
		mTxtTime.setText(UtilDate.strDateToStr(activities.data_item.begin_time,
				"yy-MM-dd"));
		mTxtTitle.setText(activities.data_item.name);

		// Text is shown when an introduction exists or create_time is empty; only an empty
		// introduction with a create_time loads the web page.
		if (Common.notEmtity(activities.data_item.introduce)
				|| !Common.notEmtity(activities.data_item.create_time)) {
			mTxtContent.setText(activities.data_item.introduce);
		} else {
			// The WebView is inserted at index 2 of the content container the first time,
			// replacing the hidden text view; later calls only reload it.
			if (mWebContent == null) {
				mTxtContent.setVisibility(View.GONE);
				mWebContent = new WebView(this);

				mWebContent.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

				LinearLayout.LayoutParams flyParams = new LinearLayout.LayoutParams(
				 		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mWebContent.setLayoutParams(flyParams);
				flyParams.bottomMargin = 10;
				flyParams.topMargin = 10;
				flyParams.leftMargin = 10;
				flyParams.rightMargin = 10;

				// The page URL is web_url followed by the activity id, for example web_url plus
				// "57" for id 57.
				mWebContent.loadUrl(getString(R.string.web_url)+ mIntActivitieId);

                LinearLayout detailContainer = (LinearLayout) findViewById(R.id.activities_detail_lly_content);
                detailContainer.addView(mWebContent, 2, flyParams);
			} else {
				mWebContent.loadUrl(getString(R.string.web_url)+ mIntActivitieId);
			}
		}

		// 设置图片
		String imgsUrl = mActivities.data_item.imgs_url;
		// Skips empty or unchanged image strings, so a refresh does not reset the banner's
		// position.
		if (imgsUrl == null || imgsUrl.length() <= 0
				|| imgsUrl.equals(mStrImgs)) {
			return;
		}
		mStrImgs = imgsUrl;

		String[] arrUrls = imgsUrl.split(",");
		mListImgs.clear();
		for (String strUrl : arrUrls) {
			mListImgs.add(strUrl);
		}

		mAdvertisement.noteDataChange();
	}

	/**
	 * Copies the three counters from data_item to the join, praise and comment labels.
	 */
	private void drawCount() {
		mTxtJoint.setText(String.valueOf(mActivities.data_item.join_num));
		mTxtPraise.setText(String.valueOf(mActivities.data_item.like_num));
		mTxtComment.setText(String.valueOf(mActivities.data_item.comment_num));
	}

	/**
	 * 绘制评论列表
	 * @param blnIsMore 是否显示全部评论
	 */
	private void drawComment(boolean blnIsMore) {
		// Reuses existing rows, showing at most three when collapsed. With 6 comments collapsed,
		// intLen becomes 3 and the button shows. Expanding gives intLen 6 and intIndex 3, adds
		// three rows and binds only indices 3 to 5, because rows 0 to 2 are already bound.
		int intLen = 0;
		int intRegLen = mListModelComment.size();
		int intIndex = 0;

		if (Common.isEmtity(mActivities.data_cmt)) {
			intLen = 0;
		} else {
			intLen = mActivities.data_cmt.size();
		}

		if (intLen <= mIntInitCommentCount) {
			mBtnMoreComment.setVisibility(View.GONE);
		} else {
			if (!blnIsMore) {
				intLen = mIntInitCommentCount;
				mBtnMoreComment.setVisibility(View.VISIBLE);
			} else {
				intIndex = mIntInitCommentCount;
				mBtnMoreComment.setVisibility(View.GONE);
			}
		}

		if (intLen < intRegLen) {
			// Removes surplus rows from the end and trims the model list to match, keeping views
			// and models in step.
			mLlyUserComment.removeViews(intLen, intRegLen - intLen);
			mListModelComment = mListModelComment.subList(0, intLen);
		} else if (intLen > intRegLen) {
			ItemComment model;
			// Inflates only the missing rows, each given the shared listener array.
			for (int i = intRegLen; i < intLen; i++) {
				model = new ItemComment();
				model.setExcessiveObj(mOnclickListener);
				View convertView = mInflater.inflate(
						model.getLayoutId(), null);
				model.findView(convertView);
				mListModelComment.add(model);
				mLlyUserComment.addView(convertView);
			}
		}

		for (; intIndex < intLen; intIndex++) {
			ItemComment model = mListModelComment.get(intIndex);

			model.setData(mActivities.data_cmt.get(intIndex), intIndex);
		}
	}

	/**
	 * 绘制已报名的用户
	 */
	private void drawAlreadJoin() {
		// Uses the same reuse scheme as drawComment, with no collapsing: it adds or removes
		// avatars from the end so the count matches data_player, then rebinds every one.
		ActivitiesViewModel<User> model;
		int intLen = 0;
		int intRegLen = mListModelJoin.size();

		if (Common.isEmtity(mActivities.data_player)) {
			intLen = 0;
		} else {
			intLen = mActivities.data_player.size();
		}

		if (intLen > intRegLen) {
			for (int i = intRegLen; i < intLen; i++) {
				// Each avatar model comes from SchoolService and reports clicks to
				// mOnclickJoinUser.
				model = mSchoolService.createKnowingModel(mOnclickJoinUser);
				model.mParamater = mParameterJoin;
				mListModelJoin.add(model);
				mLlyAlreadyRegistration.addView(model.mView);
			}
		} else if (intLen < intRegLen) {
			mLlyAlreadyRegistration.removeViews(intLen, intRegLen - intLen);
			mListModelJoin = mListModelJoin.subList(0, intLen);
		}

		for (int i = 0; i < intLen; i++) {
			model = mListModelJoin.get(i);
			model.setData(mActivities.data_player.get(i));
		}
	}

	private View.OnClickListener mOnclickJoinUser = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// The avatar's tag is its User; tapping your own avatar opens the main screen's
			// bedroom page and closes this one, while another user's avatar opens the friend pager
			// with that uid.
			User user = (User) arg0.getTag();
			if (Common.userIsNull()) {
				mDialogLogin.show();
            } else if (user.uid == Common.getUser().uid.intValue()){
                Common.putValue(MainActivity.TYPE_KEY, MainActivity.TYPE_GOING_BEDROOM);
                startActivity(MainActivity.class);
                finish();
			} else {
				Common.putValue(user.uid);
				Common.putValue("iscare",false);
				startActivity(BedroomFriendsPagerActivity.class);
			}
		}
	};

	private View.OnClickListener mOnclickNext = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row's ItemComment; the reply list opens only when the comment has
			// replies, receiving the type, comment id and comment object through Common.
			ItemComment itemComment = (ItemComment) v.getTag();
			if (itemComment.mComment.reply_num > 0) {
				Common.putValue(ActivitiesCommentListActivity.KEY_TYPE, ActivitiesCommentListActivity.KEY_TYPE_COMMENT);
				Common.putValue(itemComment.mComment.id);
				Common.putValue(ActivitiesCommentListActivity.KEY_COMMENT,itemComment.mComment);
				startActivity(ActivitiesCommentListActivity.class);
			}
		}
	};

	private void moreComment() {
		// For example, a comment_num of 12 opens the list screen with this activity's id, while 6
		// expands the rows here.
		if (mActivities.data_item.comment_num > mIntMaxInitCommentCount) {
			Common.putValue(mIntActivitieId);
			Common.putValue(ActivitiesCommentListActivity.KEY_TYPE, COMMENT_TYPE_ACTIVITIES);
			startActivity(ActivitiesCommentListActivity.class);
		} else {
			drawComment(true);
		}
	}

}
