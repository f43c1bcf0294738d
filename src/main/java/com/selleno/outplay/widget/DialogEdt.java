/*
 * An edit dialog that prefills the old value and builds its title, hint and input hint from the
 * edited item's name. On confirm it reports the new trimmed value through the listener set by
 * setOKListener; cancel and confirm both dismiss.
 */
package com.selleno.outplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.baseprojct.interf.SetDataFormate;
import com.selleno.outplay.R;

/**
 * 编辑框dialog
 */
public class DialogEdt extends Dialog implements View.OnClickListener {

	private TextView mTxtTitle;
	private TextView mTxtHint;
	private EditText mEdt;
	private SetDataFormate<String> mListener;
	private String mStrOldKey;

	/**
	 * 实例化Dialog
	 * 
	 * @param context
	 * @param edtName
	 *            编辑对象的名称
	 * @param oldKey
	 *            原有的值
	 */
	public DialogEdt(Context context,String edtName,String oldKey) {
		// Delegates to the theme constructor so the base Dialog is built with that style before
		// the layout is set.
		this(context, R.style.ClothDialogStyle);
		setContentView(R.layout.dialog_edt);
		Window dialog=getWindow();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setWindowAnimations(R.style.animation_scale_center_window);  //添加动画

		mTxtTitle = (TextView) findViewById(R.id.dialog_edt_title);
		mTxtHint = (TextView) findViewById(R.id.dialog_edt_hint);
		mEdt = (EditText) findViewById(R.id.dialog_edt);
		mEdt.setHint(String.format("请输入新的%s", edtName));
		mTxtHint.setText(String.format("请输入新的%s名称",edtName));
		mTxtTitle.setText(String.format("编辑%s", edtName));
		mEdt.setText(oldKey);
		// Kept so confirm can skip a value equal to the original.
		mStrOldKey=oldKey;
		findViewById(R.id.dialog_btn_sure).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
		
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
        		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public DialogEdt(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 触发回传获取的用户值
	 * @param sure
	 */
	public void setOKListener(SetDataFormate<String> sure){
		this.mListener=sure;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_sure:
			String trim = mEdt.getText().toString().trim();
			// Example: old value "Tom" and input " Tom " trims to "Tom", equals the old value and
			// sends nothing; empty input is ignored the same way. setOKListener must have been
			// called first, as mListener is used without a null check.
			if (trim.length()>0 && !trim.equals(mStrOldKey)) 
			{
				mListener.setData(trim);
			}
			break;
		}
		dismiss();
	}
}
