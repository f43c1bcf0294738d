/*
 * Lists the signed-in user's friends in a pull-to-refresh list paged by ListViewPage, and lets the
 * user invite a friend to an activity or chat with them. initObject prepares the adapter, the row
 * extras and two POST requests that use cookies. findViews wires up paging and row clicks. An
 * invitation takes two steps: mListenerPlay records the friend id and opens
 * ActivitiesListActivity, then onActivityResult sends the chosen activity id with that friend id.
 * callBackByType empties the list on logout and refreshes it on login.
 */
package com.selleno.outplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.interf.MyCallBackType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.ActivitiesListActivity;
import com.selleno.outplay.BedroomFriendsPagerActivity;
import com.selleno.outplay.Common;
import com.selleno.outplay.MainActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.UserChatActivity;
import com.selleno.outplay.adapter.ItemFriends;
import com.selleno.outplay.model.Friends;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.util.ListViewPage;
import com.selleno.outplay.util.UtilThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 * 
 */
public class FriendsFragment extends AbstractFragment implements MyCallBackType<Object> {
    private PullRefreshListView mPullRefresh;
    private List<Friends> mListFriends;
    private AdapterNoType<Friends> mAdapter;
    private Type mType;
    private HttpKit mHttpFriends;
    private HttpKit mHttpOutPlay;
    private UtilThread.HttpResult mResult;
    /**
     * Request code for picking an activity, also used by FriendsHomeFragment.
     */
    public static final int TYPE_CHOICE_ACTIVITIES = 11;
    /**
     * Holds the last friend whose invite button was tapped, for the request sent after the pick.
     */
    private int mIntFriendId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_friend);
    }

    @Override
    public void initObject() {
        super.initObject();
        mListFriends = new ArrayList<Friends>();
        mAdapter = new AdapterNoType<Friends>(mListFriends, mFragmentActivity, ItemFriends.class);

        ImageViewParameter parameter = new ImageViewParameter();
        parameter.mIntRound = Common.ROUND_SIZE;
        parameter.mIntCachSelf = Common.CACH_TYPE_ROUND;

        // Capacity three, for the play listener, the chat listener and the rounded-avatar image
        // settings, each stored under an ItemFriends key.
        SparseArray<Object> map = new SparseArray<Object>(3);
        map.put(ItemFriends.KEY_LISTENER_PLAY, mListenerPlay);
        map.put(ItemFriends.KEY_LISTENER_CHAT, mListenerChat);
        map.put(ItemFriends.KEY_LISTENER_PARAMETER, parameter);

        mAdapter.setExcessiveObject(map);

        mType = new TypeToken<List<Friends>>() {
        }.getType();

        String apis = getString(R.string.api_urls);
        // Both requests are built once and reused, and each use calls clear() first so parameters
        // from the previous call do not carry over.
        mHttpFriends = HttpKit.post(apis + getString(R.string.http_user_friends)).selfRequest();
        mHttpOutPlay = HttpKit.post(apis + getString(R.string.http_activities_invitation)).selfRequest();
        mHttpOutPlay.mBlnIsUseCookie = true;
        mHttpFriends.mBlnIsUseCookie = true;
    }

    @Override
    public void findViews() {
        super.findViews();
        mPullRefresh = (PullRefreshListView) mView.findViewById(R.id.list);

        new ListViewPage<Friends>(mListFriends, mPullRefresh, mAdapter, new ListViewPage.OnPageChange<Friends>() {
            @Override
            public void onRefresh(PageModel<Friends> pagemodel) {
                // A refresh always asks for the first 20 friends. maxCount is 0 with a message
                // when nothing comes back. It is the actual count when the page is short, so 13
                // friends gives 13. It is Integer.MAX_VALUE when a full page of 20 arrives.
                mHttpFriends.clear();
                mHttpFriends.putParmater("page", 1);
                mHttpFriends.putParmater("limit", 20);
                mHttpFriends.putParmater("debug", 1);
                try {
                    String json = mHttpFriends.requestService();
                    pagemodel.mListDada = UtilSelfJson.getArrayModelAuto(json, mType);
                    if (Common.isEmtity(pagemodel.mListDada)) {
                        pagemodel.mStrException = "没有数据";
                        pagemodel.maxCount = 0;
                    } else if (pagemodel.mListDada.size() < 20)
                        pagemodel.maxCount = pagemodel.mListDada.size();
                    else
                        pagemodel.maxCount = Integer.MAX_VALUE;
                } catch (Exception e) {
                    // Any request or parse failure is reported as the exception message with a
                    // count of 0.
                    pagemodel.mStrException = e.getMessage();
                    pagemodel.maxCount = 0;
                }
            }

            @Override
            public void loadPage(PageModel<Friends> pagemodel, int page, int size) {
                // Later pages use the page number and size chosen by ListViewPage, without the
                // debug flag sent on refresh.
                mHttpFriends.clear();
                mHttpFriends.putParmater("page", page);
                mHttpFriends.putParmater("limit", size);
                try {
                    String json = mHttpFriends.requestService();
                    pagemodel.mListDada = UtilSelfJson.getArrayModelAuto(
                            json, mType);
                    // setItemCount(0) is called for an empty page, for a short page such as 7
                    // items when size is 20, and for a failure. A full page leaves the count
                    // alone.
                    if (Common.isEmtity(pagemodel.mListDada)) {
                        pagemodel.mStrException = "没有数据了";
                        mPullRefresh.setItemCount(0);
                    } else if (pagemodel.mListDada.size() < size) {
                        mPullRefresh.setItemCount(0);
                    }
                } catch (Exception e) {
                    pagemodel.mStrException = e.getMessage();
                    mPullRefresh.setItemCount(0);
                }
            }

        });
        mPullRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                UtilLog.log(FriendsFragment.class, "is:" + mPullRefresh.getTag());
                // The list's tag must be a non-null Boolean or this cast throws, and rows open
                // only while it is true.
                if ((Boolean)mPullRefresh.getTag()) {
                    // List positions are one ahead of mListFriends, so position 1 maps to index 0.
                    Common.putValue(mListFriends.get(position - 1).uid);
                    Common.putValue("iscare", true);
                    startActivity(new Intent(mFragmentActivity, BedroomFriendsPagerActivity.class));
                }
            }
        });
        mPullRefresh.openHorizonFling();
    }

    @Override
    public void setListener() {
        super.setListener();

        // Built here rather than in initObject, and used only when an invitation is sent from
        // onActivityResult.
        mResult = new UtilThread.HttpResult() {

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK pick with this request code sends an invitation; a cancelled pick does
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TYPE_CHOICE_ACTIVITIES:
                    // 邀请出去玩
                    final int aid = (Integer) Common.removeValue("aid");

                    mHttpOutPlay.clear();
                    mHttpOutPlay.putParmater("item", aid);
                    // mIntFriendId was stored by mListenerPlay just before the activity list
                    // opened.
                    mHttpOutPlay.putParmater("friends", mIntFriendId);
                    // mResult shows a success toast, or the failure string as a toast.
                    UtilThread.openThread(mFragmentActivity, mHttpOutPlay, mResult);
                    break;
            }
        }
    }
    
    private View.OnClickListener mListenerPlay = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped button's tag must be the friend's id as an Integer.
            mIntFriendId = (Integer) v.getTag();
            Common.putValue(ActivitiesListActivity.TYPE_SELF);
            startActivityForResult(new Intent(mFragmentActivity, ActivitiesListActivity.class),
                TYPE_CHOICE_ACTIVITIES);
        }
    };

    private View.OnClickListener mListenerChat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chat button's tag carries the whole Friends row. Its avatar, name and id are
            // handed to UserChatActivity through Common.
            Friends friends = (Friends) v.getTag();
            Common.putValue("CHAT_FRIEND_FACE", friends.face_url);
            Common.putValue("CHAT_FRIEND_NAME", friends.name);
            Common.putValue("CHAT_FRIEND_ID", friends.uid);
            startActivity(UserChatActivity.class);
        }
    };

    @Override
    public void callBackByType(int type, Object obj) {
        // Callbacks that arrive before initObject has created the list are ignored.
        if (mListFriends == null) {
            return;
        }
        switch (type) {
            case MainActivity.TYPE_USER_CANCELLATION:
                // On logout the item count is reset and the shared list is emptied, so no earlier
                // user's friends stay visible.
                mPullRefresh.resetItem(0);
                mListFriends.clear();
                mAdapter.notifyDataSetChanged();
                break;
            case MainActivity.TYPE_USER_LOGIN: // 刷新
                // On login the pull list starts a refresh for the newly signed-in user.
                mPullRefresh.enterRefresh();
                break;
            default:
                break;
        }
    }
}
