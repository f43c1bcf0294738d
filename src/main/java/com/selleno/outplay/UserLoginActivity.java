/*
 * Shows the login form and prefills the user name saved from an earlier login. It runs the login
 * request on a background thread and reports back to the UI thread only through messages to
 * mHandler. findViews relies on initObject having already read mStrOldUserName, because it uses
 * that value to fill the name field and move focus. When the login call returns true, the same
 * background thread downloads the verification image, and the handler shows it in a row that was
 * hidden until then. Every message the handler receives ends the loading indicator started in
 * login().
 */
package com.selleno.outplay;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.HttpKitByte;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.selleno.outplay.service.UserService;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户登录
 */
public class UserLoginActivity extends AbstractOutPlayActivity
{
	/**
	 * 用户名输入框
	 */
	private EditText mEdtUserName;
	/**
	 * 密码输入框
	 */
	private EditText mEdtUserPass;
	/**
	 * 验证码输入框
	 */
	private EditText mEdtVerification;
	/**
	 * 验证码图片
	 */
	private ImageView mImgVerification;
	/**
	 * 验证码容器
	 */
	private RelativeLayout mRlyVerification;
	/**
	 * 是否保存输入框
	 */
	private CheckBox mCkbSavePass;
	/**
	 * 保存的用户名
	 */
	private String mStrOldUserName;

	/**
	 * 用户名字段
	 */
	private String mStruserName;

	/**
	 * 密码字段
	 */
	private String mStruserPass;

	/**
	 * 验证码字符串
	 */
	private String mStrVerification;
	/**
	 * 下载验证码标识
	 */
	private final int HTTP_VERIFICATION_CODE_DOWN = 0;
	/**
	 * 下载验证码失败
	 */
	private final int HTTP_VERIFICATION_CODE_DOWN_FAIL = 1;
	/**
	 * 无法登录，停止进度条
	 */
	private final int HTTP_STOP = 2;
	/**
	 * 首选项
	 */
	private SharedPreferences share;

