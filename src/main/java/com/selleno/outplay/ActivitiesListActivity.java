/*
 * Shows a pull-to-refresh list of activities in one of three modes passed in through Common. In
 * TYPE_SELF a tap returns the chosen activity's id to the caller; the other modes open the tapped
 * activity's detail screen. The mode is read once in initObject and saved across recreation.
 * findViews sets the title and request, then ListViewPage drives onRefresh for the first page and
 * loadPage for later ones, both parsing the JSON reply into ActivitiesNew objects. A fling on the
 * surrounding layout closes the screen.
 */
package com.selleno.outplay;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ItemActivities;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.table.ActivitiesNew;
import com.selleno.outplay.util.ListViewPage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesListActivity extends AbstractOutPlayActivity {

    private PullRefreshListView mPullRefresh;

    /**
     * Mode values; the non-self ones are also sent to the server as the "tag" parameter.
     */
    public final static int TYPE_SELF = 1, TYPE_HOTING = 3, TYPE_WAITING = 5;

    private List<ActivitiesNew> mList;

    private AdapterNoType<ActivitiesNew> mAapter;

    private int mIntTag;

    private HttpKit mHttpList;

    private Type mType;

    private RelativeyoutFling mFling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 重建时（如旋转屏幕）缓存里的模式已被取走，从保存的状态恢复
        if (savedInstanceState != null) {
            Common.putValue(savedInstanceState.getInt("tag"));
        }
        super.onCreate(savedInstanceState, R.layout.activity_activities_list);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can put the mode back into Common after the activity is recreated.
        outState.putInt("tag", mIntTag);
    }

    @Override
    public void initObject() {
        super.initObject();
        // Takes the mode put into Common by the caller or, on recreation, by onCreate.
        mIntTag = (Integer) Common.getValue();
        mList = new ArrayList<ActivitiesNew>();
        mAapter = new AdapterNoType<ActivitiesNew>(mList, this, ItemActivities.class);
        ImageViewParameter _param = new ImageViewParameter();
        _param.mIntRound = Common.ROUND_SIZE;
        _param.mIntCachSelf = Common.CACH_TYPE_ROUND;
        mAapter.setExcessiveObject(_param);
        mType = new TypeToken<List<ActivitiesNew>>() {
        }.getType();
    }

    @Override
    public void findViews() {
        super.findViews();
        // All three modes use the same endpoint and differ only in title and the "tag" parameter.
        switch (mIntTag) {
        case TYPE_SELF:
            mTxtHeadTitle.setText("选择活动");
            mHttpList = HttpKit.post(getString(R.string.http_activities_list));
            break;
        case TYPE_HOTING:
            mTxtHeadTitle.setText("热门地址活动");
            mHttpList = HttpKit.post(getString(R.string.http_activities_list));
            break;
        case TYPE_WAITING:
            mTxtHeadTitle.setText("正在等人的活动");
            mHttpList = HttpKit.post(getString(R.string.http_activities_list));
            break;
        }
        mPullRefresh = (PullRefreshListView) findViewById(R.id.list);
        mFling = (RelativeyoutFling) findViewById(R.id.fling);
        new ListViewPage<ActivitiesNew>(mList, mPullRefresh, mAapter, new ListViewPage.OnPageChange<ActivitiesNew>() {
            @Override
            public void onRefresh(PageModel<ActivitiesNew> model) {
                // Cleared first so parameters from an earlier request are not carried over.
                mHttpList.clear();
                mHttpList.putParmater("page", 1);
                mHttpList.putParmater("limit", 20);
                if (mIntTag != TYPE_SELF)
                    mHttpList.putParmater("tag", mIntTag);
                try {
                    String _response = mHttpList.requestService();
                    model.mListDada = UtilSelfJson.getArrayModelAuto(_response, mType);
                } catch (Exception e) {
                    model.mStrException = e.getMessage();
                }
                // maxCount tells the pager how many rows exist: an empty reply gives 0, a short
                // page of 13 gives 13, and a full page of 20 stays open-ended with
                // Integer.MAX_VALUE.
                if (Common.isEmtity(model.mListDada)) {
                    model.mStrException = "没有数据";
                    model.maxCount = 0;
                } else if (model.mListDada.size() < 20)
                    model.maxCount = model.mListDada.size();
                else
                    model.maxCount = Integer.MAX_VALUE;
            }

            @Override
            public void loadPage(PageModel<ActivitiesNew> model, int pageIndex, int pageSizeSys) {
                mHttpList.clear();
                mHttpList.putParmater("page", pageIndex);
                mHttpList.putParmater("limit", pageSizeSys);
                if (mIntTag != TYPE_SELF)
                    mHttpList.putParmater("tag", mIntTag);
                try {
                    String _response = mHttpList.requestService();
                    model.mListDada = UtilSelfJson.getArrayModelAuto(_response, mType);
                } catch (Exception e) {
                    model.mStrException = e.getMessage();
                    // setItemCount(0) is called on an error, an empty reply or a page shorter than
                    // 20 rows.
                    mPullRefresh.setItemCount(0);
                }
                if (Common.isEmtity(model.mListDada)) {
                    model.mStrException = "没有数据了";
                    mPullRefresh.setItemCount(0);
                } else if (model.mListDada.size() < 20)
                    mPullRefresh.setItemCount(0);
            }
        });
    }

    @Override
    public void setListener() {
        super.setListener();
        mPullRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> baseParent, View view, int position, long id) {
                boolean _isItem = (Boolean) baseParent.getTag();
                if (_isItem) {
                    // Positions are one higher than list indexes; the bounds check skips taps on
                    // rows outside the list.
                    int _index = position - 1;
                    if (_index >= 0 && _index < mList.size()) {
                        ActivitiesNew _activities = mList.get(_index);
                        if (mIntTag == TYPE_SELF) {
                            // The caller reads the id under "aid" after getting RESULT_OK.
                            Common.putValue("aid", _activities.id);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Common.putValue(_activities.id);
                            startActivity(ActivitiesDetailActivity.class);
                        }
                    }
                }
            }
        });
        // The fling layout watches touches on the list so a swipe can be told apart from
        // scrolling.
        mFling.setOntuchView(mPullRefresh);
        mFling.setFlingListener(new RelativeyoutFling.OnFlingFinishListener() {

            @Override
            public void scrollIng(int distance) {
            }

            @Override
            public void scrollFinish(boolean isFinish) {
                // A finished fling closes the screen without the usual transition.
                finishNoAnim();
            }
        });

    }
}
