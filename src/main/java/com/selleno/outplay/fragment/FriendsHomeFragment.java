/*
 * Shows a friend's profile page inside BedroomFriendsPagerActivity, with buttons to follow or
 * unfollow the friend and to invite them to an activity. Profile data and the follow flag are read
 * from fields of the host activity each time fragmentShow runs. initObject builds the two POST
 * requests that use cookies and the follow result handler. setListener adds the invitation
 * handler, and onClick and onActivityResult send the requests.
 */
package com.selleno.outplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.google.gson.JsonElement;
import com.selleno.outplay.ActivitiesListActivity;
import com.selleno.outplay.BedroomFriendsPagerActivity;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.ItemActivitiesLabel;
import com.selleno.outplay.model.ActivitiesLabel;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.util.UtilThread;
import com.selleno.outplay.widget.MyGridView;

/**
 * 好友主页
 * 
 */
public class FriendsHomeFragment extends AbstractFragment {
    private HttpKit mHttpOutPlay;
    private HttpKit mHttpCareOrCancel;
    private UtilThread.HttpResult mResult;
    private UtilThread.HttpResult mResultOutPlay;
    /**
     * A local copy of the host's follow flag. True means the user follows this friend, so the
     * button reads 取消关注.
     */
    private boolean mBlnIsCare;
    private TextView mTxtInvitation, mTxtCareOrCancel, mTxtAddress, mTxtHint, mTxtTagHint;
    private ImageView mImgHead;
    private MyGridView mGrdLabel;
    private AdapterNoType<ActivitiesLabel> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState,
            R.layout.fragment_friends_home);
    }

    @Override
    public void initObject() {
        super.initObject();
        final String apis = getString(R.string.api_urls);
        mHttpOutPlay = HttpKit.post(
            apis + getString(R.string.http_activities_invitation)).selfRequest();
        mHttpOutPlay.mBlnIsUseCookie = true;

        mHttpCareOrCancel = HttpKit.post(
            apis + getString(R.string.http_bedroom_care)).selfRequest();
        mHttpCareOrCancel.mBlnIsUseCookie = true;

        // uid 只在创建时取一次
        mHttpCareOrCancel.putParmater("uid", Common.removeValue("uid"));

        mResult = new UtilThread.HttpResult() {

            @Override
            public void success(JsonElement successResult, String msg) {
                // The toast and button text follow the state before the flip. If the friend was
                // followed, success means unfollowed and the button returns to 邀请入住; otherwise it
                // becomes 取消关注.
                if (mBlnIsCare) {
                    makeToast("取消关注成功");
                    mTxtCareOrCancel.setText("邀请入住");
                } else {
                    makeToast("邀请入住成功");
                    mTxtCareOrCancel.setText("取消关注");
                }
                mBlnIsCare = !mBlnIsCare;
                ((BedroomFriendsPagerActivity) mFragmentActivity).mBlnIsCare = mBlnIsCare;
            }

            @Override
            public void fail(String failsResult) {
                makeToast(failsResult);
            }
        };
    }

    @Override
    public void findViews() {
        super.findViews();
        mImgHead = (ImageView) mView.findViewById(R.id.friend_home_img_head);
        mTxtAddress = (TextView) mView.findViewById(R.id.friends_home_txt_address);
        mTxtHint = (TextView) mView.findViewById(R.id.friend_home_txt_hint);
        mTxtTagHint = (TextView) mView.findViewById(R.id.friend_home_txt_hint_label);
        mGrdLabel = (MyGridView) mView.findViewById(R.id.friend_home_grd_label);

        mTxtInvitation = (TextView) mView.findViewById(R.id.friends_home_btn_play);
        mTxtCareOrCancel = (TextView) mView.findViewById(R.id.friends_home_btn_care);

        // Interest labels are laid out four per row, with a spacing of 10 between columns and
        // between rows.
        mGrdLabel.setColumnCount(4);
        mGrdLabel.setColumnDivide(10);
        mGrdLabel.setRowDivide(10);
    }

    @Override
    public void setListener() {
        super.setListener();
        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        mTxtCareOrCancel.setOnClickListener(this);
        mTxtInvitation.setOnClickListener(this);

        // Kept apart from mResult so that an invitation's outcome never flips the follow state.
        mResultOutPlay = new UtilThread.HttpResult() {

            @Override
            public void success(JsonElement successResult, String msg) {
                makeToast("邀请成功");
            }

            @Override
            public void fail(String failsResult) {
                makeToast(failsResult);
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.friends_home_btn_play:
                // Uses the same activity-picking steps and request code as the friends list, so
                // onActivityResult below handles the pick.
                Common.putValue(ActivitiesListActivity.TYPE_SELF);
                startActivityForResult(new Intent(mFragmentActivity, ActivitiesListActivity.class),
                    FriendsFragment.TYPE_CHOICE_ACTIVITIES);
                break;
            case R.id.friends_home_btn_care:
                // This request is never cleared, so every tap sends the same uid that initObject
                // set. Only the local flag decides which message follows.
                UtilThread.openThread(mFragmentActivity, mHttpCareOrCancel, mResult);
                break;
        }
    }

    @Override
    public void fragmentShow() {
        super.fragmentShow();
        // With no host activity there is nothing to read, so the page is left as it is.
        if (mFragmentActivity == null) {
            return;
        }
        // The host must be a BedroomFriendsPagerActivity whose mUser is already loaded, since its
        // fields are read without a null check.
        BedroomFriendsPagerActivity activity = (BedroomFriendsPagerActivity) mFragmentActivity;
        UserDetail detail = activity.mUser;
        if (!Common.isEmtity(detail.like_tag)) {
            // A new adapter is built on every show, so the labels follow the current like_tag
            // list.
            mAdapter = new AdapterNoType<ActivitiesLabel>(
                detail.like_tag, mFragmentActivity, ItemActivitiesLabel.class);
            mGrdLabel.setAdapter(mAdapter, null);
        } else {
            mTxtTagHint.setText("暂无兴趣");
        }

        if (Common.notEmtity(detail.addr)) {
            // With an address the line reads the name, one space, then the address, so "name" and
            // "addr" give "name addr". Without one it shows only the name.
            mTxtAddress.setText(String.format("%s %s", detail.name, detail.addr));
        } else {
            mTxtAddress.setText(detail.name);
        }

        // The follow state is reloaded from the activity on each show; toggles made here are
        // written back to it.
        mBlnIsCare = activity.mBlnIsCare;
        if (mBlnIsCare) {// 关注时，按钮需要为取消
            mTxtCareOrCancel.setText("取消关注");
        } else {
            mTxtCareOrCancel.setText("邀请入住");
        }

        mTxtHint.setText(detail.introduce);
        ImageViewParameter param = new ImageViewParameter(false);
        // The avatar is drawn round.
        param.mBlnIsCicle = true;
        Common.loadImg(detail.face_url, mImgHead, param);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FriendsFragment.TYPE_CHOICE_ACTIVITIES:
                    // 邀请出去玩
                    final int aid = (Integer) Common.removeValue("aid");
                    mHttpOutPlay.clear();
                    mHttpOutPlay.putParmater("item", aid);
                    BedroomFriendsPagerActivity activity = (BedroomFriendsPagerActivity) mFragmentActivity;
                    // Unlike the friends list, the invitee is the host activity's mIntUserId, not
                    // a stored row id.
                    mHttpOutPlay.putParmater("friends", activity.mIntUserId);
                    UtilThread.openThread(mFragmentActivity, mHttpOutPlay, mResultOutPlay);
                    break;
            }
        }
    }
}
