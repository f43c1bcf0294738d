/*
 * Shows one service order: its type, number, creation time and current state, a column of state
 * rows and a column of content rows. The order is either taken from Common.getValue() or, when
 * that is null, only its id is read and a pull-to-refresh fetches the detail by orderID, after
 * which the first parsed order goes to setData. setData fills the text fields and resizes both
 * columns, reusing row holders already inflated and adding or removing rows to match the new
 * counts. Content rows need commodity data from WasherService; when one is missing locally,
 * downCommodity fetches the list, saves it, and refills the rows.
 */
package com.selleno.outplay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.baseprojct.interf.SetDataFormate;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.IPullToRefresh;
import com.example.baseprojct.widget.PullRefreshScrollView;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ItemServiceContent;
import com.selleno.outplay.adapter.ItemServiceState;
import com.selleno.outplay.model.OrderClothes;
import com.selleno.outplay.model.OrderContentClothes;
import com.selleno.outplay.service.WasherService;
import com.selleno.outplay.table.CommodityInfo;
import com.selleno.outplay.table.OrderContent;
import com.selleno.outplay.table.OrderState;
import com.selleno.outplay.table.OrderType;
import com.selleno.outplay.table.StateType;
import com.selleno.outplay.util.HttpResultSelf;
import com.selleno.outplay.util.UtilThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**客房服务页面*/
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class BedRoomWasherDetailActivity extends AbstractOutPlayActivity implements SetDataFormate<OrderClothes>
{
	/** 服务类型 */
	private TextView mTxtServiceType;
	/** 订单号 */
	private TextView mTxtOrderNumber;
	/** 订单时间 */
	private TextView mTxtCreateTime;
	/** 当前状态 */
	private TextView mTxtStatus;
	/** 服务内容 */
	private LinearLayout mLlyContent;
	/** 状态 */
	private LinearLayout mLlyServiceState;
	/** View加载布局 */
	private LayoutInflater layoutInflater;
	/**下拉刷新的ScrollView*/
	private PullRefreshScrollView mScrollView;
	/**拖拽View*/
	private RelativeyoutFling mFling;
	/**获取详情*/
	private HttpKit mHttpDetail;
	/**获取衣服的信息*/
	private HttpKit mHttpKitCommodity;
	/**订单信息*/
	private OrderClothes mServiceClothes;
	/**服务状态数据*/
	private List<ItemServiceState> mListState;
	/**服务内容*/
	private List<ItemServiceContent> mListContent;
	/** 解析 */
	private Type mType,mTypeCommodity;
	/** 设置参数的时候用到 */
	private String mStrUpdateTime;
	/**用来获取衣服的*/
	private WasherService mWasherService;
	/**订单id*/
	private int mIntId;
	/** http请求回馈 */
	private UtilThread.HttpResult mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.activity_bedroom_washer_detail);
	}

	@Override
	public void initObject()
	{
		super.initObject();
		mWasherService = new WasherService(this);
		// The detail request is built once and reused on each pull, with its parameters reset
		// every time.
		mHttpDetail = HttpKit.post(getString(R.string.api_service) + getString(R.string.http_washer_detail)).selfRequest();
		mListContent = new ArrayList<ItemServiceContent>();
		mListState = new ArrayList<ItemServiceState>();
		mType = new TypeToken<List<OrderClothes>>()
		{
		}.getType();
		
	}

	@Override
	public void findViews()
	{
		super.findViews();
		
		mTxtHeadTitle.setText("服务订单详情");
		mTxtServiceType = (TextView) findViewById(R.id.service_detail_txt_service_type);
		mTxtOrderNumber = (TextView) findViewById(R.id.service_detail_txt_order_number);
		mTxtCreateTime = (TextView) findViewById(R.id.service_detail_txt_time);
		mTxtStatus = (TextView) findViewById(R.id.service_detail_txt_state);
		mLlyContent = (LinearLayout) findViewById(R.id.service_detail_lly_content);
		mLlyServiceState = (LinearLayout) findViewById(R.id.service_detail_lly_state);

		layoutInflater = getLayoutInflater();
		mScrollView = (PullRefreshScrollView) findViewById(R.id.scrollView);
		mFling = (RelativeyoutFling) findViewById(R.id.fling);
	}

	@Override
	public void setListener()
	{
		super.setListener();
		mResult = new UtilThread.HttpResult()
		{
			@Override
			public void success(JsonElement successResult, String msg)
			{
				try
				{
					// Only the first order of the parsed list is shown; an empty list leaves the
					// screen as it was.
					List<OrderClothes> mListClothes = UtilSelfJson.getArrayModel(successResult, mType);
					if (!Common.isEmtity(mListClothes))
					{
						mServiceClothes = mListClothes.get(0);
						setData(mServiceClothes);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Ends the refresh after either outcome, including a parse exception caught above.
				mScrollView.endRefresh();
			}

			@Override
			public void fail(String failsResult)
			{
				// A failed request only stops the refresh indicator.
				mScrollView.endRefresh();
			}
		};
		
		mScrollView.setPullRefreshListener(new IPullToRefresh.OnPullRefreshListener()
		{
			@Override
			public void onPullRefresh()
			{
				// The request is cleared and refilled on every pull, so orderID and updatetime
				// come from the current field values.
				mHttpDetail.clear();
				mHttpDetail.putParmater("orderID", mIntId);
				if (mStrUpdateTime != null)
				{
					mHttpDetail.putParmater("updatetime", mStrUpdateTime);
				}
				UtilThread.openThread(mHttpDetail, mResult);
			}
		});
		
		// Dragging is tracked on the scroll view, and a finished drag closes the screen without
		// animation.
		mFling.setOntuchView(mScrollView);
		mFling.setFlingListener(new RelativeyoutFling.OnFlingFinishListener()
		{
			@Override
			public void scrollIng(int value)
			{
			}

			@Override
			public void scrollFinish(boolean value)
			{
				finishNoAnim();
			}
		});
		
		// Placed after mResult and the refresh listener are set, because enterRefresh starts a
		// request that needs both.
		mServiceClothes = (OrderClothes) Common.getValue();
		if (mServiceClothes == null)
		{
			// Without a passed order, the id is taken and removed from Common and the detail is
			// loaded by a refresh.
			mIntId = (Integer) Common.removeValue("id");
			mScrollView.enterRefresh();
		}else
		{
			// A passed order is shown at once, and its id and updatetime are kept for later
			// refreshes.
			mIntId = mServiceClothes.orderid;
			mStrUpdateTime = mServiceClothes.updatetime;
			setData(mServiceClothes);
		}
	}

	@Override
	public void setData(OrderClothes order)
	{
		mTxtServiceType.setText(String.format("服务名称: %s", OrderType.getTypeStr(order.ordertype)));
		mTxtOrderNumber.setText(String.format("订单号:%s", order.ordernumber));
		mTxtCreateTime.setText(Common.formateDate(order.createtime));
		mTxtStatus.setText(String.format("当前状态:%s", StateType.getStateStr(order.orderstate)));
		layoutInflater = getLayoutInflater();
		// State rows are filled before content rows, so they are already shown if the content step
		// starts a download.
		createServiceState(order.Orderstates);
		createServiceContent(order.Ordercontent);
	}

	/**
	 * 设置状态的数据
	 */
	private void createServiceState(List<OrderState> listState)
	{
		// An empty state list returns early, leaving any earlier rows unchanged.
		int count = listState.size();
		if (count == 0)
		{
			return;
		}
		ItemServiceState item;
		View view;
		int size = mListState.size();
		// Example: with 2 rows shown and 4 states, row 1 is cleared, rows 2 and 3 are inflated,
		// then row 0 gets end(), row 3 gets start() and all four get data.
		if (count > size)
		{
			if (size > 0)
			{
				// Only the old last row is cleared, since start() was called on it before and it
				// stops being last.
				mListState.get(size - 1).clear(); // 清除上个结束状态
			}
			for (int i = size; i < count; i++)
			{
				view = layoutInflater.inflate(R.layout.item_service_state, null);
				item = new ItemServiceState();
				mListState.add(item);
				item.findView(view);
				mLlyServiceState.addView(view);
			}
		} else if (size > count)
		{
			for (int i = count; i < size; i++)
			{
				// Removes at index count each time because the list shifts. For example, size=5 and
				// count=3 removes index 3 twice.
				item = mListState.remove(count);
				mLlyServiceState.removeView(item.mView);
			}
		}
		// With a single state, end() and start() both land on row 0.
		mListState.get(0).end();
		mListState.get(count - 1).start();
		for (int i = 0; i < count; i++)
		{
			mListState.get(i).setData(listState.get(i), i);
		}
	}

	/** 服务内容 */
	private void createServiceContent(List<OrderContent> listContent)
	{
		// An empty content list returns early and keeps the old rows.
		int count = listContent.size();
		if (count == 0)
		{
			return;
		}
		ItemServiceContent item;
		View view;
		int size = mListContent.size();
		if (count > size)
		{
			// Each row is added to the layout and to mListContent in the same order, so index i in
			// the list is the ith row on screen.
			for (int i = size; i < count; i++)
			{
				view = layoutInflater.inflate(R.layout.item_service_content, null);
				item = new ItemServiceContent();
				item.findView(view);
				mLlyContent.addView(view);
				mListContent.add(item);
			}
		} else if (count < size)
		{
			for (int i = count; i < size; i++)
			{
				// Removing at index count each time trims the tail one row at a time.
				item = mListContent.remove(count);
				mLlyContent.removeView(item.mView);
			}
		}
		OrderContent orderContent;
		CommodityInfo clothes;
		for (int i = 0; i < count; i++)
		{
			orderContent = listContent.get(i);
			// Looks up each commodity locally by commodityinid; the first miss starts a download
			// and returns, so rows before it are filled now and the rest only after the download.
			clothes = mWasherService.selectCommodity(orderContent.commodityinid);
			if (clothes == null)
			{
				downCommodity();
				return;
			}
			mListContent.get(i).setData(new OrderContentClothes(clothes, orderContent.count), i);
		}
	}
	
	/** 下载衣服的信息 */
	private void downCommodity()
	{
		// http请求
		mHttpKitCommodity = HttpKit.post(getString(R.string.api_service) + getString(R.string.http_washer_commodity));
		mHttpKitCommodity.selfRequest();
		mHttpKitCommodity.putParmater("typeID", 1);
		mTypeCommodity = new TypeToken<List<CommodityInfo>>()
		{
		}.getType();
		UtilThread.openThread(this, mHttpKitCommodity, new HttpResultSelf()
		{
			@Override
			public void result(String result)
			{
				try
				{
					List<CommodityInfo> mListCommodity = UtilSelfJson.getArrayModelAuto(result, mTypeCommodity);
					if (!Common.isEmtity(mListCommodity))
					{
						// Saving the commodities lets the lookups below find them.
						mWasherService.insertCommodity(mListCommodity);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Refills every row from mServiceClothes, which is the same list setData passed
				// in. This runs even if parsing failed; a row whose commodity is still unknown
				// stays as it is.
				OrderContent orderContent;
				CommodityInfo clothes;
				// After createServiceContent there is one row per content entry, so every index up
				// to count is valid in mListContent.
				int count = mServiceClothes.Ordercontent.size();
				for (int i = 0; i < count; i++)
				{
					orderContent = mServiceClothes.Ordercontent.get(i);
					clothes = mWasherService.selectCommodity(orderContent.commodityinid);
					if (clothes != null)
					{
						mListContent.get(i).setData(new OrderContentClothes(clothes, orderContent.count), i);
					}
				}
			}

			@Override
			public void fail(String failsResult)
			{
			}
		});
	}
}
