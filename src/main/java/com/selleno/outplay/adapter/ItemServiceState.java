/*
 * Draws one step of an order state timeline: the time and state text, a point image, and lines
 * above and below it. start, end and clear change those lines and the point, so an owner can shape
 * how each end of the list looks.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.table.OrderState;
import com.selleno.outplay.table.StateType;

/**
 * 订单状态
 * 
 * 
 */
public class ItemServiceState extends AbstractItem<OrderState> {

	private View mLineTop, mLineBottom;
	private TextView mTxtTime, mTxtDescription;
	public View mView;
	private ImageView mImgPoint;

	@Override
	public void findView(View view) {
		mView = view;
		mImgPoint = (ImageView) view.findViewById(R.id.item_service_state_img);
		mLineTop = view.findViewById(R.id.item_service_state_line_top);
		mLineBottom = view.findViewById(R.id.item_service_state_line_bottom);
		mTxtTime = (TextView) view.findViewById(R.id.item_service_state_txt_time);
		mTxtDescription = (TextView) view.findViewById(R.id.item_service_state_txt_description);
	}

	@Override
	public void setData(OrderState t, int index) {
		mTxtTime.setText(Common.formateDate(t.updatetime));
		mTxtDescription.setText(StateType.getStateStr(t.typeid));
	}

	/**
	 * 开始时
	 */
	public void start() {
		// Hides the bottom line only; the top line and the point are left as they are.
		mLineBottom.setVisibility(View.INVISIBLE);
	}

	/**
	 * 清除时
	 */
	public void clear() {
		mLineTop.setVisibility(View.VISIBLE);
		mImgPoint.setSelected(false);
	}

	/**
	 * 最后
	 */
	public void end() {
		// Hides the top line and selects the point, while clear shows the top line again and
		// unselects the point.
		mLineTop.setVisibility(View.INVISIBLE);
		mImgPoint.setSelected(true);
	}

	@Override
	public int getLayoutId() {
		return 0;
	}
}
