/*
 * Lists another user's friends in a pull-to-refresh list paged by ListViewPage. The user id is
 * copied from the host BedroomFriendsPagerActivity once in initObject, and every request sends it
 * as uid. If the id is null, neither paging callback sends anything and the page model is left as
 * it came. Rows get only the rounded-avatar settings, with no play or chat listeners, and there is
 * no item click handler.
 */
package com.selleno.outplay.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.BedroomFriendsPagerActivity;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.ItemFriends;
import com.selleno.outplay.model.Friends;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.util.ListViewPage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FriendsOthersFragment extends AbstractFragment {
    private PullRefreshListView mPullRefresh;
    private List<Friends> mListFriends;
    private AdapterNoType<Friends> mAdapter;
    private Type mType;
    private HttpKit mHttpFriends;
    /**
     * Boxed so that a missing id stays null, and that null turns both paging callbacks into
     * no-ops.
     */
    private Integer mIntUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState,
            R.layout.fragment_friends_others);
    }

    @Override
    public void initObject() {
        super.initObject();

        BedroomFriendsPagerActivity activity = (BedroomFriendsPagerActivity) mFragmentActivity;
        // Read only here, so the host must have its user id set before this initObject runs.
        mIntUserId = activity.mIntUserId;

        mListFriends = new ArrayList<Friends>();
        mAdapter = new AdapterNoType<Friends>(mListFriends, mFragmentActivity, ItemFriends.class);

        ImageViewParameter parameter = new ImageViewParameter();
        parameter.mIntRound = Common.ROUND_SIZE;
        parameter.mIntCachSelf = Common.CACH_TYPE_ROUND;

        // Capacity one, since only the image settings are supplied.
        SparseArray<Object> map = new SparseArray<Object>(1);
        map.put(ItemFriends.KEY_LISTENER_PARAMETER, parameter);
        mAdapter.setExcessiveObject(map);

        mType = new TypeToken<List<Friends>>() {
        }.getType();

        mHttpFriends = HttpKit
            .post(getString(R.string.api_urls) + getString(R.string.http_user_friends))
            .selfRequest();
        mHttpFriends.mBlnIsUseCookie = true;
    }

    @Override
    public void findViews() {
        super.findViews();
        mPullRefresh = (PullRefreshListView) mView.findViewById(R.id.list);

        new ListViewPage<Friends>(mListFriends, mPullRefresh, mAdapter, new ListViewPage.OnPageChange<Friends>() {
            @Override
            public void onRefresh(PageModel<Friends> pagemodel) {
                // The first page is always 20 friends. maxCount is 0 with a message for an empty
                // reply. It is the reply size for a short page, so 5 friends gives 5. It is
                // Integer.MAX_VALUE for a full page.
                if (mIntUserId != null) {
                    mHttpFriends.clear();
                    mHttpFriends.putParmater("page", 1);
                    mHttpFriends.putParmater("limit", 20);
                    mHttpFriends.putParmater("uid", mIntUserId);
                    mHttpFriends.putParmater("debug", 1);
                    try {
                        String json = mHttpFriends.requestService();
                        pagemodel.mListDada = UtilSelfJson.getArrayModelAuto(
                            json, mType);
                        if (Common.isEmtity(pagemodel.mListDada)) {
                            pagemodel.mStrException = "没有数据";
                            pagemodel.maxCount = 0;
                        } else if (pagemodel.mListDada.size() < 20)
                            pagemodel.maxCount = pagemodel.mListDada.size();
                        else
                            pagemodel.maxCount = Integer.MAX_VALUE;
                    } catch (Exception e) {
                        // A failure appears as the exception message, with a count of 0.
                        pagemodel.mStrException = e.getMessage();
                        pagemodel.maxCount = 0;
                    }
                }
            }

            @Override
            public void loadPage(PageModel<Friends> pagemodel, int page, int size) {
                if (mIntUserId != null) {
                    mHttpFriends.clear();
                    // Page and size come from ListViewPage; unlike the refresh, no debug flag is
                    // sent.
                    mHttpFriends.putParmater("uid", mIntUserId);
                    mHttpFriends.putParmater("page", page);
                    mHttpFriends.putParmater("limit", size);
                    try {
                        String json = mHttpFriends.requestService();
                        pagemodel.mListDada = UtilSelfJson.getArrayModelAuto(
                            json, mType);
                        // setItemCount(0) is called for an empty page, a short page such as 3
                        // items when size is 20, or a failure. A full page leaves the count alone.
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
            }
        });
    }
}
