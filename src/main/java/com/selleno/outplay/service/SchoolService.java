/*
 * Lays out and fills a five-tile grid of activities from the screen width, and builds single
 * activity and user item views. drawHotingSize derives the unit tile size mIntOne; it must run
 * before the first initHoting call, which sizes the tile images from mIntOne. initHoting creates
 * the five view models once, then on each call binds up to five items and blanks tiles that a
 * shorter list no longer fills.
 */
package com.selleno.outplay.service;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.UtilSystem;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.ActivitiesViewModel;
import com.selleno.outplay.model.User;
import com.selleno.outplay.table.ActivitiesNew;

import java.util.ArrayList;
import java.util.List;

public class SchoolService {
    /**
     * Unit tile edge in pixels, set by drawHotingSize.
     */
    private int mIntOne;
    private Activity mActivity;
    private List<ActivitiesViewModel<ActivitiesNew>> mListHoting;
    /**
     * Number of tiles filled by the previous initHoting call; 0 means the view models have not
     * been built yet.
     */
    private int mIntOldSize;
    private LayoutInflater mInflater;
    private int mIntMargin;

    public SchoolService(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mIntMargin = (int) mActivity.getResources().getDimension(R.dimen.dp_school_hoting_divide);
        mListHoting = new ArrayList<ActivitiesViewModel<ActivitiesNew>>(5);
    }

    public static final float ADV_SIZE = 0.4f;

    public void drawHotingSize(RelativeLayout rlyMain, RelativeLayout rlyLeft, RelativeLayout rlyRightTop, LinearLayout llyRightBottom) {
        DisplayMetrics dm = UtilSystem.getSize(mActivity);
        int size = dm.widthPixels;
        // Five units and six margins fill the width. Example: width 1080 and margin 10 give
        // mIntOne 204, a left square of 418, a right column 632 wide with two rows each 204 high,
        // and a main height of 438.
        mIntOne = (size - mIntMargin * 6) / 5;
        int big = mIntOne * 2 + mIntMargin * 3;
        ViewGroup.LayoutParams llp = rlyLeft.getLayoutParams();
        //左侧
        int width = mIntOne * 2 + mIntMargin;
        llp.width = width;
        llp.height = width;
        rlyLeft.setLayoutParams(llp);
        //右侧
        size = mIntOne * 3 + mIntMargin * 2;
        llp = rlyRightTop.getLayoutParams();
        llp.width = size;
        llp.height = mIntOne;
        rlyRightTop.setLayoutParams(llp);
        //右侧下
        llp = llyRightBottom.getLayoutParams();
        llp.width = size;
        llp.height = mIntOne;
        llyRightBottom.setLayoutParams(llp);


        //大标签
        llp = rlyMain.getLayoutParams();
        llp.height = big;
        rlyMain.setLayoutParams(llp);

    }

    /**
     * rly must hold at least five layouts, since five models are created from rly[0] to rly[4] on
     * the first non-empty call.
     */
    public void initHoting(RelativeLayout[] rly, List<ActivitiesNew> list, View.OnClickListener listener) {
        // An empty or null list returns before mIntOldSize changes, so earlier tiles keep their
        // content.
        if (list == null || list.size() == 0) {
            return;
        }
        int size = list.size();
        if (size > 5) {
            size = 5;
        }
        // After the first non-empty call mIntOldSize is at least 1 and never returns to 0, so the
        // models and listeners are created only once.
        if (mIntOldSize == 0) {
            ImageViewParameter[] ps = new ImageViewParameter[5];
            ps[0] = new ImageViewParameter();
            // Tile 0 gets a 2 × 2 unit square image and tile 1 a 3 × 1 strip; tiles 2 to 4 share
            // the single 1 × 1 parameter object ps[2].
            ps[0].mIntHeigth = mIntOne * 2;
            ps[0].mIntWidth = ps[0].mIntHeigth;
            ps[0].mBlnIsCach = false;
            ps[0].mIntRound = Common.ROUND_SIZE;

            ps[1] = new ImageViewParameter();
            ps[1].mIntHeigth = mIntOne;
            ps[1].mIntWidth = mIntOne * 3;
            ps[1].mBlnIsCach = false;
            ps[1].mIntRound = Common.ROUND_SIZE;

            ps[2] = new ImageViewParameter();
            ps[2].mIntHeigth = mIntOne;
            ps[2].mIntWidth = mIntOne;
            ps[2].mBlnIsCach = false;
            ps[2].mIntRound = Common.ROUND_SIZE;
            for (int i = 0; i < 5; i++) {
                ActivitiesViewModel<ActivitiesNew> model = new ActivitiesViewModel<ActivitiesNew>(rly[i]);
                mListHoting.add(model);
                //初始化
                model.mImg.setOnClickListener(listener);
                //设置 图片信息
                if (i <= 2) {
                    model.mParamater = ps[i];
                } else {
                    model.mParamater = ps[2];
                }
                // Only the two large tiles show the join count.
                if (i < 2) {
                    model.isShowJoinCount = true;
                }
            }

        }
        for (int i = 0; i < size; i++) {
            ActivitiesNew m = list.get(i);
            ActivitiesViewModel<ActivitiesNew> last = mListHoting.get(i);
            last.setData(m);
        }
        // Example: a previous list of 5 and a current list of 3 clear tiles 3 and 4, including
        // their image tag.
        if (size < mIntOldSize) {
            for (int i = size; i < mIntOldSize; i++) {
                ActivitiesViewModel<ActivitiesNew> last = mListHoting.get(i);
                last.mImg.setImageBitmap(null);
                last.mTxtTitle.setText("");
                last.mTxtHint.setText("");
                last.mImg.setTag(null);
            }
        }
        mIntOldSize = size;

    }

    public ActivitiesViewModel<ActivitiesNew> createWaitingModel(View.OnClickListener listener) {
        // The view is inflated without a parent, so the caller must attach it; the same applies to
        // createKnowingModel.
        View view = mInflater.inflate(R.layout.view_activities_wating, null);
        ActivitiesViewModel<ActivitiesNew> model = new ActivitiesViewModel<ActivitiesNew>(view);
        model.mImg.setOnClickListener(listener);
        return model;
    }

    public ActivitiesViewModel<User> createKnowingModel(View.OnClickListener listener) {
        View view = mInflater.inflate(R.layout.view_activities_knowing, null);
        ActivitiesViewModel<User> model = new ActivitiesViewModel<User>(view);
        model.mImg.setOnClickListener(listener);
        return model;
    }
}
