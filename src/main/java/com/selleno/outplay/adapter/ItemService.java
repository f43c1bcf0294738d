/*
 * Binds one order row showing type, state, price, number and date, with a delete button revealed
 * by sliding left. setExcessiveObj supplies a selected flag and the delete listener before
 * findView. setData then decides for each row whether sliding is allowed, and onScoll and
 * onFlingEnd refuse gestures on rows where it is not.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.example.baseprojct.util.UtilDate;
import com.selleno.outplay.R;
import com.selleno.outplay.model.OrderClothes;
import com.selleno.outplay.table.OrderType;
import com.selleno.outplay.table.StateType;
import com.selleno.outplay.widget.LinearlayoutDeleteItem;

/**
 * 服务
 * 
 * 
 */
public class ItemService extends AbstractItemScrollLeft<OrderClothes> {

	private LinearlayoutDeleteItem mLlyView;
	private TextView mTxtState, mTxtMoney, mTxtOrderNumber, mTxtTime, mTxtRight, mTxtName;
	private View.OnClickListener mOnclick;
	private boolean mBlnIsSelected;

	/**
	 * This keeps the delete button width from findView, because setData resets mIntMaxScrollX for
	 * each row.
	 */
	private int mIntDeleteWidth;

	@Override
	public void findView(View view) {
		mView = view;
		mLlyView = (LinearlayoutDeleteItem) view;
		mTxtName = (TextView) view.findViewById(R.id.service_txt_name);
		mTxtState = (TextView) view.findViewById(R.id.service_txt_state);
		mTxtMoney = (TextView) view.findViewById(R.id.service_txt_money);
		mTxtOrderNumber = (TextView) view.findViewById(R.id.service_txt_order_number);
		mTxtTime = (TextView) view.findViewById(R.id.service_txt_time);

		mTxtRight = (TextView) view.findViewById(R.id.detele);
		// The slide distance is the delete button's layout width, so that width must be a fixed
		// pixel value.
		mIntMaxScrollX = mTxtRight.getLayoutParams().width;
		mIntDeleteWidth = mIntMaxScrollX;

		mTxtRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is closed before the listener runs; the button's tag holds the row index
				// set in setData.
				mLlyView.scrollTo(0, 0);
				mBlnEnableToLeft = true;
				mOnclick.onClick(v);
			}
		});

		// 选择
		if (mBlnIsSelected) {
			mTxtRight.setSelected(true);
			mTxtRight.setText("删除");
		}
	}

	@Override
	public void setData(OrderClothes t, int index) {
		mTxtName.setText(OrderType.getTypeStr(t.ordertype));
		mTxtState.setText(StateType.getStateStr(t.orderstate));
		// The estimate is inserted as it is, so 12.5 shows as $12.5.
		mTxtMoney.setText(String.format("$%s", t.priceestimation));
		mTxtOrderNumber.setText(String.format("订单编号:%s", t.ordernumber));
		mTxtTime.setText(UtilDate.strDateToStr(t.createtime, "yy-MM-dd"));

		// 只有状态 1 和 6 的订单可以左滑删除
		if (t.orderstate == StateType.TYPE_ORDER_CREATE || t.orderstate == StateType.TYPE_ORDER_FINISH) {
			mIntMaxScrollX = mIntDeleteWidth;
		} else {
			// A zero width means scollToLeft scrolls nowhere, and the gesture overrides below
			// return false.
			mIntMaxScrollX = 0;
		}
		mTxtRight.setTag(index);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_service;
	}

	@Override
	public void scollToLeft() {
		mLlyView.scrollHorizontal(mIntMaxScrollX, 0);
		mBlnEnableToLeft = false;
	}

	@Override
	public void scollToRight() {
		mLlyView.scrollHorizontal(0, 0);
		mBlnEnableToLeft = true;
	}

	@Override
	public boolean onFlingEnd() {
		return mIntMaxScrollX == 0 ? false : super.onFlingEnd();
	}

	@Override
	public boolean onScoll(float distanceX) {
		return mIntMaxScrollX == 0 ? false : super.onScoll(distanceX);
	}

	@Override
	public void setExcessiveObj(Object object) {
		// Expects an array holding a Boolean and then a listener; a null Boolean fails when it is
		// unboxed.
		Object[] objs = (Object[]) object;
		mBlnIsSelected = (Boolean) objs[0];
		mOnclick = (View.OnClickListener) objs[1];
	}

}
