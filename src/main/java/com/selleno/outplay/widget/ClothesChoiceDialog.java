/*
 * A non-cancelable dialog that lists commodities in a ListView with ItemClothes rows, handing the
 * caller's already chosen OrderContentClothes list to the adapter as an extra object. The
 * constructor sets the layout, sizes the window, then finds views and wires listeners in that
 * order. The cancel and confirm buttons both forward the click to the listener given through
 * setOnclickListener and then dismiss, so the caller decides what each button means by its id.
 */
package com.selleno.outplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.interf.IUiUtile;
import com.example.baseprojct.util.UtilLog;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.ItemClothes;
import com.selleno.outplay.model.OrderContentClothes;
import com.selleno.outplay.table.CommodityInfo;

import java.util.List;

/**
 * 选择物品Dialog
 * 
 */
public class ClothesChoiceDialog extends Dialog implements IUiUtile,
		View.OnClickListener {

	private List<CommodityInfo> mListDatas;
	private List<OrderContentClothes> mListChoice;
	private View.OnClickListener mOnclick;

	private ListView mListView;
	private Button mBtnCancel;
	private Button mBtnSure;
	private TextView mTxtTitle;
	/**
	 * 实例化Dialog
	 * 
	 * @param listDatas
	 *            数据
	 * @param listChoice
	 *            已选数据
	 */
	public ClothesChoiceDialog(Context context, List<CommodityInfo> listDatas,
			List<OrderContentClothes> listChoice) {
		super(context, R.style.ClothDialogStyle);
		setContentView(R.layout.dialog_list_choice);
		Window dialog=getWindow();
		dialog.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setWindowAnimations(R.style.animation_scale_center_window);  //添加动画
		// Back presses and outside touches do not close it; only the two buttons do.
		this.setCancelable(false);
		mListDatas = listDatas;
		mListChoice = listChoice;
		// findViews must follow setContentView because it looks views up in that layout, and
		// setListener must follow findViews because it uses the buttons found there.
		findViews();
		setListener();
	}

	@Override
	public void initObject() {
	}

	@Override
	public void findViews() {
		mListView = (ListView) findViewById(R.id.list_choice_ltv_content);
		mTxtTitle = (TextView) findViewById(R.id.list_choice_txt_title);
		mBtnCancel =  (Button) findViewById(R.id.list_choice_btn_cancel);
		mBtnSure = (Button) findViewById(R.id.list_choice_btn_sure);
		
		AdapterNoType<CommodityInfo> adapter = new AdapterNoType<CommodityInfo>(
				mListDatas, getContext(), ItemClothes.class);
		adapter.setExcessiveObject(mListChoice);
		mListView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row taps only log the position here.
				UtilLog.log("onItemClick",position+"");
			}
		});
	}
	
	/**
	 * 设置Dialog的title
	 * @param text
	 */
	@Override
	public void setTitle(CharSequence text) {
		mTxtTitle.setText(text);
	}
	
	/**
	 * 设置Dialog监听器
	 * @param onclick
	 */
	public void setOnclickListener(View.OnClickListener onclick) {
		this.mOnclick = onclick;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_choice_btn_cancel://取消
			mOnclick.onClick(v);
			dismiss();
			break;
		case R.id.list_choice_btn_sure://确定
			mOnclick.onClick(v);
			dismiss();
			break;
		}
	}
}
