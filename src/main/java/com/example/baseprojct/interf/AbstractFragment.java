/*
 * Base fragment that inflates its layout once and keeps it in mView. initObject, findViews and
 * setListener run only on that first inflation; later calls detach the kept view from its old
 * parent and return it again. initObject caches the host as an AbstractFragmentActivity, which the
 * dialog, toast and navigation methods here all use. So the host must be of that type, and the
 * view must already have been created before those methods are called.
 */
package com.example.baseprojct.interf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseproject.R;

/**
 * 自定义Fragment的父类
 * 
 * 
 */
public class AbstractFragment extends Fragment implements View.OnClickListener,
		IUiUtile, IActivity {
	/**
	 * Set in initObject by casting getActivity(); a host of another type throws ClassCastException
	 * there.
	 */
	protected AbstractFragmentActivity mFragmentActivity;
	private Dialog mDialog;
	private Dialog mDialogProgress;
	protected View mView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int layout) {
		if (mView == null) {
			mView = inflater.inflate(layout, container, false);
			initObject();
			findViews();
			setListener();
		} else {
			// A view that still has a parent cannot be added to a new container, so it is first
			// removed from the old one.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		// The value returned by super is ignored; the kept mView is always returned.
		super.onCreateView(inflater, container, savedInstanceState);
		return mView;
	}

	@Override
	public void initObject() {
		mFragmentActivity = (AbstractFragmentActivity) getActivity();		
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

	/**
	 * fragment显示时调用的方法
	 */
	public void fragmentShow() {

	}

	/**
	 * fragment隐藏时调用的方法
	 */
	public void fragmentHid() {

	}

	@Override
	public void showLoading() {
		if (mDialog == null) {
			// Built once with the host activity and shown again on later calls.
			mDialog = UtilMessage.showLoadingDialog(mFragmentActivity);

		} else {
			mDialog.show();
		}
	}
	

	protected void showProgressLoading(HttpKit httpKit) {
		// Each call creates a new progress dialog and replaces the reference, so stopLoading
		// dismisses only the latest one.
		mDialogProgress = UtilMessage.showProgressLoading(mFragmentActivity, httpKit);

	}

	@Override
	public void stopLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Both dialogs are dismissed, whichever of them exist.
		if (mDialogProgress != null) {
			mDialogProgress.dismiss();
		}
	}

	@Override
	public void startActivity(Class<? extends Activity> toActivity,
			Bundle bundle) {
		Intent intent = new Intent(mFragmentActivity, toActivity);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		// Fragment has no overridePendingTransition, so the transition is set on the host
		// activity.
		mFragmentActivity.overridePendingTransition(R.anim.next_in,
				R.anim.next_out);
	}

	@Override
	public void startActivity(Class<? extends Activity> toActivity) {
		startActivity(toActivity, null);
	}

	@Override
	public void makeToast(String message) {
		UtilMessage.hintMessage(mFragmentActivity, message);
	}
}
