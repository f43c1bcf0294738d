/*
 * Shows the signed-in user's bedroom: a theme image sized to the screen width, an editable
 * door-plate name, the resident count, and a four-tab bar that swaps child fragments. initObject
 * builds the tab list, the image size and two cookie-carrying POST requests; findViews applies
 * that size, so it relies on initObject having run first. Each time the fragment is shown it
 * reloads the user, and a successful load stores the user in Common and fills the fields. Editing
 * the door plate posts the new name. Login and logout events from the host clear or refill the
 * fields and are passed on to the friends and dynamics children.
 */
package com.selleno.outplay.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.MyCallBackType;
import com.example.baseprojct.interf.SetDataFormate;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilNavigation;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.util.UtilSystem;
import com.google.gson.JsonElement;
import com.selleno.outplay.Common;
import com.selleno.outplay.MainActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.NavigationBedroom;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.service.BedroomService;
import com.selleno.outplay.util.UtilThread;
import com.selleno.outplay.widget.DialogEdt;

import java.util.ArrayList;
import java.util.List;

public class BedRoomFragment extends AbstractFragment implements MyCallBackType<Object>{

	/**
	 * Selection controller over mListNavigationItems; tab clicks reach it through
	 * mOnclickNavigation.
	 */
	private UtilNavigation mNavigation;
	// 用于布局参数设置
	private ImageViewParameter mParamaterTheme;
	private ImageView mImgTheme;
	private EditText mEdtDoorPlate;
	private TextView mTxtLivingNumber;
	/**
	 * Created on the first door-plate click and reused for every later one.
	 */
	private DialogEdt mDialog;
	// 用户联网
	private HttpKit mHttpUser;
	private HttpKit mHttpUpdateData;
	
	/**
	 * Kept as fields, unlike the washer and more tabs, so callBackByType can pass login and logout
	 * on to them.
	 */
	private FriendsFragment mFragmentFriends;
	private DynamicsFragment mFragmentDynamics;
	
	// 网络访问结果
	private UtilThread.HttpResult mResult;
	/**
	 * Handles the door-plate update request; assigned in setListener.
	 */
	private UtilThread.HttpResult mResultUpdate;
	
