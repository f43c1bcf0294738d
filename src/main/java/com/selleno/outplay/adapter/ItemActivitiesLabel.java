/*
 * Binds an ActivitiesLabel into a TextView that is the whole row, and marks the view selected when
 * the label is in a shared choice list. setExcessiveObj takes either a click listener or that
 * list. A listener only takes effect if it arrives before findView.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.selleno.outplay.R;
import com.selleno.outplay.model.ActivitiesLabel;

import java.util.List;

public class ItemActivitiesLabel extends AbstractItem<ActivitiesLabel> {
	
	public ActivitiesLabel mLabel;
	private TextView mTxtLabel;
	private View.OnClickListener mOnclickListner;
	private List<ActivitiesLabel> mListChoice;

	@Override
	public void findView(View view) {
		mTxtLabel = (TextView) view;
		if(mOnclickListner != null){
			mTxtLabel.setOnClickListener(mOnclickListner);
		}
	}

	@Override
	public void setData(ActivitiesLabel t, int position) {
		mTxtLabel.setText(t.value);
		mLabel = t;
		if(mListChoice != null){
			// List.indexOf compares with equals, so selection follows ActivitiesLabel's equality.
			// Without a list, the selected state is left as it was.
			if(mListChoice.indexOf(t) != -1){
				mTxtLabel.setSelected(true);
			}else{
				mTxtLabel.setSelected(false);
			}
		}
			
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_activities_label;
	}
	
	@Override
	public void setExcessiveObj(Object object) {
		super.setExcessiveObj(object);
		if(object instanceof View.OnClickListener){
			mOnclickListner = (View.OnClickListener) object;
		}else{
			mListChoice = (List<ActivitiesLabel>) object;
		}
	}
	
}
