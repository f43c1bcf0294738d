/*
 * Shows a grid of equipment fetched with an HTTP GET, and opens a web page for a tapped item.
 * initObject builds the backing list, its adapter, the result callback and the request. findViews
 * then binds that adapter, so it needs initObject to have run first. Each fragmentShow call sends
 * the request again, and a non-empty reply replaces the list's contents in place.
 */
package com.selleno.outplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.WebActivities;
import com.selleno.outplay.adapter.ItemEquipment;
import com.selleno.outplay.model.Equipment;
import com.selleno.outplay.util.UtilThread;

import java.util.ArrayList;
import java.util.List;

public class FriendsEquipmentFragment extends AbstractFragment {
    private GridView mGridView;
    private AdapterNoType<Equipment> mAdapter;
    /**
     * This is the adapter's data source, so it is cleared and refilled rather than replaced.
     */
    private List<Equipment> mList;
    private UtilThread.HttpResult mResult;
    private HttpKit mHttp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_friends_equipment);
    }

    @Override
    public void initObject() {
        super.initObject();
        mList = new ArrayList<Equipment>();
        mAdapter = new AdapterNoType<Equipment>(mList, mFragmentActivity, ItemEquipment.class);

        mResult = new UtilThread.HttpResult() {

            @Override
            public void success(JsonElement successResult, String msg) {
                try {
                    List<Equipment> list = UtilSelfJson.getArrayModel(successResult, new TypeToken<List<Equipment>>() {
                    }.getType());
                    // A null or empty reply leaves the previous items on screen instead of
                    // blanking the grid, and a parsing error is only printed.
                    if (!Common.isEmtity(list)) {
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String failsResult) {
            }
        };

        mHttp = HttpKit.get(getString(R.string.http_bedroom_equipment));
    }

    @Override
    public void findViews() {
        super.findViews();
        mGridView = (GridView) mView.findViewById(R.id.grid);
        mGridView.setAdapter(mAdapter);
        // The listener field is set by its initializer when the fragment is constructed, so it is
        // already non-null here.
        mAdapter.setExcessiveObject(mOnclickListener);

        fragmentShow();
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold an ItemEquipment. Its label url is appended to the
            // img_url string resource and passed through Common before WebActivities starts.
            ItemEquipment item = (ItemEquipment) v.getTag();
            Common.putValue(getString(R.string.img_url) + item.mLabel.url);
            startActivity(WebActivities.class);
        }
    };

    @Override
    public void fragmentShow() {
        UtilThread.openThread(mHttp, mResult);
    }
}