	// list navigation for change fragments
	private List<UtilNavigation.ItemNavigation> mListNavigationItems;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_bedroom);
	}
	@Override
	public void initObject() {
		super.initObject();
		mListNavigationItems = new ArrayList<UtilNavigation.ItemNavigation>(3);
		Resources resources = getResources();
		FragmentManager manager = getFragmentManager();
		mFragmentFriends = new FriendsFragment();
		mFragmentDynamics = new DynamicsFragment();
		View mNavigationOne = mView.findViewById(R.id.bedroom_navigation_one);
		View mNavigationTwo = mView.findViewById(R.id.bedroom_navigation_two);
		View mNavigationThree = mView.findViewById(R.id.bedroom_navigation_three);
		View mNavigationFour = mView.findViewById(R.id.bedroom_navigation_four);
		// init Navigation items
		mListNavigationItems.add(new NavigationBedroom(manager, mNavigationOne, mFragmentFriends, "室友",
				resources.getDrawable(R.drawable.style_bedroom_friend),mOnclickNavigation));
		mListNavigationItems.add(new NavigationBedroom(manager, mNavigationTwo, mFragmentDynamics, "动态",
				resources.getDrawable(R.drawable.style_bedroom_dynamics),mOnclickNavigation));
		mListNavigationItems.add(new NavigationBedroom(manager, mNavigationThree, new WasherFragment(), "洗衣机",
				resources.getDrawable(R.drawable.style_bedroom_washer),mOnclickNavigation));
		mListNavigationItems.add(new NavigationBedroom(manager, mNavigationFour, new MoreFragment(), "更多",
				resources.getDrawable(R.drawable.style_bedroom_more),mOnclickNavigation));
		// navigation object
		mNavigation = new UtilNavigation(mListNavigationItems);
		// Selects the roommates tab on creation, because it was added first.
		mNavigation.setNewSelectedByIndex(0);
		// 初始化主题图片布局信息 
		mParamaterTheme = new ImageViewParameter();
		mParamaterTheme.mBlnIsCach = false;
		DisplayMetrics metrics = UtilSystem.getSize(mFragmentActivity);
		mParamaterTheme.mIntWidth = metrics.widthPixels;
		// The height keeps the theme image in proportion to the screen width; the cast truncates,
		// so a product of 607.8 becomes 607.
		mParamaterTheme.mIntHeigth = (int)(metrics.widthPixels * BedroomService.BED_THEME_SIZE);
		
		String urls = getString(R.string.api_urls);
		mHttpUser = HttpKit.post(urls + getString(R.string.http_user_data)).selfRequest();
		mHttpUser.mBlnIsUseCookie = true;
		
		mHttpUpdateData = HttpKit.post(urls + getString(R.string.http_bedroom_update)).selfRequest();
		mHttpUpdateData.mBlnIsUseCookie = true;
	}
	
	@Override
	public void findViews() {
		super.findViews();
		mImgTheme = (ImageView) mView.findViewById(R.id.bedroom_img_theme);
		ViewGroup.LayoutParams layoutParams = mImgTheme.getLayoutParams();
		// Only the height is changed, and it is read from mParamaterTheme, which initObject must
		// already have built.
		layoutParams.height = mParamaterTheme.mIntHeigth;
		
		mEdtDoorPlate = (EditText) mView.findViewById(R.id.bedroom_txt_doorplate);
		mTxtLivingNumber = (TextView) mView.findViewById(R.id.bedroom_txt_living);
		
	}
	
	@Override
	public void fragmentShow() {
		super.fragmentShow();
		if (mHttpUser != null) {
			// Reloads the user on every show; the response goes to mResult, which setListener
			// assigns.
			UtilThread.openThread(mHttpUser, mResult);
		}
	}

	@Override
	public void setListener() {
		super.setListener();
		mResultUpdate = new UtilThread.HttpResult() {
			@Override
			public void success(JsonElement successResult, String msg) {
				makeToast(msg);
			}
			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
				// A failed update blanks the field, which already shows the text entered in the
				// dialog.
				mEdtDoorPlate.setText("");
			}
		};
		
		mEdtDoorPlate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDialog == null) {
					// The dialog's starting text is read only here, at first creation; later
					// clicks reopen the same dialog.
					mDialog = new DialogEdt(mFragmentActivity, "门牌号", mEdtDoorPlate.getText().toString());
					mDialog.setOKListener(new SetDataFormate<String>() {
						@Override
						public void setData(String t) {
							mEdtDoorPlate.setText(t);
							// The shared HttpKit is cleared so no earlier parameters go with this
							// request; the field changes before the server answers.
							mHttpUpdateData.clear();
							mHttpUpdateData.putParmater("name", t);
							mHttpUpdateData.putParmater("debug", 1);
							UtilThread.openThread(mFragmentActivity, mHttpUpdateData, mResultUpdate);
						}
					});
				}
				mDialog.show();
			}
		});
		
		mEdtDoorPlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				UtilLog.log(BedRoomFragment.class, "hasFocus:" + hasFocus);
			}
		});
		
		mResult = new UtilThread.HttpResult() {
			@Override
			public void success(JsonElement successResult, String msg) {
				try {
					UserDetail user = UtilSelfJson.getModel(successResult,
							UserDetail.class);
					// A null model leaves the stored user and the fields unchanged, and a parse
					// exception is swallowed below with the same result.
					if (user != null) {
						Common.setUser(user);
						// 需要把数据显示在页面上
						BedRoomFragment.this.setData(user);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		};
		
		// Fills the fields from a user already held in Common, before the network reload finishes.
		UserDetail userDetail = Common.getUser();
		if (userDetail != null) {
			setData(userDetail);
		}

	}
	
	private void setData(UserDetail user) {
		if (user != null) {
			mEdtDoorPlate.setText(user.home_name);
			// String.valueOf hands setText text; a bare int would be taken as a resource id.
			mTxtLivingNumber.setText(String.valueOf(user.home_member_num));
		}
	}

	private View.OnClickListener mOnclickNavigation = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All four tab views share this listener, so the navigation finds the tab from the
			// clicked view.
			mNavigation.setNewSelectedByView(v);
		}
	};

	@Override
	public void callBackByType(int type, Object t) {
		// views not created yet
		if (mEdtDoorPlate != null) {
			// Logout blanks both fields and login refills them from Common; in both cases the same
			// event goes on to the friends and dynamics children.
			switch (type) {
			case MainActivity.TYPE_USER_CANCELLATION:
				//清空
				mEdtDoorPlate.setText("");
				mTxtLivingNumber.setText("");
				mFragmentFriends.callBackByType(MainActivity.TYPE_USER_CANCELLATION, null);
				mFragmentDynamics.callBackByType(MainActivity.TYPE_USER_CANCELLATION, null);
				break;
			case MainActivity.TYPE_USER_LOGIN:
				// 重新装载
				setData(Common.getUser());
				mFragmentFriends.callBackByType(MainActivity.TYPE_USER_LOGIN, null);
				mFragmentDynamics.callBackByType(MainActivity.TYPE_USER_LOGIN, null);
				break;

			default:
				break;
			}
		}
	}
}
