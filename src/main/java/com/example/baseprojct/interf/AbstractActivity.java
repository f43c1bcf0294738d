/*
 * Base activity that runs a fixed setup sequence (initObject, findViews, setListener) after
 * setting the content view. It keeps each activity created this way in one static list, so pages
 * can be found, finished, or all closed at once. AbstractFragmentActivity registers in the same
 * list through addActivity and remove. The class also provides animated navigation, toasts and a
 * reusable loading dialog through UtilMessage.
 */
package com.example.baseprojct.interf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.baseprojct.util.UtilMessage;
import com.example.baseproject.R;

import java.util.LinkedList;

/**
 * Activity的抽象类，实现了一些必须的接口
 * 
 */
public abstract class AbstractActivity extends Activity implements View.OnClickListener, IUiUtile, IActivity {
	private boolean mBlnRightBack;
	/**
	 * Shared by all activities and ordered by registration, so getActivity returns the oldest
	 * registered activity still present.
	 */
	private static final LinkedList<Activity> STACK_ACTIVITY = new LinkedList<Activity>();
	private boolean mBlnIsUse;
	private Dialog mDialog;

	/**
	 * 开启的页面有header的页面
	 * 
	 * @param saveInstanceState
	 * @param loayout
	 */
	protected void onCreate(Bundle saveInstanceState, int loayout) {
		// The content view is set before the setup hooks, so findViews can look up views. The
		// activity is registered only after all three hooks return.
		setContentView(loayout);
		super.onCreate(saveInstanceState);
		initObject();
		findViews();
		setListener();
		STACK_ACTIVITY.add(this);	

	}

	/**
	 * 已View为layout的页面 无header的页面
	 * 
	 * @param saveInstanceState
	 * @param loayout
	 */
	protected void onCreate(Bundle saveInstanceState, View loayout) {
		// requestWindowFeature must come before setContentView. In this variant, super.onCreate
		// runs last, after setup and registration.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(loayout);
		initObject();
		findViews();
		setListener();	
		STACK_ACTIVITY.add(this);

		super.onCreate(saveInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initObject() {
	}

	@Override
	public void findViews() {
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
	}	

	@Override
	protected void onDestroy() {
		// Unregistering here keeps the list from holding destroyed activities.
		STACK_ACTIVITY.remove(this);
		super.onDestroy();
	}

	public static void exit() {
		// The list is created when the class loads, so this check always passes and the process is
		// always ended after every activity is finished.
		if (STACK_ACTIVITY != null) {
			for (Activity ac : STACK_ACTIVITY) {
				ac.finish();
			}
			System.exit(0);
		}
	}
	
	/**
	 * Finishes the activity and removes it from the list.
	 */
	public static void remove(Activity activity) {
		if (activity != null) {
			activity.finish();
			// The activity is both finished and dropped from the list; its later onDestroy removal
			// then finds nothing.
			STACK_ACTIVITY.remove(activity);
		}
	}
	
	/**
	 * 移除并关闭指定的Activity
	 * 
	 * @param cls
	 *            activity
	 * @return 是否移除了指定boolean
	 */
	public static boolean remove(Class<? extends Activity> cls) {
		 // Only the first activity whose class equals cls exactly is finished; a subclass does not
		 // match. The activity stays in the list until its own onDestroy removes it.
		 boolean blnIsRemove = false;
		for (Activity activity : STACK_ACTIVITY) {
			if (activity.getClass() == cls) {
				activity.finish();
				blnIsRemove = true;
				break;
			}
		}

		return blnIsRemove;
	}

	/**
	 * 加入到集合中
	 * 
	 * @param activity
	 *            activity
	 */
	public static void addActivity(Activity activity) {
		STACK_ACTIVITY.add(activity);
	}

	/**
	 * 从集合中查找指定的Activity
	 * 
	 * @param cls
	 *            Activity
	 * @return 找到的activity
	 */
	public static Activity findActivity(Class<?> cls) {
		// Matches the exact class, takes the first match in list order, and returns null when
		// nothing matches.
		Activity targetActivity = null;
		for (Activity activity : STACK_ACTIVITY) {
			if (activity.getClass() == cls) {
				targetActivity = activity;
				break;
			}
		}
		return targetActivity;
	}
	

	public static  Activity getActivity(){
		// Returns null when no activity is registered.
		return (STACK_ACTIVITY.size()>0)?STACK_ACTIVITY.getFirst():null;
	}

	
	@Override
	public void startActivity(Class<? extends Activity> toActivity, Bundle bundle) {
		Intent intent = new Intent(this, toActivity);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.next_in, R.anim.next_out);		
	}

	@Override
	public void startActivity(Class<? extends Activity> toActivity) {
		startActivity(toActivity, null);
	}

	@Override
	public void makeToast(String message) {
		UtilMessage.hintMessage(this, message);
	}

	@Override
	public void showLoading() {
		// The dialog is built once and shown again on later calls.
		if (mDialog == null) {
			mDialog = UtilMessage.showLoadingDialog(this);
		} else {
			mDialog.show();
		}
	}

	@Override
	public void stopLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including finishNoAnim, sets the exit animation.
		overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
	}
	/**
	 * 结束页面无动画
	 */
	public void finishNoAnim(){
		// 走页面自己的finish()，只去掉结束动画
		finish();
		// Replaces the transition that finish() just set, so no animation plays.
		overridePendingTransition(0, 0);
	}
}
