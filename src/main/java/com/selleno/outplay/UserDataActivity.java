/*
 * Lets the signed-in user view and edit their profile. When listeners are set, the form is filled
 * from Common.getUser(), and pulling the scroll view reloads it from the user-data endpoint
 * through mResult. A new head image comes from the camera or the gallery and then the system crop;
 * the cropped bitmap is saved to a file, shown in mImgHead and kept in mFileHead. Saving first
 * uploads that file, if there is one, to get a face key, and then register() posts every form
 * field, so the upload must finish before face_key can be sent. Labels appear in a grid whose list
 * always ends with the "+" entry that opens the label dialog.
 */
package com.selleno.outplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.ImagSelect;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilImage;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.util.UtilSystem;
import com.example.baseprojct.widget.DialogDateTimeSys;
import com.example.baseprojct.widget.DialogFactory;
import com.example.baseprojct.widget.IPullToRefresh;
import com.example.baseprojct.widget.PullRefreshScrollView;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ItemActivitiesLabel;
import com.selleno.outplay.model.ActivitiesLabel;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.util.UtilThread;
import com.selleno.outplay.widget.DialogActivitiesLabel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UserDataActivity extends AbstractOutPlayActivity {

	private RadioGroup mRgpSex;
	private DialogFactory mDialogImgSelect;
	private DialogDateTimeSys mDialogTime;
	/**
	 * Cropped head image saved by showImg; on save it is replaced by its compressed copy, and null
	 * means register() runs with no upload first.
	 */
	private File mFileHead;
	// 标签控件
	private GridView mGridViewTag;
	/**
	 * Labels shown in the grid: the user's labels come first and mAdd stays last, because setData
	 * rebuilds the list that way.
	 */
	private List<ActivitiesLabel> mListLabel;
	// 适配器
	private AdapterNoType<ActivitiesLabel> mAdapterTag;
	private ImageView mImgHead;
	private EditText mEdtUserName, mEdtAddress, mEdtEmail, mEdtPhone, mEdtUserLabel, mEdtUserClass, mEdtBirthday;
	private DialogActivitiesLabel mDialogLabel;
	/**
	 * Sentinel "+" item with id -1; tapping it opens the label dialog, and setData keeps only this
	 * element when it clears the list.
	 */
	private ActivitiesLabel mAdd;
	// 图片压缩参数
	private ImageViewParameter mParameter;
	/**
	 * Size of mImgHead, read on the first showImg call; 0 means it has not been read yet.
	 */
	private int mIntWidth, mIntHeight;
	// 图片缓存上传文件对应 Key。
	private String mStrHead;
	/**
	 * Last profile parsed from a pull-refresh response.
	 */
	private UserDetail mUser;

	/**
	 * Shared pull-refresh callback: it ends the refresh in both branches, then fills the form on
	 * success or shows the error text on failure.
	 */
	private UtilThread.HttpResult mResult;
	/**
	 * Built once in findViews and reused for every pull refresh.
	 */
	private HttpKit mHttpUserData;
	private PullRefreshScrollView mScrollView;
	private RelativeyoutFling mFling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is added, so it comes before
		// the base onCreate that receives the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.activity_user_data);
	}

	@Override
	public void initObject() {
		super.initObject();

		// The same circular-image parameters are used to load the remote face and to show a newly
		// picked local image.
		mParameter = new ImageViewParameter(false);
		mParameter.mBlnIsCicle = true;
		// 标签数据List
		mListLabel = new LinkedList<ActivitiesLabel>();
		// GridView标签最后一个添加按钮
		mAdd = new ActivitiesLabel(-1, "+");
		// The list starts with only the "+" entry, so the grid shows an add button before any
		// profile is loaded.
		mListLabel.add(mAdd);
		mAdapterTag = new AdapterNoType<ActivitiesLabel>(mListLabel, this, ItemActivitiesLabel.class);
	}

	@Override
	public void findViews() {
		super.findViews();

		mImgHead = (ImageView) findViewById(R.id.data_img_head);
		mEdtUserName = (EditText) findViewById(R.id.data_edt_nickname);
		mEdtAddress = (EditText) findViewById(R.id.data_edt_address);
		mEdtEmail = (EditText) findViewById(R.id.data_edt_email);
		mEdtPhone = (EditText) findViewById(R.id.data_edt_phone);
		mEdtUserLabel = (EditText) findViewById(R.id.data_edt_label);
		mEdtUserClass = (EditText) findViewById(R.id.data_edt_class);
		mEdtBirthday = (EditText) findViewById(R.id.data_edt_birthday);
		mRgpSex = (RadioGroup) findViewById(R.id.data_rgp_sex);

		mGridViewTag = (GridView) findViewById(R.id.data_gv_tag);
		mFling = (RelativeyoutFling) findViewById(R.id.fling);
		mScrollView = (PullRefreshScrollView) findViewById(R.id.scrollView);

		mHttpUserData = HttpKit.post(getString(R.string.api_urls) + getString(R.string.http_user_data)).selfRequest();
		mHttpUserData.mBlnIsUseCookie = true;
	}

	@Override
	public void setListener() {
		super.setListener();

		// Taps on grid items reach mOnclickTag through the adapter's extra object.
		mAdapterTag.setExcessiveObject(mOnclickTag);
		mGridViewTag.setAdapter(mAdapterTag);
		mEdtBirthday.setOnClickListener(this);
		mFling.setOntuchView(mScrollView);
		// A completed fling closes the screen with no transition; progress reports during the
		// fling are ignored.
		mFling.setFlingListener(new RelativeyoutFling.OnFlingFinishListener() {
			@Override
			public void scrollFinish(boolean isFinish) {
				finishNoAnim();
			}

			@Override
			public void scrollIng(int distanceX) {

			}
		});
		mResult = new UtilThread.HttpResult() {

			@Override
			public void success(JsonElement successResult, String msg) {
				mScrollView.endRefresh();
				// A parse failure is swallowed and the form keeps its current values.
				try {
					mUser = UtilSelfJson.getModel(successResult, UserDetail.class);
					if (mUser != null) {
						setData(mUser);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void fail(String failsResult) {
				mScrollView.endRefresh();
				makeToast(failsResult);
			}
		};
		mScrollView.setPullRefreshListener(new IPullToRefresh.OnPullRefreshListener() {

			@Override
			public void onPullRefresh() {
				UtilThread.openThread(mHttpUserData, mResult);
			}
		});
		// Initial fill from the cached user; setData writes to views and the adapter, so findViews
		// and initObject must have run first.
		setData(Common.getUser());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The dialog is built on the first tap and reused afterwards, so onActivityResult can ask
		// the same instance for its take-photo file.
		case R.id.data_img_head:
			if (mDialogImgSelect == null) {
				mDialogImgSelect = new DialogFactory();
				mDialogImgSelect.createImgSelect(this);
			} else {
				mDialogImgSelect.show();
			}
			break;
		case R.id.data_edt_birthday:
			if (mDialogTime == null) {
				mDialogTime = new DialogDateTimeSys(this, new DialogDateTimeSys.DateTimeResult() {

					@Override
					public void dateTimePicker(int year, int month, int day, int hour, int minute) {
						// Numbers are not zero-padded: 2015, 3, 7, 9, 5 gives "2015-3-7 9:5:00".
						mEdtBirthday.setText(String.format("%d-%d-%d %d:%d:00", year, month, day, hour, minute));
					}
				});
			} else {
				mDialogTime.show();
			}
			break;
		case R.id.data_btn_save:
			// The loading indicator is stopped by whichever callback ends the chain: upload
			// failure, or register success or failure.
			showLoading();
			try {
				// If compression throws, mFileHead keeps the uncompressed file and the upload
				// still goes ahead.
				mFileHead = UtilFile.commpressFile(mFileHead, 0x40000);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// With no picked image the profile is posted at once, and face_key is sent only if
			// mStrHead was set by an earlier upload.
			if (mFileHead != null) {
				String path = getString(R.string.api_urls) + getString(R.string.http_file_upload);
				HttpKit http = HttpKit.post(path, true).selfRequest();
				http.mBlnIsUseCookie = true;
				http.putParmater("imgs[]", mFileHead);
				UtilThread.openThread(http, new UtilThread.HttpResult() {

					@Override
					public void success(JsonElement successResult, String msg) {
						try {
							Type type = new TypeToken<List<HashMap<String, String>>>() {
							}.getType();
							// Only the first returned entry is used: its "key" is sent later as
							// face_key, and its "url" updates the cached user's face_url.
							List<HashMap<String, String>> arrayModel = UtilSelfJson.getArrayModel(successResult, type);
							if (!Common.isEmtity(arrayModel)) {
								HashMap<String, String> hashMap = arrayModel.get(0);
								UserDataActivity.this.mStrHead = hashMap.get("key");
								Common.getUser().face_url = hashMap.get("url");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// register runs even when parsing fails, so the profile fields are still
						// saved, just without a new head key.
						UserDataActivity.this.register();
					}

					@Override
					public void fail(String failsResult) {
						makeToast(failsResult);
						stopLoading();
					}
				});
			} else {
				register();
			}
			break;
		case R.id.data_btn_cancellation:
			// 注销
			Intent intent2main = new Intent(MainActivity.BROADCAST_MAIN);
			intent2main.putExtra(MainActivity.TYPE_KEY, MainActivity.TYPE_USER_CANCELLATION);
			sendBroadcast(intent2main);
			startActivity(UserLoginActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera and local pick results both lead to the crop step.
		if (resultCode == RESULT_OK) {
			// 系统响应成功
			switch (requestCode) {
			case ImagSelect.RESULT_TAKE_PICTURE:
				// 相机的回调
				File file = mDialogImgSelect.getTakePhotoFile();
				UtilSystem.cutImg(this, Uri.fromFile(file));
				break;
			case ImagSelect.RESULT_SELECT_IMG:
				// 本地选择的回调
				if (null != data) {
					Uri uri = data.getData();
					UtilSystem.cutImg(this, uri);
				}
				break;
			case UtilSystem.TYPE_CUT_IMG:
				// 裁剪回调
				Bundle extras = data.getExtras();
				if (null != extras) {
					Bitmap bitmap = data.getParcelableExtra("data");
					try {
						File saveFile = UtilFile.saveFile(bitmap);
						// 显示图片
						showImg(saveFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 显示所选择的图片
	 * 
	 * @param file
	 *            所选择的图片
	 */
	private void showImg(File file) {
		// 赋值给成员变量，作为请求的参数
		mFileHead = file;
		// The view size is read when the first image is picked, once layout has run, and is then
		// reused for later picks.
		if (mIntWidth == 0) {
			mIntWidth = mImgHead.getWidth();
			mIntHeight = mImgHead.getHeight();
		}
		try {
			Bitmap mBitmap = UtilImage.CompressionImageByParamater(file, mIntWidth, mIntHeight, mParameter);
			// 显示所选择的图片
			mImgHead.setImageBitmap(mBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the profile form with every text field trimmed; gender is 1 when the boy button is
	 * checked and 0 for anything else.
	 */
	private void register() {
		String path = getString(R.string.api_urls) + getString(R.string.http_user_update_data);
		HttpKit http = HttpKit.post(path, true).selfRequest();
		http.mBlnIsUseCookie = true;
		if (mStrHead != null) {
			http.putParmater("face_key", mStrHead);
		}
		http.putParmater("name", mEdtUserName.getText().toString().trim());
		http.putParmater("addr", mEdtAddress.getText().toString().trim());
		http.putParmater("email", mEdtEmail.getText().toString().trim());
		http.putParmater("tel", mEdtPhone.getText().toString().trim());
		http.putParmater("belong", mEdtUserClass.getText().toString().trim());
		if (mRgpSex.getCheckedRadioButtonId() == R.id.data_rbt_boy) {
			http.putParmater("gender", 1);
		} else {
			http.putParmater("gender", 0);
		}
		http.putParmater("introduce", mEdtUserLabel.getText().toString().trim());
		// Three cases: null means the dialog was confirmed with only "+" left and is sent as -1;
		// "" (the initial value) leaves tags out; any other value is comma-joined ids such as
		// "3,7".
		if (mStrTag == null) {
			http.putParmater("tags", -1);
		} else if (mStrTag.length() > 0) {
			http.putParmater("tags", mStrTag);
		}
		http.putParmater("birthday", mEdtBirthday.getText().toString().trim());
		UtilThread.openThread(http, new UtilThread.HttpResult() {

			@Override
			public void success(JsonElement successResult, String msg) {
				stopLoading();
				// TYPE_CHANGE_HEAD is broadcast only when a new head key was uploaded in this save.
				if (mStrHead != null) {
					Intent intent2main = new Intent(MainActivity.BROADCAST_MAIN);
					intent2main.putExtra(MainActivity.TYPE_KEY, MainActivity.TYPE_CHANGE_HEAD);
					sendBroadcast(intent2main);
				}
				// The screen closes only on success; on failure it stays open with the entered
				// data.
				finish();
			}

			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
				stopLoading();
			}
		});
	}

	private void setData(UserDetail user) {
		mTxtHeadTitle.setText(String.format("%s-个人资料", user.name));
		Common.loadImg(user.face_url, mImgHead, mParameter);
		mEdtUserName.setText(user.name);
		mEdtAddress.setText(user.addr);
		// Optional fields are written only when non-empty, so a blank server value does not clear
		// what the field already shows.
		if (Common.notEmtity(user.email)) {
			mEdtEmail.setText(user.email);
		}
		if (Common.notEmtity(user.tel)) {
			mEdtPhone.setText(user.tel);
		}
		if (Common.notEmtity(user.birthday)) {
			mEdtBirthday.setText(user.birthday);
		}
		if (Common.notEmtity(user.introduce)) {
			mEdtUserLabel.setText(user.introduce);
		}
		if (Common.notEmtity(user.belong)) {
			mEdtUserClass.setText(user.belong);
		}
		// Any gender value other than 1 checks the girl button.
		if (user.gender == 1) {
			mRgpSex.check(R.id.data_rbt_boy);
		} else {
			mRgpSex.check(R.id.data_rbt_girl);
		}
		// 只保留最后的"+"，每次都重新放入用户的标签
		mListLabel.retainAll(Collections.singleton(mAdd));
		if (!Common.isEmtity(user.like_tag)) {
			StringBuffer tags = new StringBuffer();
			for (ActivitiesLabel label : user.like_tag) {
				tags.append(label.value);
				tags.append("\n");
			}
			// Inserting at index 0 keeps the "+" entry last.
			mListLabel.addAll(0, user.like_tag);
		}
		mAdapterTag.notifyDataSetChanged();
	}

	/**
	 * Tag ids to send with the profile; it stays "" until the label dialog is confirmed.
	 */
	private String mStrTag = "";

	private View.OnClickListener mOnclickTag = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ItemActivitiesLabel item = (ItemActivitiesLabel) v.getTag();
			// Only the "+" entry reacts; taps on ordinary labels do nothing.
			if (item.mLabel.equals(mAdd)) {
				if (mDialogLabel == null) {
					// The dialog receives mListLabel itself, and the confirm callback reads ids
					// from that same list rather than from the lists passed to it.
					mDialogLabel = new DialogActivitiesLabel(UserDataActivity.this, true, mListLabel);
					mDialogLabel.setLabelChoiceListener(new DialogActivitiesLabel.LabelChoiceListener() {
						@Override
						public void makeSureLabel(List<Integer> types, List<Integer> labels, List<Integer> datas) {
							StringBuffer type = new StringBuffer();
							// size leaves out the trailing "+". For [5, 9, +], size is 2, and each
							// pass trims the trailing comma, giving "5,9".
							int size = mListLabel.size() - 1;
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									type.append(mListLabel.get(i).id);
									type.append(',');
									mStrTag = type.substring(0, type.length() - 1);
								}
							} else {
								mStrTag = null;
							}
							mAdapterTag.notifyDataSetChanged();
						}
					});
				} else {
					mDialogLabel.show();
				}
			}
		}
	};
}
