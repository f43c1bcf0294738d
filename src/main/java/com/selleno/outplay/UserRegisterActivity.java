/*
 * Walks a new user through registration in three steps, tracked in mIntNowState: submit the phone
 * number, enter the code, then fill in the profile. The first request stores a cookie and the
 * final request sends it, so the phone step must succeed on this screen before the register call.
 * The register button, the header back button and the hardware back key all move between steps by
 * swapping which container is visible and changing the title. Network calls go through
 * UtilThread.openThread, and their outcomes arrive in mResultPhone and mResultRegister. A picked
 * avatar is scaled to the size of the head image view.
 */
package com.selleno.outplay;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.ImagSelect;
import com.example.baseprojct.util.UtilImage;
import com.example.baseprojct.widget.LinearlayoutFling;
import com.google.gson.JsonElement;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.util.UtilThread;

/**
 * 用户注册
 */
public class UserRegisterActivity extends AbstractOutPlayActivity
{
	/**
	 * 头像
	 */
	private ImageView mImgHead;
	/**
	 * 用户名
	 */
	private EditText mEdtUserName;
	/**
	 * 重新发送验证码
	 */
	private TextView mTxtOnce;
	/**
	 * 用户手机
	 */
	private EditText mEdtUserPhone;
	/**
	 * 用户密码
	 */
	private EditText mEdtUserPass;
	/**
	 * 验证码
	 */
	private EditText mEdtCheckCode;
	/**
	 * 资料容器
	 */
	private LinearLayout mLlyData;
	/**
	 * 验证码容器
	 */
	private RelativeLayout mRlyCheckCode;
	/**
	 * 滑动关闭容器
	 */
	private LinearlayoutFling mFling;
	/**
	 * 验证手机号
	 */
	private final int TYPE_CHECK_PHONE = 1;
	/**
	 * 验证验证码
	 */
	private final int TYPE_CHECK_CODE = 2;
	/**
	 * 完善数据
	 */
	private final int TYPE_DATA = 3;
	/**
	 * 当前状态
	 */
	private int mIntNowState;
	/**
	 * 手机号验证请求
	 */
	private HttpKit mHttpPone;
	/**
	 * 注冊
	 */
	private HttpKit mHttpRegister;
	/**
	 * 手机号
	 */
	private String mStrPhone;

