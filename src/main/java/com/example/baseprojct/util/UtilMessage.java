/*
 * Shows short toasts and custom-styled loading dialogs. The progress variant hands a listener to
 * the HttpKit so that reported lengths and counts drive the RoundProgress in the dialog. Both
 * dialogs follow the static isCancel flag for back-press cancelling and ignore outside touches.
 */
package com.example.baseprojct.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.example.baseprojct.widget.RoundProgress;
import com.example.baseproject.R;

/**
 * <p>工具类{@link UtilMessage}
 * *显示提示消息,包括 Dialog,吐司
 */
public class UtilMessage {
	
	/**是否可以取消Dialog*/
	public static boolean isCancel = true;
	
	/**
	 * 根据传入的内容实行简单的Toast消息显示<br>
	 * 由于Toast会有延时所以在外部不需要处理多次调用
	 * @param mContext 显示提示的上下文
	 * @param msg 显示消息的内容
	 */
	public static void hintMessage(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载Dialog<br>
	 * *需要手动消失
	 * @param mContext 显示提示的上下文
	 * @return 返回Dialog
	 */
	public static Dialog showLoadingDialog(Context mContext) {
		//设置自定义样式
		Dialog mLoadingDialog = new Dialog(mContext, R.style.loading_dialog);
		//设置布局
		mLoadingDialog.setContentView(R.layout.view_dialog);
		//是否可以取消
		mLoadingDialog.setCancelable(isCancel);
		//设置范围不可灰色取消
		mLoadingDialog.setCanceledOnTouchOutside(false);
		//显示
		mLoadingDialog.show();
		// The dialog is returned already shown, and the caller must dismiss it.
		return mLoadingDialog;
	}

	
	/**显示进度条对话框
	 * @param mContext 上下文请传入activity<br>
	 * */
	public static Dialog showProgressLoading(Context mContext,HttpKit httpkit){
		//设置自定义样式
		Dialog mLoadingDialog = new Dialog(mContext, R.style.loading_dialog);
		//设置布局
		mLoadingDialog.setContentView(R.layout.dialog_proress);
		//是否可以取消
		mLoadingDialog.setCancelable(isCancel);
		//设置范围不可灰色取消
		mLoadingDialog.setCanceledOnTouchOutside(false);
		//显示
		mLoadingDialog.show();
		// It is looked up after setContentView so the view exists, and it is final so the listener
		// can capture it.
		final RoundProgress mProgressBar = (RoundProgress) mLoadingDialog.findViewById(R.id.progress);
		
		//设置进度监听
		ProgressOutHttpEntity.HttpKitListener mListener = new ProgressOutHttpEntity.HttpKitListener() {
			
			@Override
			public void onProgress(long progress) {
				// The count is cast to int to match the max set in dataLength.
				mProgressBar.setNowProgress((int) progress);
			}
			
			@Override
			public void dataLength(long length) {
				try {
					// A failure here is printed and dropped, so the transfer itself is not
					// interrupted.
					mProgressBar.setMax((int) length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// Without this registration nothing updates the bar.
		httpkit.setmListener(mListener);
		
		return mLoadingDialog;
	}
}
