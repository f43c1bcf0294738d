/*
 * Shows the current user's service orders in two pull-to-refresh lists, one for orders in progress
 * and one for finished orders, with two tabs that switch between them using slide animations.
 * initObject builds the adapters, request objects and animations. findViews then wires paging for
 * the in-progress list and builds the tabs, and setListener wires item clicks and paging for the
 * finished list. Each step uses fields set by the one before it, so they must run in that order.
 * The in-progress list asks the server for a count before it fetches its first page, while the
 * finished list fetches pages filtered by order state. Row buttons remove entries locally, and
 * removing an in-progress order also sends a cancel request.
 */
package com.selleno.outplay;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.RequestModel;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilNavigation;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ItemService;
import com.selleno.outplay.model.OrderClothes;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.table.StateType;
import com.selleno.outplay.util.ListViewPage;
import com.selleno.outplay.util.UtilThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BedRoomWasherListActivity extends AbstractOutPlayActivity {
	private PullRefreshListView mListViewFinish;
	private AlphaAnimation mAnimationVisible;
	private AlphaAnimation mAnimationGon;
	private List<OrderClothes> mListClothesFinish;
	private AdapterNoType<OrderClothes> mAdapterFinish;
	private AdapterNoType<OrderClothes> mAdapterIng;
	/**
	 * Reflected List<OrderClothes> type passed to UtilSelfJson so that each list response parses
	 * into typed orders.
	 */
	private Type mType;
	/**
	 * Request objects reused by the in-progress list's callbacks, so each use calls clear() before
	 * adding its parameters.
	 */
	private HttpKit mHttpCount;
	private HttpKit mHttpList;
	private int mIntUserId;
	private UtilNavigation mNavigation;
	private Animation mAnimationPreIn;
	private Animation mAnimationNextIn;
	private Animation mAnimationPreOut;
	private Animation mAnimationNextOut;
	/**
	 * Tab items in add order: index 0 is in progress and index 1 is finished, and setSelected uses
	 * that index to choose the slide direction.
	 */
	private List<UtilNavigation.ItemNavigation> mListNavigation;
	private PullRefreshListView mPullRefreshIng;
	private List<OrderClothes> mListClothesIng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_bedroom_washer_list);
	}

	@Override
	public void initObject() {
		super.initObject();
		// The user id is read once here, and every request below sends it as "Userid".
		mIntUserId = Common.getUser().uid;
		mAnimationVisible = new AlphaAnimation(0, 1);
		mAnimationGon = new AlphaAnimation(1, 0);
		mAnimationVisible.setDuration(500);
		mAnimationGon.setDuration(500);
		// The anonymous TypeToken subclass keeps the generic element type, which a plain
		// List.class would lose.
		mType = new TypeToken<List<OrderClothes>>() {
		}.getType();
		String strBaseUrl = getString(R.string.api_service);
		mHttpCount = HttpKit.post(strBaseUrl + getString(R.string.http_washer_count)).selfRequest();
		mHttpList = HttpKit.post(strBaseUrl + getString(R.string.http_washer_list)).selfRequest();
		// 加载动画
		mAnimationPreIn = AnimationUtils.loadAnimation(this, R.anim.pre_in);
		mAnimationNextIn = AnimationUtils.loadAnimation(this, R.anim.next_in);
		mAnimationPreOut = AnimationUtils.loadAnimation(this, R.anim.pre_out);
		mAnimationNextOut = AnimationUtils.loadAnimation(this, R.anim.next_out);
		{// 已预约
			mListClothesIng = new ArrayList<OrderClothes>();
			mAdapterIng = new AdapterNoType<OrderClothes>(mListClothesIng, this, ItemService.class);
			// 已完成
			mListClothesFinish = new LinkedList<OrderClothes>();
			mAdapterFinish = new AdapterNoType<OrderClothes>(mListClothesFinish, this, ItemService.class);
			// Each adapter gets a two-element array: a Boolean (false for in progress, true for
			// finished) followed by the click listener that removes a row from that list.
			Object arrIngExcess[] = { false, mOnclickIng };
			Object arrFinishExcess[] = { true, mOnclickFinish };
			mAdapterIng.setExcessiveObject(arrIngExcess);
			mAdapterFinish.setExcessiveObject(arrFinishExcess);
		}
		mListNavigation = new ArrayList<UtilNavigation.ItemNavigation>(2);
	}

	@Override
	public void findViews() {
		super.findViews();
		mTxtHeadTitle.setText("服务订单列表");
		mPullRefreshIng = (PullRefreshListView) findViewById(R.id.washer_list_ing);
		new ListViewPage<OrderClothes>(mListClothesIng, mPullRefreshIng, mAdapterIng,
				new ListViewPage.OnPageChange<OrderClothes>() {

					@Override
					public void onRefresh(PageModel<OrderClothes> mPageModel) {
						// Clearing first keeps the previous page's "page"/"pagesize" values from
						// riding along on the count request.
						mHttpCount.clear();
						mHttpCount.putParmater("Userid", mIntUserId);
						try {
							String strJson = mHttpCount.requestService();
							RequestModel modelJson = UtilSelfJson.getModel(strJson, RequestModel.class);
							if (modelJson.isSuccess()) {
								// The count drives paging. For example, a count of 35 fetches page
								// 1 of 20 here and leaves later pages to loadPage, while a count
								// of 0 skips the list request and reports no data.
								mPageModel.maxCount = modelJson.data.getAsInt();
								if (mPageModel.maxCount > 0) {// 有数据
									mHttpList.clear();
									mHttpList.putParmater("Userid", mIntUserId);
									mHttpList.putParmater("page", 1);
									mHttpList.putParmater("pagesize", 20);
									strJson = mHttpList.requestService();
									mPageModel.mListDada = UtilSelfJson.getArrayModelAuto(strJson, mType);
									// The server reported orders but the page came back empty, so
									// maxCount is reset to 0 and ListViewPage treats the list as
									// having nothing to page.
									if (Common.isEmtity(mPageModel.mListDada)) {
										mPageModel.mStrException = "没有数据";
										mPageModel.maxCount = 0;
									}
								} else {
									mPageModel.mStrException = "没有数据";
								}
							} else {
								mPageModel.mStrException = modelJson.msg;
							}
						} catch (Exception e) {
							// A refresh failure shows the exception's own message, whereas a
							// failure in loadPage below shows a fixed network-error text.
							mPageModel.mStrException = e.getMessage();

						}
					}

					@Override
					public void loadPage(PageModel<OrderClothes> mPageModel, int page, int pageSize) {
						mHttpList.clear();
						mHttpList.putParmater("Userid", mIntUserId);
						mHttpList.putParmater("page", page);
						mHttpList.putParmater("pagesize", pageSize);
						try {
							String strJson = mHttpList.requestService();
							mPageModel.mListDada = UtilSelfJson.getArrayModelAuto(strJson, mType);
							if (Common.isEmtity(mPageModel.mListDada)) {
								mPageModel.mStrException = "没有数据";
							}
						} catch (Exception e) {
							mPageModel.mStrException = "网络异常";
						}
					}
				});
		mPullRefreshIng.openHorizonFling();
		mListViewFinish = (PullRefreshListView) findViewById(R.id.washer_list_finish);
		Resources res = getResources();
		View txtNow = findViewById(R.id.washer_list_lly_now);
		View txtHistory = findViewById(R.id.washer_list_lly_history);
		txtNow.setOnClickListener(mOnclickNavigation);
		txtHistory.setOnClickListener(mOnclickNavigation);
		// Add order fixes the tab indices, with the "now" tab at 0 and the history tab at 1. Each
		// content view is the list that tab shows or hides.
		mListNavigation.add(new NavigationWasherOrder(txtNow, "正在进行",
				res.getDrawable(R.drawable.style_washer_order_ing), mPullRefreshIng));
		mListNavigation.add(new NavigationWasherOrder(txtHistory, "已完成",
				res.getDrawable(R.drawable.style_washer_order_ok), mListViewFinish));
		mNavigation = new UtilNavigation(mListNavigation);
		mNavigation.setNewSelectedByIndex(0);// 当前服务默认显示

	}

	@Override
	public void setListener() {
		super.setListener();
		mPullRefreshIng.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's tag must hold a Boolean by the time a click arrives. Only when it is
				// true does the click store the order and open the detail screen, with position 1
				// mapping to element 0.
				boolean blnIngOrFinish = (Boolean) parent.getTag();
				if (blnIngOrFinish) {
					Common.putValue(mListClothesIng.get(position - 1));
					startActivity(BedRoomWasherDetailActivity.class);
				}
			}
		});
		mListViewFinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean blnIngOrFinish = (Boolean) parent.getTag();
				if (blnIngOrFinish) {
					int index = position - 1;
					// Guards the position-to-index offset. For example, position 0 gives index -1
					// and is ignored, as is any position past the end of the list.
					if (index >= 0 && index < mListClothesFinish.size()) {
						Common.putValue(mListClothesFinish.get(index));
						startActivity(BedRoomWasherDetailActivity.class);
					}
				}
			}
		});
		// 已完成：状态6的订单，按页请求（自己的请求对象，两个列表同时刷新）
		new ListViewPage<OrderClothes>(mListClothesFinish, mListViewFinish, mAdapterFinish,
				new ListViewPage.OnPageChange<OrderClothes>() {

					@Override
					public void onRefresh(PageModel<OrderClothes> mPageModel) {
						// The finished list has no count request, so maxCount is inferred from
						// page 1. Empty gives 0, 12 rows give 12 (a short page, so no more), and a
						// full 20 rows give Integer.MAX_VALUE so that further pages get requested.
						loadPage(mPageModel, 1, 20);
						// 满一页时还有下一页
						mPageModel.maxCount = mPageModel.isEmtity() ? 0 : mPageModel.mListDada.size() < 20 ? mPageModel.mListDada.size() : Integer.MAX_VALUE;
					}

					@Override
					public void loadPage(PageModel<OrderClothes> mPageModel, int page, int pageSize) {
						// A new request object is built for each call, so no clear() is needed and
						// no parameters are shared with mHttpList.
						HttpKit httpFinish = HttpKit.post(getString(R.string.api_service) + getString(R.string.http_washer_list)).selfRequest();
						httpFinish.putParmater("Userid", mIntUserId);
						// Restricts the same list endpoint to orders in the finished state.
						httpFinish.putParmater("orderstate", StateType.TYPE_ORDER_FINISH);
						httpFinish.putParmater("page", page);
						httpFinish.putParmater("pagesize", pageSize);
						try {
							mPageModel.mListDada = UtilSelfJson.getArrayModelAuto(httpFinish.requestService(), mType);
							if (Common.isEmtity(mPageModel.mListDada)) {
								mPageModel.mStrException = "没有数据";
							}
						} catch (Exception e) {
							mPageModel.mStrException = "网络异常";
						}
					}
				});
		mListViewFinish.openHorizonFling();
	}

	/**
	 * Tab views carry their NavigationWasherOrder as tag, set in its constructor, and that tag is
	 * what setNewSelectedByView receives through the view.
	 */
	private View.OnClickListener mOnclickNavigation = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mNavigation.setNewSelectedByView(v);
		}
	};

	private View.OnClickListener mOnclickIng = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row view's tag must be an Integer index into mListClothesIng. The order is
			// removed and the adapter refreshed before the cancel is sent, so the row vanishes
			// even if the request later fails.
			int index = (Integer) v.getTag();
			OrderClothes order = mListClothesIng.remove(index);
			mAdapterIng.notifyDataSetChanged();
			// 服务端取消预约（每次取消用自己的请求对象）
			HttpKit httpCancel = HttpKit.post(getString(R.string.api_service) + getString(R.string.http_washer_cancel)).selfRequest();
			httpCancel.putParmater("orderID", order.orderid);
			// The cancel is passed to UtilThread.openThread with a null second argument, and
			// nothing here reads its result.
			UtilThread.openThread(httpCancel, null);

		}
	};
	private View.OnClickListener mOnclickFinish = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removing a finished order only changes the local list and sends no request, so a
			// refresh brings it back.
			int index = (Integer) v.getTag();
			mListClothesFinish.remove(index);
			mAdapterFinish.notifyDataSetChanged();
		}
	};

	/**
	 * One tab: the title view with its icon, an underline, and the content list it shows or hides.
	 * The matching tab view is tagged with this item.
	 */
	private class NavigationWasherOrder implements UtilNavigation.ItemNavigation {
		private TextView mTxtTitle;
		private View mLine;
		private View mContentView;

		public NavigationWasherOrder(View view, String txt, Drawable drawable, View contentView) {
			view.setTag(this);
			mTxtTitle = (TextView) view.findViewById(R.id.navigation_txt_title);
			mTxtTitle.setText(txt);
			mContentView = contentView;
			mLine = view.findViewById(R.id.navigation_img_line);
			// setCompoundDrawables draws a drawable only if its bounds are set, so the bounds are
			// sized to its minimum size before it is placed above the title.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTxtTitle.setCompoundDrawables(null, drawable, null, null);
		}

		@Override
		public void setSelected(int index, Object objectUnSelected) {
			mTxtTitle.setSelected(true);
			mLine.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.VISIBLE);
			// With no previously selected view, the content is just shown without animation.
			if (objectUnSelected != null) {
				View viewUnSelected = (View) objectUnSelected;
				// 退入动画
				if (index > 0) {// 下一个
					mContentView.startAnimation(mAnimationNextIn);
					viewUnSelected.startAnimation(mAnimationPreOut);
				} else {
					mContentView.startAnimation(mAnimationPreIn);
					viewUnSelected.startAnimation(mAnimationNextOut);
				}
			}
		}

		@Override
		public Object setUnSelected() {
			mTxtTitle.setSelected(false);
			mLine.setVisibility(View.INVISIBLE);
			mContentView.setVisibility(View.GONE);
			return mContentView;
		}

	}
}