	/**
	 * Swipe container for the whole screen; a finished swipe closes the activity without a
	 * transition animation.
	 */
	private RelativeyoutFling mFling;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.activity_user_login);
	}

	@Override
	public void initObject()
	{
		super.initObject();
		share = Common.getShare(this);
		// This is null when no name has been saved. In that case findViews leaves the name field
		// empty, and in login() the equals check is always false, so every login counts as a new
		// user.
		mStrOldUserName = share.getString(Common.USER_SHARE_NAME_KEY, null);
	}

	@Override
	public void findViews()
	{
		super.findViews();
		mEdtUserName = (EditText) findViewById(R.id.login_edt_user_name);
		mEdtUserPass = (EditText) findViewById(R.id.login_edt_user_pass);
		mEdtVerification = (EditText) findViewById(R.id.login_edt_verificaton_code);
		mImgVerification = (ImageView) findViewById(R.id.login_img_verification_code);
		mRlyVerification = (RelativeLayout) findViewById(R.id.login_rly_verification);
		mCkbSavePass = (CheckBox) findViewById(R.id.login_ckb_save);
		mFling = (RelativeyoutFling) findViewById(R.id.fling);
		mTxtHeadTitle.setText(R.string.str_login);
		// With the name already filled in, the user usually only needs the password, so focus goes
		// straight to that field.
		if (mStrOldUserName != null)
		{
			mEdtUserName.setText(mStrOldUserName);
			mEdtUserPass.requestFocus();
		}
	}

	@Override
	public void setListener()
	{
		super.setListener();
		// The container is also its own touch target, so a swipe anywhere on it can trigger
		// scrollFinish.
		mFling.setOntuchView(mFling);
		mFling.setFlingListener(new RelativeyoutFling.OnFlingFinishListener(){
			@Override
			public void scrollIng(int distanceX)
			{
			}

			@Override
			public void scrollFinish(boolean isFinish)
			{
				finishNoAnim();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			// 保存判断
			case R.id.login_ckb_save:
				boolean mBlnSave = mCkbSavePass.isChecked();
				// Unchecking the box clears the stored user name at once, so the next launch does
				// not prefill it. Checking the box writes nothing here.
				if (!mBlnSave)
				{
					share.edit().putString(Common.USER_SHARE_NAME_KEY, null).commit();
				}
				break;
			// 点击登陆
			case R.id.login_btn_login:
				login();
				break;
			// 注册
			case R.id.login_txt_register:
				startActivity(UserRegisterActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * 登陆
	 */
	private void login()
	{
		// 验证码判断
		mStrVerification = mEdtVerification.getText().toString().trim();
		// While the verification row is visible, an empty code stops the login silently, with no
		// toast. While the row is hidden, an empty code string is sent along with the request.
		if (isVerificationVisible() && mStrVerification.length() == 0)
		{
			return;
		}

		mStruserName = mEdtUserName.getText().toString().trim();
		mStruserPass = mEdtUserPass.getText().toString().trim();
		if (mStruserName.length() != 0 && mStruserPass.length() != 0)
		{
			// The loading indicator stays up until mHandler receives one of the three message
			// codes.
			showLoading();
			new Thread()
			{
				public void run()
				{
					// 是否保存
					boolean isSave = mCkbSavePass.isChecked();
					// 缓存APP密码还是用户信息
					final UserService.CachType cacheWhat;

					// Picks one of four cache types from two flags: whether the name is unchanged
					// and whether saving is checked. For example, if the saved name is unchanged
					// and the box is checked, the result is USERPASS_CHANGE; if the name is new
					// and the box is unchecked, it is ALL_CHANGE_UN_SAVE.
					if (mStruserName.equals(mStrOldUserName))
					{
						if (!isSave)
							cacheWhat = UserService.CachType.USERPASS_CHANGE_UN_SAVE;
						else
							cacheWhat = UserService.CachType.USERPASS_CHANGE;
					}
					else
					{
						if (!isSave)
							cacheWhat = UserService.CachType.ALL_CHANGE_UN_SAVE;
						else
							cacheWhat = UserService.CachType.ALL_CHANGE;
					}

					// 登陆
					boolean blnLogin = UserService.newInstance(UserLoginActivity.this).userLogin(mStruserName, mStruserPass, mStrVerification, cacheWhat);
					// The true branch calls downVerification synchronously on this worker thread,
					// so its blocking request never runs on the UI thread.
					if(blnLogin){
						downVerification();
					}else{
						mHandler.sendEmptyMessage(HTTP_STOP);
					}
				};
			}.start();
		}
		else
		{
			makeToast(getString(R.string.str_login_error_no_name_or_pass));
		}
	}

	/**
	 * 下载验证码
	 */
	private void downVerification()
	{
		// Blocks on network I/O, so it must be called off the UI thread. Its outcome reaches the
		// UI only as an HTTP_VERIFICATION_CODE_DOWN message carrying the Bitmap, or as
		// HTTP_VERIFICATION_CODE_DOWN_FAIL.
		String url = getString(R.string.http_verification_code);
		final HttpKitByte http = HttpKitByte.post(url).selfRequest();
		// The session value is copied from HttpKit into HttpKitByte before requestService runs, so
		// this byte request sends the same session as the earlier HttpKit calls.
		HttpKitByte.PHPSESSID = HttpKit.PHPSESSID;
		http.mBlnIsUseCookie = true;
		InputStream mInsGet = null;
		try
		{
			mInsGet = http.requestService();
			// BitmapFactory returns null for data it cannot decode. That null is still sent as a
			// success, and the handler then clears the image.
			Bitmap bitmap = BitmapFactory.decodeStream(mInsGet);
			Message msg = mHandler.obtainMessage();
			msg.what = HTTP_VERIFICATION_CODE_DOWN;
			msg.obj = bitmap;
			mHandler.sendMessage(msg);
		}
		catch (Exception e)
		{
			mHandler.sendEmptyMessage(HTTP_VERIFICATION_CODE_DOWN_FAIL);
		}
		finally
		{
			// The stream is closed whether the request succeeded or failed; an error during close
			// is ignored.
			if (mInsGet != null)
			{
				try
				{
					mInsGet.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * 验证码是否显示了
	 */
	private boolean isVerificationVisible()
	{
		return mRlyVerification.getVisibility() == View.VISIBLE;
	}

	/**
	 * 如果隐藏状态就显示
	 */
	private void showVerification()
	{
		if (!isVerificationVisible())
		{
			mRlyVerification.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The handler is built while the activity is constructed, so it is bound to the main looper
	 * and can touch views. The default branch covers HTTP_STOP and any other code.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
					// 可以下载验证码了
					case HTTP_VERIFICATION_CODE_DOWN:
						mImgVerification.setImageBitmap((Bitmap) msg.obj);
						showVerification();
						stopLoading();
						break;
					// 验证码下载失败
					case HTTP_VERIFICATION_CODE_DOWN_FAIL:
						stopLoading();
						makeToast("验证码下载失败");
						break;
					//无法登录
					default:
						stopLoading();
						break;
			}
			return false;
		}
	});

}
