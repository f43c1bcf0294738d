/*
 * Builds the form for publishing a new activity: title, description, address, start time, an
 * access limit picked from a popup list, photos from the album or camera, and invited friends.
 * Limits are filled on the popup's refresh, from the local ActivitiesService store when the list
 * is empty, or else from the server, whose results are saved locally. Photos and friends come back
 * through onActivityResult, which first sets up the shared image sizes and inflater that both
 * drawing paths need. On submit, the form is validated and the parameters are put on the create
 * request. That request, the upload request and the file list are then handed through Common to
 * ProgressService, which is started, and fresh request objects are built for any later submit.
 */
package com.selleno.outplay;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.ImagSelect;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilImage;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.DialogDateTimeSys;
import com.example.baseprojct.widget.DialogFactory;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ActivitiesViewModel;
import com.selleno.outplay.adapter.ItemLimit;
import com.selleno.outplay.model.ActivitiesLimit;
import com.selleno.outplay.model.Friends;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.service.ActivitiesService;
import com.selleno.outplay.service.ProgressService;
import com.selleno.outplay.util.ListViewPage;
import com.selleno.outplay.widget.DialogYesNo;
import com.selleno.outplay.widget.PopWindowList;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivitiesCreateActivitiy extends AbstractOutPlayActivity {

    private TextView mTxtTime;

    private DialogDateTimeSys mDialogDateTime;

    private TextView mTxtLimit;

    private PopWindowList<ActivitiesLimit> mWindowLimit;

    private AdapterNoType<ActivitiesLimit> mAdapterLimit;

    private List<ActivitiesLimit> mListLimit;

    private ImageView mViewAddImg;

    private DialogFactory mDialogImgSelect;

    private List<File> mListFiles;

    private ContentResolver mContentResolver;

    private LayoutInflater mInflater;

    private LinearLayout mLlyPhoto;

    /**
     * Size of the add-photo button, read at the first successful result and used as the target
     * size when compressing each picked photo.
     */
    private int mIntAddImgWidth, mIntAddImgHeight;

    /**
     * Wrap-content params with a 10px right margin, shared by the add-photo button and every photo
     * view so they keep the same spacing.
     */
    private LinearLayout.LayoutParams mImgParams;

    private ImageViewParameter mParamater;

    private EditText mEdtTitle, mEdtDesrcible, mEdtAddress;

    private HttpKit mHttpUpload, mHttpCreate, mHttpLimit;

    private DialogYesNo mDialog;

    private Type mType;

    private LinearLayout mLlyFriends;

    private ImageViewParameter mParameterFriends;

    private List<ActivitiesViewModel<Friends>> mListModelFriends;

    /**
     * Friends currently chosen; handed to the friend list screen and replaced by the list it
     * returns.
     */
    private LinkedList<Friends> mListChoice;

    /**
     * Request code for the friend picker, matched in onActivityResult.
     */
    private static final int TYPE_CHOICE_FRIENDS = 11;

    public static final String TYPE_KEY = "choice";

    /**
     * True until the limit popup has been sized once, so it is measured only on the first open.
     */
    private boolean mBlnMeasure = true;

    private View.OnClickListener mOnclickImg = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The live file list and photo row are shared through Common so the photo screen works
            // on the same objects this form submits.
            Common.putValue(mListFiles);
            Common.putValue("lly", mLlyPhoto);
            startActivity(PhotoActivity.class);
        }
    };

    private ActivitiesService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_activities_create);
    }

    @Override
    public void initObject() {
        super.initObject();
        mListChoice = new LinkedList<Friends>();
        mHttpLimit = HttpKit.post(getString(R.string.http_activities_jurisdiction));
        mType = new TypeToken<List<ActivitiesLimit>>() {
        }.getType();
        mListModelFriends = new LinkedList<ActivitiesViewModel<Friends>>();
        mService=new ActivitiesService(this);
        mListLimit = new ArrayList<ActivitiesLimit>();
        mAdapterLimit = new AdapterNoType<ActivitiesLimit>(mListLimit, this, ItemLimit.class);
        initHttp();
    }

    @Override
    public void findViews() {
        super.findViews();
        mTxtHeadTitle.setText("创建活动");
        mViewAddImg = (ImageView) findViewById(R.id.activities_create_img_add_photo);
        mTxtTime = (TextView) findViewById(R.id.activities_create_txt_time);
        mTxtLimit = (TextView) findViewById(R.id.activities_create_txt_limit);
        mEdtTitle = (EditText) findViewById(R.id.activities_create_edt_title);
        mEdtDesrcible = (EditText) findViewById(R.id.activities_create_edt_description);
        mEdtAddress = (EditText) findViewById(R.id.activities_create_edt_address);
        mLlyFriends = (LinearLayout) findViewById(R.id.activities_create_lly_friend);
        mWindowLimit = new PopWindowList<ActivitiesLimit>(this, mListLimit, mAdapterLimit, new ListViewPage.OnPageChange<ActivitiesLimit>() {

            @Override
            public void onRefresh(PageModel<ActivitiesLimit> model) {
                // Use the locally cached limits first, fall back to the server
                if (mListLimit.size() == 0) {
                    model.maxCount = mService.countLimit();
                    model.mListDada=mService.selectLimit();
                    // When the local store has rows they are used and no request is made; an empty
                    // store falls through to the server.
                    if (model.mListDada.size()>0) return;
                }
                // Also reached when limits are already shown, so refreshing a non-empty list goes
                // straight to the server; a failed or empty reply leaves the model untouched.
                try {
                    String _response = mHttpLimit.requestService();
                    List<ActivitiesLimit> _listLimit = UtilSelfJson.getArrayModelAuto(_response, mType);
                    if (_listLimit != null && _listLimit.size() > 0) {
                        model.maxCount = _listLimit.size();
                        model.mListDada = _listLimit;
                        mService.insertLimit(_listLimit);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void loadPage(PageModel<ActivitiesLimit> model, int page, int pageSizeSys) {

            }
        });
    }

    @Override
    public void setListener() {
        super.setListener();
        mViewAddImg.setOnClickListener(this);
        mWindowLimit.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag tells whether the clicked row is a data row. Positions run one higher
                // than list indexes, so position 1 selects mListLimit index 0.
                boolean _isItem = (Boolean) parent.getTag();
                if (_isItem) {
                    ActivitiesLimit _limit = mListLimit.get(position - 1);
                    mTxtLimit.setText(_limit.name);
                    // The limit id is kept as the view's tag and read back as "access" when the
                    // activity is created.
                    mTxtLimit.setTag(_limit.id);
                    mWindowLimit.dismiss();
                }
            }
        });
        mWindowLimit.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clears the selected state set when the popup was opened.
                mTxtLimit.setSelected(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.activities_create_txt_time:
            if (mDialogDateTime == null) {
                mDialogDateTime = new DialogDateTimeSys(this, new DialogDateTimeSys.DateTimeResult() {

                    @Override
                    public void dateTimePicker(int year, int month, int day, int hour, int minute) {
                        // Fields are not zero-padded and seconds are fixed, so hour 9 and minute 5
                        // give "9:5:00".
                        mTxtTime.setText(String.format("%d-%d-%d %d:%d:00", year, month, day, hour, minute));
                    }
                });
            } else
                mDialogDateTime.show();
            break;
        case R.id.activities_create_txt_limit:
            mTxtLimit.setSelected(true);
            if (mBlnMeasure) {
                mBlnMeasure = false;
                // The popup is capped at four rows of the clicked view's height, e.g. a 50px view
                // gives a 200px limit.
                mWindowLimit.mIntLimitHeight = v.getHeight() * 4;
                mWindowLimit.measureSize(v.getWidth());
            }
            mWindowLimit.showAsDropDown(v);
            break;
        case R.id.activities_create_img_add_photo:
            if (mDialogImgSelect == null) {
                mDialogImgSelect = new DialogFactory();
                mDialogImgSelect.createImgSelect(this);
            } else
                mDialogImgSelect.show();
            break;
        case R.id.activities_create_img_add_friends:
            // Friend images take the add-friends button's size and are drawn as circles; captured
            // once and shared by every friend view.
            if (mParameterFriends == null) {
                mParameterFriends = new ImageViewParameter(false);
                mParameterFriends.mIntWidth = v.getWidth();
                mParameterFriends.mIntHeigth = v.getHeight();
                mParameterFriends.mBlnIsCicle = true;
            }
            // The friend list gets its mode and the current choice, and returns the new choice
            // under TYPE_KEY.
            Common.putValue(Integer.valueOf(UserFriendsList.TYPE_FRIENDS));
            Common.putValue(TYPE_KEY, mListChoice);
            startActivityForResult(new Intent(this, UserFriendsList.class), TYPE_CHOICE_FRIENDS);
            break;
        case R.id.activities_create_btn_create:
            createActivities();
            break;
        case R.id.dialog_btn_sure:
            finish();
            break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Runs before the switch for every successful result, because createPhoto and
            // drawFriends both use the inflater and sizes it sets up.
            initImgPramater();
            switch (requestCode) {
            case TYPE_CHOICE_FRIENDS:
                mListChoice = (LinkedList<Friends>) Common.removeValue(TYPE_KEY);
                drawFriends();
                break;
            case ImagSelect.RESULT_SELECT_IMG:
                // Picture picked from the album
                Uri _imgUri = data.getData();
                try {
                    File _file = UtilFile.getFile(_imgUri, mContentResolver);
                    // Compressed to the add-button size with corner radius 10; the file is kept
                    // only when a bitmap comes back, so mListFiles matches the photos shown.
                    Bitmap _bitmap = UtilImage.CompressionImageByParamater(_file, mIntAddImgWidth, mIntAddImgHeight, mParamater);
                    if (_bitmap != null) {
                        mListFiles.add(_file);
                        createPhoto(_bitmap);
                    } else
                        makeToast("图片已不存在了");
                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast("图片已不存在了");
                }
                break;
            case ImagSelect.RESULT_TAKE_PICTURE:
                // Picture taken with the camera
                File _file = mDialogImgSelect.getTakePhotoFile();
                // A missing camera file shows nothing and adds nothing.
                if (_file != null && _file.exists()) {
                    try {
                        Bitmap _bitmap = UtilImage.CompressionImageByParamater(_file, mIntAddImgWidth, mIntAddImgHeight, mParamater);
                        if (_bitmap != null) {
                            mListFiles.add(_file);
                            createPhoto(_bitmap);
                        } else
                            makeToast("图片已不存在了");
                    } catch (Exception e) {
                        e.printStackTrace();
                        makeToast("图片已不存在了");
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    private void createPhoto(Bitmap img) {
        // Inflated without a parent, so the shared params are set explicitly before adding it to
        // the photo row.
        ImageView _imgPhoto = (ImageView) mInflater.inflate(R.layout.view_img_round, null);
        _imgPhoto.setOnClickListener(mOnclickImg);
        _imgPhoto.setLayoutParams(mImgParams);
        _imgPhoto.setImageBitmap(img);
        mLlyPhoto.addView(_imgPhoto);
    }

    private void initImgPramater() {
        if (mListFiles == null) {
            mListFiles = new ArrayList<File>();
            // Sizes are read here, at the first result, rather than during creation.
            mIntAddImgHeight = mViewAddImg.getHeight();
            mIntAddImgWidth = mViewAddImg.getWidth();
            mInflater = LayoutInflater.from(this);
            mLlyPhoto = (LinearLayout) findViewById(R.id.activities_create_lly_img);
            mContentResolver = getContentResolver();
            mImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mImgParams.rightMargin = 10;
            // The add button gets the same params as the photos so all of them line up with equal
            // margins.
            mViewAddImg.setLayoutParams(mImgParams);
            mParamater = new ImageViewParameter();
            mParamater.mIntRound = 10;
        }
    }

    private void drawFriends() {
        int _intdata = mListChoice.size();
        // One friend view per chosen friend is kept; existing views are reused and only rebound.
        int _intView = mListModelFriends.size();
        // Add or remove views so that there is one per chosen friend
        if (_intdata > _intView) {
            for (int i = _intView; i < _intdata; i++) {
                View _view = mInflater.inflate(R.layout.view_activities_knowing, null);
                ActivitiesViewModel<Friends> _viewModel = new ActivitiesViewModel<Friends>(_view);
                _viewModel.mParamater = mParameterFriends;
                mListModelFriends.add(_viewModel);
                mLlyFriends.addView(_view);
            }
        } else if (_intdata < _intView) {
            // Removed from the end so the indexes still to be removed stay valid; e.g. 3 views and
            // 1 friend removes index 2 then 1.
            for (int i = _intView - 1; i >= _intdata; i--) {
                mLlyFriends.removeView(mListModelFriends.remove(i).mView);
            }
        }

        // After resizing, view i always shows friend i.
        for (int i = 0; i < _intdata; i++) {
            mListModelFriends.get(i).setData(mListChoice.get(i));
        }
    }

    private void initHttp() {
        Resources _res = getResources();
        String _strApi = _res.getString(R.string.api_urls);
        // Both URLs are the API base plus a path, and both requests send cookies.
        mHttpUpload = HttpKit.post(_strApi + _res.getString(R.string.http_file_upload), true).selfRequest();
        mHttpCreate = HttpKit.post(_strApi + _res.getString(R.string.http_activities_create), true).selfRequest();
        mHttpCreate.mBlnIsUseCookie = true;
        mHttpUpload.mBlnIsUseCookie = true;
    }

    private void createActivities() {
        String _strTitle = mEdtTitle.getText().toString().trim();
        String _strDescrible = mEdtDesrcible.getText().toString().trim();
        String _strAddress = mEdtAddress.getText().toString().trim();
        String _strTime = mTxtTime.getText().toString().trim();
        // Checks run in order and only the first failure is toasted; nothing is sent unless all
        // pass.
        if (_strTitle.length() == 0)
            makeToast("活动标题不能为空");
        else if (_strAddress.length() == 0)
            makeToast("活动地址不能为空");
        else if (_strDescrible.length() < 5 || _strDescrible.length() > 5000)
            makeToast("活动描述的长度请控制在5~5000之间");
        else {
            if (Common.isEmtity(mListFiles))
                makeToast("活动至少需要一张图片");
            else {
                if (!Common.isEmtity(mListChoice)) {
                    for (Friends _friends : mListChoice) {
                        // One "friends[]" parameter is added per chosen friend.
                        mHttpCreate.putParmater("friends[]", _friends.uid);
                    }
                }
                mHttpCreate.mBlnIsUseCookie = true;
                mHttpCreate.putParmater("name", _strTitle);
                mHttpCreate.putParmater("introduce", _strDescrible);
                mHttpCreate.putParmater("addr", _strAddress);
                mHttpCreate.putParmater("begin_time", _strTime);
                mHttpCreate.putParmater("debug", 1);
                // Null when no limit was chosen, in which case no "access" parameter is sent.
                Integer _access = (Integer) mTxtLimit.getTag();
                if (_access != null)
                    mHttpCreate.putParmater("access", _access);
                // The upload request, the create request and the file list travel together in one
                // note through Common to ProgressService.
                ProgressService.ProgressNote _progress = new ProgressService.ProgressNote(R.drawable.icon_logo, "正在发布活动，请稍后...", mListFiles, mHttpUpload, mHttpCreate);
                Common.putValue(_progress);
                startService(new Intent(this, ProgressService.class));
                if (mDialog == null) {
                    // The dialog reports back to this activity's onClick, where dialog_btn_sure
                    // closes the screen.
                    mDialog = new DialogYesNo(this, "活动发布成功", "活动需要系统审核,请耐心等待。是否前往浏览其他信息", "立即前往", "暂不前往", this);
                }
                mDialog.show();
                // New request objects replace the ones handed to the service, so a later submit
                // does not add parameters to them.
                initHttp();
            }
        }
    }
}
