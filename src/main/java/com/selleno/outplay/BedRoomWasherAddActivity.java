/*
 * Lets the user build a list of clothes items with counts, shows them with a running total price,
 * and submits them as a washer order. Commodity data is read from WasherService at start, then a
 * background thread fetches an update (sending the stored last time when there is one), saves it,
 * and passes the reloaded list to mHanlder, which refills mListClothes and empties both
 * selections. Selections live in two lists: the dialog edits mListChoice, and confirming copies it
 * into mListChoiceSure, which backs the adapter and the total. findViews uses the adapter and
 * request built in initObject, so initObject must run first.
 */
package com.selleno.outplay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.util.UtilSystem;
import com.example.baseprojct.widget.ListViewHorizontalSlide;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ItemClothesChoice;
import com.selleno.outplay.model.OrderContentClothes;
import com.selleno.outplay.service.WasherService;
import com.selleno.outplay.table.CommodityInfo;
import com.selleno.outplay.util.UtilThread;
import com.selleno.outplay.widget.ClothesChoiceDialog;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 服务类型：洗衣机预约
 */
@SuppressLint("HandlerLeak")
public class BedRoomWasherAddActivity extends AbstractOutPlayActivity
{
	/** 下单成功 */
	public static final int ORDER_SUCCESS = 0x03;
	/** 下单失败 */
	public static final int ORDER_FAIL = 0x04;
	/** 拖移view */
	private RelativeyoutFling mFling;
	/** edittext布局 */
	private RelativeLayout mRlyEdt;
	/** 成功布局 */
	private ViewStub mLlySuccess;
	/** list选择内容 */
	private ListViewHorizontalSlide mListViewChoiceResult;
	/** 最大价格 */
	private TextView mTxtMaxPrice;
	/** 最大价格 */
	private float mFloatMaxPrice;
	/** 选择的衣服dialog */
	private ClothesChoiceDialog mDialogChoice;
	/** 选择的衣服list */
	private List<OrderContentClothes> mListChoice;
	/** 确定的衣服list */
	private List<OrderContentClothes> mListChoiceSure;
	/** 衣服adapter */
	private AdapterNoType<OrderContentClothes> mAdapterChoice;
	/** 获取衣服信息的请求 */
	private HttpKit mHttpKitCommodity;
	/** http请求回馈 */
	private UtilThread.HttpResult mResult;
	/** 解析 */
	private Type mType;
	/** 衣服list */
	private List<CommodityInfo> mListClothes;
	/** service */
	private WasherService mWasherService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature is requested before the base onCreate receives the layout, since
		// Android needs window features set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.activity_bedroom_washer_add);
	}

	@Override
	public void initObject()
	{
		super.initObject();
		mListChoice = new LinkedList<OrderContentClothes>();
		mListChoiceSure = new LinkedList<OrderContentClothes>();
		// The adapter shows only the confirmed list, so edits made in the dialog stay off screen
		// until confirmed.
		mAdapterChoice = new AdapterNoType<OrderContentClothes>(mListChoiceSure, this, ItemClothesChoice.class);
		mWasherService = new WasherService(this);
		mListClothes = mWasherService.selectCommodity();
		// http请求
		mHttpKitCommodity = HttpKit.post(getString(R.string.api_service) + getString(R.string.http_washer_commodity));
		mHttpKitCommodity.selfRequest();
		mHttpKitCommodity.putParmater("typeID", 1);
		// The stored last time is sent only when it is non-null and non-empty; otherwise the
		// request carries just typeID.
		String time = mWasherService.selectCommodityLastTime();
		if (time != null && time.length() > 0)
		{
			mHttpKitCommodity.putParmater("time", time);
		}
		mType = new TypeToken<List<CommodityInfo>>()
		{
		}.getType();
	}

	@Override
	public void findViews()
	{
		super.findViews();
		mTxtHeadTitle.setText("小数点洗衣机");
		mListViewChoiceResult = (ListViewHorizontalSlide) findViewById(R.id.washer_ltv_add_some);
		mTxtMaxPrice = (TextView) findViewById(R.id.washer_txt_max_price);
		mRlyEdt = (RelativeLayout) findViewById(R.id.washer_add_rly_edt);
		mLlySuccess = (ViewStub) findViewById(R.id.washer_add_lly_start);
		mFling = (RelativeyoutFling) findViewById(R.id.fling);

		// Each row's delete click goes to mOnclickItemDelete, which reads the row's
		// OrderContentClothes from the clicked view's tag.
		mAdapterChoice.setExcessiveObject(mOnclickItemDelete);
		mListViewChoiceResult.setAdapter(mAdapterChoice);

		// The commodity request runs off the main thread, and its results reach the views only
		// through mHanlder.
		new Thread()
		{
			public void run()
			{
				try
				{
					String ret = mHttpKitCommodity.requestService();
					List<CommodityInfo> mListCommodity = UtilSelfJson.getArrayModelAuto(ret, mType);
					// An empty result, or any exception from the request or parsing, falls through
					// to message 2.
					if (!Common.isEmtity(mListCommodity))
					{
						mWasherService.insertCommodity(mListCommodity);
						// Reads the whole stored list back instead of posting the response, so the
						// screen gets every saved item and not only those just returned.
						mListCommodity = mWasherService.selectCommodity();
						mHanlder.obtainMessage(1, mListCommodity).sendToTarget();
						return;
					}
				}
				catch (Exception e)
				{
				}
				mHanlder.sendEmptyMessage(2);
			};
		}.start();
	}

	/** 移除选择的衣服 */
	private View.OnClickListener mOnclickItemDelete = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			OrderContentClothes clothes = (OrderContentClothes) v.getTag();
			// Removes the item from both lists so that a later confirm, which copies the working
			// list into the confirmed one, does not bring it back.
			mListChoice.remove(clothes);
			mListChoiceSure.remove(clothes);
			mAdapterChoice.notifyDataSetChanged();
			// Subtracts only this row's share instead of recomputing: price 12.5 with count 2
			// lowers the total by 25.
			mFloatMaxPrice -= (clothes.choiceClothes.price * clothes.count);
			mTxtMaxPrice.setText(String.format("总价%s元", UtilSystem.formatDouble(mFloatMaxPrice)));
		}
	};

	@Override
	public void setListener()
	{
		super.setListener();
		// On success the edit layout is hidden and the success stub inflated; on failure only the
		// message is shown.
		mResult = new UtilThread.HttpResult()
		{
			@Override
			public void success(JsonElement successResult, String msg)
			{
				makeToast(msg);
				mRlyEdt.setVisibility(View.GONE);
				mLlySuccess.inflate();
			}

			@Override
			public void fail(String failsResult)
			{
				makeToast(failsResult);
			}
		};

		// A finished drag closes the screen without animation.
		mFling.setOntuchView(mFling);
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
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.washer_btn_start_wash:
			startWash();
			break;
		case R.id.washer_btn_add_clothes:
			// The dialog is created once and then reused, so it keeps the list objects it was
			// given; later data reaches it only when those same lists are changed in place.
			if (mDialogChoice == null)
			{
				mDialogChoice = new ClothesChoiceDialog(this, mListClothes, mListChoice);
				mDialogChoice.setOnclickListener(this);
			}
			mDialogChoice.show();
			break;
		case R.id.list_choice_btn_cancel:
			// Cancel discards dialog edits by rebuilding the working list from the confirmed list.
			mListChoice.clear();
			mListChoice.addAll(mListChoiceSure);
			break;
		case R.id.list_choice_btn_sure:
			// Runs when either list has items, so confirming an empty selection after an earlier
			// one clears the shown list and sets the total to 0; with both empty nothing changes.
			if (mListChoice.size() != 0 || mListChoiceSure.size() != 0)
			{
				mListChoiceSure.clear();
				mListChoiceSure.addAll(mListChoice);
				mAdapterChoice.notifyDataSetChanged();
				// The total is recomputed from scratch here, e.g. counts 2 and 1 at prices 5 and 8
				// give 18.
				getMaxPrice();
				mTxtMaxPrice.setText(String.format("总价%s元", UtilSystem.formatDouble(mFloatMaxPrice)));
			}
			break;
		case R.id.washer_add_txt_detail:
			startActivity(BedRoomWasherListActivity.class);
			finish();
			break;
		}
	}

	/** 获取最大值 */
	private void getMaxPrice()
	{
		// Sums count times price over the confirmed list only, starting from 0 on every call.
		mFloatMaxPrice = 0;
		for (OrderContentClothes choice : mListChoiceSure)
		{
			mFloatMaxPrice += (choice.count * choice.choiceClothes.price);
		}
	}

	/** 开始洗衣服 */
	private void startWash()
	{
		// Nothing is sent for an empty selection, which also keeps the trailing-comma trim below
		// from running on empty buffers.
		if (mListChoiceSure.size() == 0)
		{
			return;
		}
		// Ids and counts are appended in the same loop, so the nth id matches the nth count.
		StringBuffer ids = new StringBuffer(), counts = new StringBuffer();
		for (OrderContentClothes choice : mListChoiceSure)
		{
			ids.append(choice.choiceClothes.infoid);
			ids.append(',');
			counts.append(choice.count);
			counts.append(',');
		}
		HttpKit request = HttpKit.post(getString(R.string.api_service) + getString(R.string.http_washer_creat));
		request.selfRequest();
		request.putParmater("orderType", 1);
		request.putParmater("priceEstimation", mFloatMaxPrice);
		request.putParmater("userid", Common.getUser().uid);
		// Drops the trailing comma: ids 3 and 7 build "3,7," and are sent as "3,7".
		request.putParmater("ids", ids.subSequence(0, ids.length() - 1));
		request.putParmater("counts", counts.subSequence(0, counts.length() - 1));
		// The reply is handled by mResult, set up in setListener.
		UtilThread.openThread(this, request, mResult);
	}

	/** 处理事件 */
	private Handler mHanlder = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// 设置衣服数据
				mListClothes.clear();
				mListChoice.clear();
				mListChoiceSure.clear();
				mListClothes.addAll((Collection<? extends CommodityInfo>) msg.obj);
				mAdapterChoice.notifyDataSetChanged();
				break;
			case ORDER_SUCCESS:
				makeToast((String) msg.obj);
				stopLoading();
				break;
			case ORDER_FAIL:
				stopLoading();
				makeToast((String) msg.obj);
				break;
			}
		};
	};
}
