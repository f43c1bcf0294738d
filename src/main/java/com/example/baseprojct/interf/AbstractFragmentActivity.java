/*
 * FragmentActivity counterpart of AbstractActivity. Both onCreate variants hide the title bar, set
 * the content view, run initObject, findViews and setListener, and register the activity in
 * AbstractActivity's shared list; onDestroy leaves that list again. It offers the same animated
 * navigation, toast and reusable loading dialog, which hosted AbstractFragment instances call
 * through their cached reference.
 */
package com.example.baseprojct.interf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.example.baseprojct.util.UtilMessage;
import com.example.baseproject.R;

/**
 * Activity的二级抽象类fragmentActivity 用于实现常用的方法和打屏或者关闭以及实现跳转acitivity的页面
 * 
 * 
 */
public class AbstractFragmentActivity extends FragmentActivity implements View.OnClickListener, IUiUtile, IActivity {
	private Dialog mDialog;

	/**
	 * 开启的页面有header的页面
	 * 
	 * @param saveInstanceState
	 * @param loayout
	 */
	protected void onCreate(Bundle saveInstanceState, int loayout) {
		// The title removal must be requested before setContentView. Unlike AbstractActivity's int
		// variant, this one also hides the title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(loayout);
		super.onCreate(saveInstanceState);
		initObject();
		findViews();
		setListener();
		// Registering through AbstractActivity's static methods puts this activity in the same
		// list that exit and findActivity walk.
		AbstractActivity.addActivity(this);

	}

	/**
	 * 已View为layout的页面 无header的页面
	 * 
	 * @param saveInstanceState
	 * @param loayout
	 */
	protected void onCreate(Bundle saveInstanceState, View loayout) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(loayout);
		initObject();
		findViews();
		setListener();
		AbstractActivity.addActivity(this);
		// In this variant, super.onCreate runs last, after the setup hooks and registration.
		super.onCreate(saveInstanceState);
	}

	@Override
	protected void onDestroy() {
		// remove(Activity) calls finish() again, which runs the override below with its exit
		// animation, and then drops this activity from the shared list.
		AbstractActivity.remove(this);
		super.onDestroy();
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

	/**
	 * 显示加载对话框
	 */
	@Override
	public void showLoading() {
		if (mDialog == null) {
			// The dialog is built once and shown again on later calls.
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
	public void finish() {
		super.finish();
		// Every finish sets the exit animation.
		overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
	}
}
