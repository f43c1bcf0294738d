package com.example.baseprojct.interf;

import android.app.Activity;
import android.os.Bundle;

/**
 * 几个对activity开启的界面
 * 
 * 
 */
public interface IActivity {

	/**
	 * 跳转到指定界面的方法
	 * 
	 * @param toActivity
	 *            指定的跳转界面
	 */
	public abstract void startActivity(Class<? extends Activity> toActivity);

	/**
	 * 开启指定activity并传递bundle
	 * 
	 * @param toActivity
	 *            指定的跳转界面
	 * @param bundle
	 *            传递的bundle
	 */
	public abstract void startActivity(Class<? extends Activity> toActivity,
			Bundle bundle);

	/**
	 * 弹出toast
	 * 
	 * @param message
	 *            弹出的信息
	 */
	public void makeToast(String message);

	/**
	 * 显示对话框的方法
	 */
	public void showLoading();

	/**
	 * 隐藏对话框
	 */
	public void stopLoading();

}
