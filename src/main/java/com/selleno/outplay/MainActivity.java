/*
 * Main screen with three bottom tabs (school, bedroom, activities) managed by UtilNavigation, with
 * two swappable title bars above them. Tab taps go through navigtionClick, and every tab change
 * that alters the header calls headChange to swap bars and set the title. Login, logout,
 * head-image and go-to-bedroom events arrive either as a broadcast on BROADCAST_MAIN or as a value
 * stored in Common under TYPE_KEY that onResume picks up. Both paths end in managerType, which
 * updates the head image and forwards login state to the bedroom and activities fragments. The
 * bedroom tab requires a logged-in user.
 */
package com.selleno.outplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.interf.AbstractFragmentActivity;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilNavigation;
import com.example.baseprojct.util.UtilNavigation.ItemNavigation;
import com.example.baseprojct.util.UtilSystem;
import com.selleno.outplay.adapter.NavigationMain;
import com.selleno.outplay.fragment.ActiveFragment;
import com.selleno.outplay.fragment.BedRoomFragment;
import com.selleno.outplay.fragment.SchoolFragment;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.service.ProgressService;
import com.selleno.outplay.widget.DialogYesNo;

import java.util.ArrayList;
import java.util.List;

/***
 * 主界面
 * 
 *
 */
public class MainActivity extends AbstractFragmentActivity  {
	/**
	 * 广播接收器的传送Key
	 */
	public static final String TYPE_KEY = "mainActivity_key" ;
	/**
	 * 广播类型 ： 头像改改变
	 */
	public static final int TYPE_CHANGE_HEAD = 0 ;
	/**
	 * 广播类型 ： 用户注销
	 */
	public static final int TYPE_USER_CANCELLATION = 1 ;
	/**
	 * 广播类型  ：用户登陆
	 */
	public static final int TYPE_USER_LOGIN = 2 ;
	/**
	 * 广播类型 去往我的寝室
	 */
	public static final int TYPE_GOING_BEDROOM = 3 ;

	/**
	 * Intent action the receiver is registered for; senders put one of the TYPE_ constants under
	 * TYPE_KEY.
	 */
	public static final String BROADCAST_MAIN = "com.selleno.outplay.MainActivity" ;
	/**
	 * 界面动画 ： 进入
	 */
	private Animation mAnimationVisible ;
	/**
	 * 界面动画 ： 隐藏
	 */
	private Animation mAnimationGon ;
	/**
	 * 底部导航自定义类
	 */
	public UtilNavigation mNavigation;
	/**
	 * 导航所形象的项目
	 */
	private List<ItemNavigation> mListNavigationItems ;

	////fragment 
	private BedRoomFragment mFragmentBedroom;
	private ActiveFragment mFragmentActivity ;

