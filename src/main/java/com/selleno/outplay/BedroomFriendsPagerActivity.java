/*
 * Shows another user's dorm page: a header with the dorm name, member count and title, above a
 * four-page ViewPager whose pages stay in step with a navigation bar. The user id and a follow
 * flag arrive through the Common cache. initObject takes them out, and they are saved again when
 * the activity is recreated. findViews builds the pages and sends a user-data request. If the
 * follow flag is false, a second request asks for the follow status before setData fills the
 * header and calls fragmentShow on every page.
 */
package com.selleno.outplay;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.AbstractFragmentActivity;
import com.example.baseprojct.interf.SetDataFormate;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilNavigation;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.util.UtilSystem;
import com.google.gson.JsonElement;
import com.selleno.outplay.adapter.AdapterFragment;
import com.selleno.outplay.adapter.NavigationBedroomFriends;
import com.selleno.outplay.fragment.FriendsActivitesFragment;
import com.selleno.outplay.fragment.FriendsEquipmentFragment;
import com.selleno.outplay.fragment.FriendsHomeFragment;
import com.selleno.outplay.fragment.FriendsOthersFragment;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.util.UtilThread;

import java.util.ArrayList;
import java.util.List;

public class BedroomFriendsPagerActivity extends AbstractFragmentActivity
		implements SetDataFormate<UserDetail> {
	private ViewPager mPager;
	/**
	 * Indexed in the same order as mListNavigationItems, so a navigation index is also a page
	 * index; the click listener and onPageSelected both rely on this.
	 */
	private AbstractFragment[] mFragments;
	/**
	 * Selects the tapped item, moves the pager to its index and tells that page it is shown, so a
	 * tap ends in the same state as a swipe.
	 */
	private View.OnClickListener mOnclickNavigation = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mNavigation.setNewSelectedByView(v);
			mPager.setCurrentItem(mNavigation.getNowIndex());
			mFragments[mNavigation.getNowIndex()].fragmentShow();
		}
	};
	private List<UtilNavigation.ItemNavigation> mListNavigationItems;
	private UtilNavigation mNavigation;
	private ImageView mImgTheme;
	private TextView mTxtDoorPlate;
	private TextView mTxtLivingNumber;
	public int mIntUserId;
	private TextView mTxtTitle;
	public UserDetail mUser;
	private ImageViewParameter mParamaterTheme;
	/**
	 * When true, findViews skips the follow-status request; otherwise that request's answer
	 * overwrites it.
	 */
	public boolean mBlnIsCare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时（如旋转屏幕）缓存里的id和关注状态已被取走，从保存的状态恢复
		if (savedInstanceState != null) {
			// Stored under the default key, because initObject takes the id with the no-argument
			// getValue.
			Common.putValue(savedInstanceState.getInt("uid"));
			Common.putValue("iscare", savedInstanceState.getBoolean("iscare"));
		}
		super.onCreate(savedInstanceState, R.layout.fragment_friend_pager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("uid", mIntUserId);
		outState.putBoolean("iscare", mBlnIsCare);
	}

	@Override
	public void initObject() {
		super.initObject();
		// Removes the id from the default slot. The cast unboxes, so the launching code must have
		// put an Integer there, and likewise a Boolean under iscare below; otherwise unboxing
		// throws NullPointerException.
		mIntUserId = (Integer) Common.getValue();
		// Puts the id back under the uid key, where getValue("uid") can read it without removing
		// it.
		Common.putValue("uid", mIntUserId);
		mBlnIsCare = (Boolean) Common.removeValue("iscare");
		View navigationHome = findViewById(R.id.bedroom_navigation_one);
		View navigationActivites = findViewById(R.id.bedroom_navigation_two);
		View navigationOthers = findViewById(R.id.bedroom_navigation_three);
		View navigationEquipment = findViewById(R.id.bedroom_navigation_four);
		Resources resources = getResources();

		// Items are added in page order 0 to 3 and must match the order of mFragments; the first
		// and third items share a drawable.
		mListNavigationItems = new ArrayList<UtilNavigation.ItemNavigation>(4);

		NavigationBedroomFriends temp = new NavigationBedroomFriends(
				navigationHome, "小屋", resources
						.getDrawable(R.drawable.style_bedroom_friend),
				mOnclickNavigation);
		mListNavigationItems.add(temp);

		temp = new NavigationBedroomFriends(navigationActivites, "活动",
				resources.getDrawable(R.drawable.style_bedroom_dynamics),
				mOnclickNavigation);
		mListNavigationItems.add(temp);

		temp = new NavigationBedroomFriends(navigationOthers, "室友",
				resources.getDrawable(R.drawable.style_bedroom_friend),
				mOnclickNavigation);
		mListNavigationItems.add(temp);

		temp = new NavigationBedroomFriends(navigationEquipment, "设备",
				resources.getDrawable(R.drawable.style_bedroom_more),
				mOnclickNavigation);
		mListNavigationItems.add(temp);

		mNavigation = new UtilNavigation(mListNavigationItems);
		// Starts on the first item, which matches the pager's initial page.
		mNavigation.setNewSelectedByIndex(0);

		mParamaterTheme = new ImageViewParameter();
		mParamaterTheme.mBlnIsCach = false;
		DisplayMetrics size = UtilSystem.getSize(this);
		mParamaterTheme.mIntWidth = size.widthPixels;
		// The theme image is as wide as the screen and 40% as tall: a 1080-pixel-wide screen gives
		// 1080 × 0.4 = 432 pixels.
		mParamaterTheme.mIntHeigth = (int) (size.widthPixels * 0.4f);
	}

	@Override
	public void findViews() {
		super.findViews();
		mPager = (ViewPager) findViewById(R.id.bedroom_pager_content);
		mTxtTitle = (TextView) findViewById(R.id.head_txt_title);
		// 设置数据对象
		mFragments = new AbstractFragment[4];
		mFragments[0] = new FriendsHomeFragment();
		mFragments[1] = new FriendsActivitesFragment();
		mFragments[2] = new FriendsOthersFragment();
		mFragments[3] = new FriendsEquipmentFragment();
		// The adapter serves pages from this array, so the array's order decides which page each
		// navigation index opens.
		mPager.setAdapter(new AdapterFragment(
				getSupportFragmentManager(), mFragments));

		mImgTheme = (ImageView) findViewById(R.id.bedroom_img_theme);
		ViewGroup.LayoutParams layoutParams = mImgTheme.getLayoutParams();
		// Uses mParamaterTheme from initObject, so initObject must run before findViews; the
		// height is written into the view's existing layout params.
		layoutParams.height = mParamaterTheme.mIntHeigth;
		mTxtDoorPlate = (TextView) findViewById(R.id.bedroom_txt_doorplate);
		mTxtLivingNumber = (TextView) findViewById(R.id.bedroom_txt_living);

		String url = new StringBuilder(getString(R.string.api_urls))
				.append(getString(R.string.http_user_data)).toString();
		// A cookie-carrying POST for the viewed user's data. The loading indicator stays on until
		// one of the branches below calls stopLoading.
		HttpKit httpKit = HttpKit.post(url).selfRequest();
		httpKit.mBlnIsUseCookie = true;
		httpKit.putParmater("uid", mIntUserId);
		showLoading();
		UtilThread.HttpResult result = new UtilThread.HttpResult() {

			@Override
			public void success(JsonElement successResult,String msg) {
				try {
					mUser = UtilSelfJson.getModel(successResult,
							UserDetail.class);
				} catch (Exception e) {
					stopLoading();
					makeToast("服务器数据格式异常");
				}
				if (mUser != null) {
					// If the follow state is already known, the page is shown at once. Otherwise
					// the server is asked, and the page is shown whether that request succeeds or
					// fails; on failure the old flag is kept.
					if (mBlnIsCare) {
						stopLoading();
						setData(mUser);
					} else {
						String url = new StringBuilder(
								getString(R.string.api_urls))
								.append(getString(R.string.http_bedroom_is_care))
								.toString();
						HttpKit httpKit = HttpKit.post(url).selfRequest();
						httpKit.mBlnIsUseCookie = true;
						httpKit.putParmater("uid", mIntUserId);
						UtilThread.openThread(httpKit, new UtilThread.HttpResult() {

							@Override
							public void success(JsonElement successResult,
									String msg) {
								mBlnIsCare = successResult.getAsBoolean();
								stopLoading();
								setData(mUser);
							}
							

							@Override
							public void fail(String failsResult) {
								stopLoading();
								setData(mUser);
							}
						});
					}
				} else {
					stopLoading();
				}
			}

			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
				stopLoading();
			}
		};
		// Starts the first request; every later step runs from its callbacks.
		UtilThread.openThread(httpKit, result);

	}

	@Override
	public void setListener() {
		super.setListener();
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the navigation bar in step when the user swipes, and uses the same index
				// to pick the fragment.
				mNavigation.setNewSelectedByIndex(arg0);
				mFragments[arg0].fragmentShow();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
		mPager.setOnPageChangeListener(listener);
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first for every view; after that only the header back button is acted
		// on.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_img_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setData(UserDetail data) {
		mTxtDoorPlate.setText(data.home_name);
		// Converted to a String because TextView.setText with an int would be read as a resource
		// id.
		mTxtLivingNumber.setText(String.valueOf(data.home_member_num));
		mTxtTitle.setText(String.format("%s的寝室", data.name));

		// Every page gets fragmentShow once the user is loaded, not only the visible one.
		for (AbstractFragment fragment : mFragments) {
			fragment.fragmentShow();
		}
	}

}
