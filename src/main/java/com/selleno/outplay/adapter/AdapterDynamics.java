/*
 * Lists Dynamics entries in swipe-to-delete rows, each a LinearlayoutDeleteItem that reveals a
 * delete button when scrolled left. getView inflates each row view once and keeps an ItemDynamics
 * holder in its tag. setData stores the entry on the delete button's tag, so the click handler
 * knows which entry to drop. A delete scrolls the row shut, calls the outer listener with the
 * button, removes the entry from the shared list and refreshes the list.
 */
package com.selleno.outplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.selleno.outplay.R;
import com.selleno.outplay.model.Dynamics;
import com.selleno.outplay.widget.LinearlayoutDeleteItem;

import java.util.List;

public class AdapterDynamics extends BaseAdapter {
	private List<Dynamics> mList;
	private LayoutInflater mInflater;
	private View.OnClickListener mOnclickListener;

	public AdapterDynamics(List<Dynamics> list, Context context,
			View.OnClickListener listener) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		mOnclickListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View cvView, ViewGroup parent) {
		ItemDynamics item;
		if (cvView != null) {
			item = (ItemDynamics) cvView.getTag();
		} else {
			cvView = mInflater.inflate(R.layout.item_dynamics, null);
			item = new ItemDynamics();
			item.findView(cvView);
			cvView.setTag(item);
		}
		item.setData(mList.get(position), position);
		return cvView;
	}

	public class ItemDynamics extends AbstractItemScrollLeft<Dynamics> {
		private TextView mTxtTitle;
		private TextView mTxtHint;
		private TextView mTxtDetelte;
		private LinearlayoutDeleteItem mLlyView;

		@Override
		public void findView(View view) {
			mTxtTitle = (TextView) view.findViewById(R.id.item_dynamics_title);
			mTxtHint = (TextView) view.findViewById(R.id.item_dynamics_hint);
			mTxtDetelte = (TextView) view.findViewById(R.id.delete_txt_delete);

			mLlyView = (LinearlayoutDeleteItem) view;
			mView = view;

			mTxtDetelte.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// setData put the shown entry on this button's tag, so this is the entry
					// currently displayed in the row.
					Object dynamics = v.getTag();
					// The row is closed and marked as able to swipe left again before the recycled
					// view shows another entry.
					mLlyView.scrollTo(0, 0);
					mBlnEnableToLeft = true;
					// The outer listener runs before the removal, so the entry is still in mList
					// when it reads the tag.
					mOnclickListener.onClick(v);
					mList.remove(dynamics);
					notifyDataSetChanged();
				}
			});
			// The swipe distance is the delete button's declared layout width, so the row scrolls
			// just far enough to reveal it; this is read from layout params, not a measured width.
			mIntMaxScrollX = mTxtDetelte.getLayoutParams().width;

		}

		@Override
		public void setData(Dynamics t, int position) {
			mTxtTitle.setText(t.title);
			mTxtHint.setText(t.content);
			mTxtDetelte.setTag(t);
		}

		@Override
		public int getLayoutId() {
			return R.layout.item_dynamics;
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
	}

}