	private UtilThread.HttpResult mResultPhone;
	private UtilThread.HttpResult mResultRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.activity_user_register);
	}

	@Override
	public void initObject()
	{
		super.initObject();
		Resources resources = getResources();
		mHttpPone = HttpKit.post(resources.getString(R.string.http_register_one));
		mHttpRegister = HttpKit.post(resources.getString(R.string.http_register_two));
		// Cookie saving on the phone request and cookie use on the register request tie the two
		// calls together in order.
		mHttpPone.mBlnIsSaveCookie = true;
		mHttpRegister.mBlnIsUseCookie = true;

	}

	@Override
	public void findViews()
	{
		super.findViews();
		mImgHead = (ImageView) findViewById(R.id.register_img_head);
		mEdtUserName = (EditText) findViewById(R.id.register_edt_user_name);
		mEdtUserPhone = (EditText) findViewById(R.id.register_edt_user_phone);
		mEdtUserPass = (EditText) findViewById(R.id.register_edt_user_pass);
		mEdtCheckCode = (EditText) findViewById(R.id.register_edt_check_code);
		mRlyCheckCode = (RelativeLayout) findViewById(R.id.register_rly_check_code);
		mTxtOnce = (TextView) findViewById(R.id.register_txt_once);
		mLlyData = (LinearLayout) findViewById(R.id.register_lly_data);
		mFling = (LinearlayoutFling) findViewById(R.id.fling);
		mTxtHeadTitle.setText("验证手机号");
		mIntNowState = TYPE_CHECK_PHONE;
	}

	@Override
	public void setListener()
	{
		super.setListener();
		mTxtOnce.setOnClickListener(this);

		mResultPhone = new UtilThread.HttpResult(){
			@Override
			public void success(JsonElement successResult, String strSuccess)
			{
				// A successful phone check moves to the code step: the phone field is hidden and
				// the code row is shown.
				mTxtHeadTitle.setText("填写验证码");
				mIntNowState = TYPE_CHECK_CODE;
				mEdtUserPhone.setVisibility(View.GONE);
				mRlyCheckCode.setVisibility(View.VISIBLE);
			}
			@Override
			public void fail(String failsResult)
			{
				makeToast(failsResult);
			}
		};
		mResultRegister = new UtilThread.HttpResult(){
			@Override
			public void success(JsonElement successResult, String strSuccess)
			{
				makeToast(strSuccess);
				// The saved user is built from the current field text. The phone field is only
				// hidden, not cleared, so it still holds the submitted number.
				UserDetail detail = new UserDetail();
				detail.name = mEdtUserName.getText().toString().trim();
				detail.tel = mEdtUserPhone.getText().toString().trim();
				Common.setUser(detail);
				startActivity(MainActivity.class);
			}

			@Override
			public void fail(String strErrInfo)
			{
				makeToast(strErrInfo);
			}
		};

		mFling.setOntuchView(mFling);
		mFling.setFlingListener(new LinearlayoutFling.OnFlingFinishListener()
		{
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
		switch (v.getId())
		{
			case R.id.head_img_back:
				back();
				break;
			case R.id.register_img_head:
				ImagSelect.IMG_SELECT(this);
				break;
			case R.id.register_txt_once:
				// Resending uses mStrPhone, captured when the phone step was submitted, not
				// whatever the field holds now. Clearing first stops earlier parameters from being
				// carried into the new request.
				mHttpPone.clear();
				mHttpPone.putParmater("account",mStrPhone);
				UtilThread.openThread(this,mHttpPone,mResultPhone);
				break;
			case R.id.register_btn_register:
				switch (mIntNowState)
				{
					case TYPE_CHECK_PHONE:
						mStrPhone = mEdtUserPhone.getText().toString().trim();
						// Only the length is checked: exactly 11 characters after trimming passes.
						// A 10-character entry gets the toast, and non-digit characters are not
						// rejected.
						if (mStrPhone.length() != 11)
						{
							makeToast("号码不符合规范");
						}
						else
						{
							mHttpPone.clear();
							mHttpPone.putParmater("account",mStrPhone);
							UtilThread.openThread(this,mHttpPone,mResultPhone);
						}
						break;
					case TYPE_CHECK_CODE:
						// The code is not checked at this step. It is sent only with the final
						// registration request at TYPE_DATA.
						mIntNowState = TYPE_DATA;
						mRlyCheckCode.setVisibility(View.GONE);
						mLlyData.setVisibility(View.VISIBLE);
						mTxtHeadTitle.setText("填写基本资料");
						break;
					case TYPE_DATA:
						String strUserName = mEdtUserName.getText()
								.toString().trim();
						String strUserPass = mEdtUserPass.getText()
								.toString().trim();
						String strCheckCode = mEdtCheckCode.getText()
								.toString().trim();

						// Name and password are checked before the code, so a form missing
						// everything shows only the first toast, and no request is sent.
						if (strUserName.length() == 0 || strUserPass.length() == 0)
						{
							makeToast("资料不完善");
							return;
						}
						if (strCheckCode.length() == 0)
						{
							makeToast("验证码不能为空");
							return;
						}
						// Clearing first makes sure the request carries only these four
						// parameters.
						mHttpRegister.clear();
						mHttpRegister.putParmater("account",mStrPhone);
						mHttpRegister.putParmater("uname",strUserName);
						mHttpRegister.putParmater("verify",strCheckCode);
						mHttpRegister.putParmater("password",strUserPass);
						UtilThread.openThread(this,mHttpRegister,mResultRegister);
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 返回键
	 */
	private void back()
	{
		// Undoes one step at a time. From the code step the phone field returns; from the profile
		// step the code row returns. Only at the first step does it close the screen.
		switch (mIntNowState)
		{
			case TYPE_CHECK_PHONE:
				finish();
				break;
			case TYPE_CHECK_CODE:
				mIntNowState = TYPE_CHECK_PHONE;
				mRlyCheckCode.setVisibility(View.GONE);
				mEdtUserPhone.setVisibility(View.VISIBLE);
				mTxtHeadTitle.setText("验证手机号");
				break;
			case TYPE_DATA:
				mIntNowState = TYPE_CHECK_CODE;
				mLlyData.setVisibility(View.GONE);
				mRlyCheckCode.setVisibility(View.VISIBLE);
				mTxtHeadTitle.setText("填写验证码");
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean mblnReturn;
		switch (keyCode)
		{
			// The back key is consumed here, so it steps back through the registration instead of
			// always finishing the activity.
			case KeyEvent.KEYCODE_BACK:
				back();
				mblnReturn = true;
				break;
			default:
				mblnReturn = super.onKeyDown(keyCode, event);
		}
		return mblnReturn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the image picker is handled. The chosen image is
		// compressed to the head view's current width and height. If that fails, the stack trace
		// is printed and the previous image stays in place.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// 图片选择返回
				case ImagSelect.RESULT_SELECT_IMG:
					if (data != null)
					{
						Uri imgurl = data.getData();
						try
						{
							Bitmap bitmap = UtilImage.CompressionImage(imgurl, getContentResolver(), mImgHead.getWidth(), mImgHead.getHeight());
							mImgHead.setImageBitmap(bitmap);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
					break;
			}
		}
	}
}