	////head
	private RelativeLayout mRlyHeadActivities ;
	private RelativeLayout mRlyHeadUser ;
	private ViewGroup  mGroupView ;
	private TextView mTxtTitle ;
	private ImageView 
					mImgHead ,
					 mImgSearch ;
	/**
	 * app 名称
	 */
	private String mStrAppName ;
	/**
	 * 接收器处理过程
	 */
	private BroadcastReceiver mBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without TYPE_KEY falls back to TYPE_CHANGE_HEAD, so it reloads the head
			// image.
			int type = intent.getIntExtra(TYPE_KEY, TYPE_CHANGE_HEAD);
			managerType(type);
		}
	};

	/**
	 * Shown instead of switching tabs when the bedroom tab is tapped with no logged-in user.
	 */
	private DialogYesNo  mDialogUserLogin ;
	/**
	 * 用户头像处理参数
	 */
	private ImageViewParameter mParamterUserHead ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_main);

	}
	@Override
	public void initObject() {
		super.initObject();
		Resources res = getResources();
		FragmentManager manager = getSupportFragmentManager();

		mFragmentBedroom = new BedRoomFragment();
		mFragmentActivity = new ActiveFragment() ;

		// The insertion order fixes the tab indices: 0 school, 1 bedroom, 2 activities. The
		// literal indices in navigtionClick, onResume, headChange and managerType depend on this
		// order.
		mListNavigationItems = new ArrayList<ItemNavigation>(3);
		mListNavigationItems.add(new NavigationMain(this,  manager, new SchoolFragment(), "学校", R.id.main_lly_navigation_school, res.getDrawable(R.drawable.style_nv_school))); 
		mListNavigationItems.add(new NavigationMain(this,  manager, mFragmentBedroom, "寝室",  R.id.main_lly_navigation_bedroom,  res.getDrawable(R.drawable.style_nv_bedroom))); 
		mListNavigationItems.add(new NavigationMain(this, manager, mFragmentActivity, "活动",R.id.main_lly_navigation_active,  res.getDrawable(R.drawable.style_nv_activies))); 

		// The school tab (index 0) is selected first, which matches the user title bar being the
		// one visible at start.
		mNavigation = new UtilNavigation(mListNavigationItems) ;
		mNavigation.setNewSelectedByIndex(0);

		// Head images loaded with this parameter are drawn as circles.
		mParamterUserHead = new ImageViewParameter(false);
		mParamterUserHead.mBlnIsCicle = true;

		mStrAppName = getString(R.string.app_name);
		// Half-second fades: mAnimationVisible takes alpha from 0 to 1 and mAnimationGon from 1 to
		// 0, played on the two title bars when they swap.
		mAnimationVisible = new AlphaAnimation(0, 1);
		mAnimationGon =new AlphaAnimation(1, 0);
		mAnimationVisible.setDuration(500);
		mAnimationGon.setDuration(500);
	}

	@Override
	public void findViews() {
		super.findViews();

		mRlyHeadActivities = (RelativeLayout) findViewById(R.id.main_rly_head_activities) ;
		mRlyHeadUser = (RelativeLayout) findViewById(R.id.main_rly_head_user);

		mImgHead = (ImageView)mRlyHeadUser.findViewById(R.id.outplay_img_head);
		mTxtTitle = (TextView)mRlyHeadUser.findViewById(R.id.outplay_txt_title);
		// The parent of the fling view is handed to UserDataActivity through Common under
		// "gropView" when the head is tapped.
		mGroupView = (ViewGroup) findViewById(R.id.fling).getParent();
		mImgSearch = (ImageView) mRlyHeadUser.findViewById(R.id.outplay_img_search);

		mDialogUserLogin = new DialogYesNo(this) ;

		IntentFilter filter = new IntentFilter() ;
		filter.addAction(BROADCAST_MAIN) ;

		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mBroadCast, filter);
		
		//更改头像
		UserDetail user = Common.getUser() ;
		// With no user the head keeps the image from the layout.
		if(user != null){ 
			Common.loadImg(user.face_url, mImgHead, mParamterUserHead);
		}
		
		// A missing preference counts as true, so the progress service is started unless the user
		// has switched the check off.
		boolean isCheck = Common.getShare(this).getBoolean(Common.SHARE_AUTO_CHECK_VERSION, true) ;
		if(isCheck) {
			Intent intent = new Intent(this,ProgressService.class);
			startService(intent);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The head opens the login screen when no user is stored, otherwise the profile screen.
		case R.id.outplay_img_head:
			if(Common.userIsNull()){
				startActivity(UserLoginActivity.class);
			}else{
				Common.putValue("gropView", mGroupView);
				startActivity(UserDataActivity.class);
			}
			break;
		case R.id.outplay_img_search:
			startActivity(UserSearchActivity.class);
			break ;

		default:
			break;
		}
	}

	/***
	 * 底部选项导航点击时间
	 * @param view
	 */
	public void navigtionClick(View view){
		// The index is read before the selection can change, so headChange gets both the old and
		// the new tab.
		int nowIndex = mNavigation.getNowIndex();
		ItemNavigation item = (ItemNavigation)view.getTag() ;
		// Index 1 is the bedroom tab. Without a user the dialog is shown and the selection stays
		// where it was.
		if(
				mListNavigationItems.indexOf(item) == 1 && 
				Common.userIsNull()
				){
				mDialogUserLogin.show() ;
		}else{
			// headChange runs only when the selection really changed, so re-tapping the current
			// tab does nothing.
			boolean isNewClick = mNavigation.setNewSelectedByView(view);

			if(isNewClick) {
				int newIndex = mNavigation.getNowIndex() ;
				headChange(nowIndex, newIndex);
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped when the navigation has not been built yet.
		if(mNavigation != null ) {
			// If the user logged out while on the bedroom tab, the screen falls back to school.
			// Otherwise a pending event left in Common is handled; removeValue makes it run only
			// once.
			if(
					mNavigation.getNowIndex() == 1 && 
					Common.userIsNull()){
				mNavigation.setNewSelectedByIndex(0);
				headChange(1, 0);
			}else{ 
				Integer type = (Integer) Common.removeValue(TYPE_KEY) ;
				if(type != null) {
					managerType(type);
				}
			}	
		}
		
	}
	/**
	 * 交换Head位置
	 * @param oldIndex
	 * @param newIndex
	 */
	private void headChange(int oldIndex , int newIndex) {
		// With indices 0..2 the sum reaches 2 only when one side is the activities tab. Example:
		// 0→2 and 2→0 give 2, and 1→2 gives 3, so the bars swap. 0→1 and 1→0 give 1, so no swap
		// happens. Leaving tab 2 brings back the user bar; entering it shows the activities bar.
		if(oldIndex + newIndex >= 2) {
			if(oldIndex == 2) {
				mRlyHeadActivities.setVisibility(View.GONE);
				mRlyHeadUser.setVisibility(View.VISIBLE);

				mRlyHeadActivities.startAnimation(mAnimationGon);
				mRlyHeadUser.startAnimation(mAnimationVisible);
			}else { 
				mRlyHeadActivities.setVisibility(View.VISIBLE);
				mRlyHeadUser.setVisibility(View.GONE);
				mRlyHeadActivities.startAnimation(mAnimationVisible);
				mRlyHeadUser.startAnimation(mAnimationGon);
			}
		}
		// The search icon and the "我的寝室" title belong to the bedroom tab; index 0 hides the icon
		// and restores the app name. Index 2 leaves both unchanged.
		boolean isShow = mImgSearch.getVisibility() == View.VISIBLE ?true :false  ;
		if( newIndex == 0 && isShow) {
			mImgSearch.setVisibility(View.INVISIBLE);
			mTxtTitle.setText(mStrAppName);
		}else if (newIndex == 1 && !isShow){ 
			mTxtTitle.setText("我的寝室");
			mImgSearch.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadCast) ;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// When doubleExit returns false, a toast asks for a second press and the key is
			// consumed. Otherwise all activities are closed through AbstractActivity.exit before
			// the default handling.
			if(!UtilSystem.doubleExit()){
				this.makeToast("请再点击一次退出");
				return true ;
			}
			AbstractActivity.exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared handler for broadcast and onResume events. Logout and login are forwarded to both the
	 * bedroom and activities fragments; the school fragment is not kept, so it gets no callback.
	 */
	private void managerType(int type ) {
		switch (type) {
		case TYPE_CHANGE_HEAD://更改用户头像
			Common.loadImg(Common.getUser().face_url, mImgHead, mParamterUserHead);
			break;

		case TYPE_USER_CANCELLATION: //用户注销
			// Logout clears the stored user, the session id and the bind flag, then resets the
			// head to the default image.
			Common.setUser(null);
			HttpKit.PHPSESSID = null ; 
			SharedPreferences.Editor editor  = Common.getEditor(MainActivity.this) ;
			editor.putBoolean(Common.SHARE_KEY_IS_BIND, false).commit() ;

			mImgHead.setImageResource(R.drawable.icon_defualt_user_head);
			mFragmentActivity.callBackByType(TYPE_USER_CANCELLATION,null);
			mFragmentBedroom.callBackByType(TYPE_USER_CANCELLATION, null);
			break ;
		case TYPE_USER_LOGIN://用户登陆
			mFragmentBedroom.callBackByType(TYPE_USER_LOGIN, null);
			mFragmentActivity.callBackByType(TYPE_USER_LOGIN, null);
			Common.loadImg(Common.getUser().face_url, mImgHead, mParamterUserHead);
			
			break ;
		case TYPE_GOING_BEDROOM :
			// Switches to the bedroom tab only when it is not already selected, so headChange
			// always gets two different indices.
			int old = mNavigation.getNowIndex() ;
			if(old != 1 ) {
				mNavigation.setNewSelectedByIndex(1);
				headChange(old, 1) ;
			}
			break ;
		default:
			break;
		}
	}


}
