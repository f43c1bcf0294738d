/*
 * Splash screen that decides where to go after launch. With no pending type value, it starts push
 * work and then either logs in with saved credentials or waits one second before opening the main
 * screen. With a type value, it logs in directly, loads the user and opens the chat screen.
 * Background threads do the work and post to mHandler, which starts the target and finishes this
 * activity.
 */
package com.selleno.outplay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.model.RequestModel;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.service.UserService;

public class LoadingActivity extends AbstractActivity {

	private static final int TYPE_MAIN = 0;
	private static final int TYPE_USERCHAT = 1;
	/**
	 * Created on the main thread, so handleMessage runs there; every message, known or not,
	 * finishes this activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_MAIN:
				startActivity(MainActivity.class);
				break;
			case TYPE_USERCHAT:
				startActivity(UserChatActivity.class);
				break;
			default:
				break;
			}
			finish();
		}
	};
	private String userName;
	private String userPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_loading);
		SharedPreferences share = Common.getShare(LoadingActivity.this);
		userName = share.getString(Common.USER_SHARE_NAME_KEY, null);
		userPass = share.getString(Common.USER_SHARE_PASS_KEY, null);
		// removeValue consumes the type marker, so it steers only this launch.
		if (Common.removeValue("type") == null) {
			PushManager.startWork(getApplicationContext(),
					0, getString(R.string.push_key));
			if (userName != null && userPass != null) {
				new Thread() {
					@Override
					public void run() {
						UserService service = UserService.newInstance(LoadingActivity.this);
						boolean userLogin = service.userLogin(
								LoadingActivity.this.userName,
								LoadingActivity.this.userPass, null,
								UserService.CachType.NO_CHANGE);
						// 密码被拒绝时（未登录，UserService也没有关闭本页）同样进入主页
						if (userLogin || (Common.userIsNull() && !isFinishing())) {
							mHandler.sendEmptyMessage(TYPE_MAIN);
						}
					};
				}.start();
			} else {
				new Thread() {
					public void run() {
						try {
							// Keeps the splash visible for one second when there are no
							// credentials to log in with.
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(TYPE_MAIN);
					};
				}.start();
			}
		} else {
			// 聊天消息
			new Thread() {
				@Override
				public void run() {
					// Common.userLogin reads its credentials and URLs from these statics, so they
					// are set before the call.
					Common.userName = LoadingActivity.this.userName;
					Common.userPass = LoadingActivity.this.userPass;
					// 登录第一步地址
					Common.first = getString(R.string.http_login_first);
					// 登录第二步地址
					Common.second = getString(R.string.http_login_second);
					boolean userLogin = Common.userLogin();
					if (userLogin) {
						String url = new StringBuilder(
								getString(R.string.api_urls)).append(
								getString(R.string.http_user_data))
								.toString();
						HttpKit httpKit = HttpKit.post(url).selfRequest();
						httpKit.mBlnIsUseCookie = true;
						try {
							String result = httpKit.requestService();
							RequestModel model = UtilSelfJson.getModel(result,
									RequestModel.class);
							// Any failure on this path (login, parse, unsuccessful response or
							// null user) falls through to the main screen below.
							if (model.isSuccess()) {
								UserDetail user = UtilSelfJson.getModel(
										model.data, UserDetail.class);
								if (user != null) {
									Common.setUser(user);
									mHandler.sendEmptyMessage(TYPE_USERCHAT);
									// The return skips the main-screen message below.
									return;
								}
							}
						} catch (Exception e) {
						}
					}
					mHandler.sendEmptyMessage(TYPE_MAIN);
				};
			}.start();
		}
	}

}
