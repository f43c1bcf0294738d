/*
 * A non-cancelable update prompt on the version layout, with fixed title and button texts and the
 * caller's description. The install button runs the caller's listener; the other button dismisses
 * through this class. Any dismiss saves "version_auto_check" as false when the checkbox is ticked.
 */
package com.selleno.outplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.UserLoginActivity;

public class DialogCheckBox extends Dialog implements View.OnClickListener {

	private CheckBox mCheck;
	public DialogCheckBox(Context context,String sdescrible,View.OnClickListener onclick) {
		super(context, R.style.ClothDialogStyle);
		setContentView(R.layout.dialog_version);
		// Back presses and outside taps cannot close it, so the checkbox state is saved only
		// through dismiss calls.
		setCancelable(false);
		Window dialog=getWindow();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setWindowAnimations(R.style.animation_scale_center_window);  //添加动画
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView describle = (TextView) dialog.findViewById(R.id.dialog_hint);
		Button yes = (Button) dialog.findViewById(R.id.dialog_btn_sure);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		mCheck = (CheckBox) dialog.findViewById(R.id.dialog_ckb_hint);
		yes.setText("立即下载安装");
		cancel.setText("暂不更新");
		title.setText("检测到更新版本");
		describle.setText(sdescrible);
		yes.setOnClickListener(onclick);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.dialog_btn_sure:
			Context context = v.getContext();
			context.startActivity(new Intent(context, UserLoginActivity.class));
			break;
		}
		dismiss();
	}
	
	/** 保持那个单选框的选择性 */
	@Override
	public void dismiss()
	{
		// Saving in dismiss covers the cancel button and a caller's own dismiss call alike; an
		// unticked box leaves the stored flag unchanged.
		if (mCheck.isChecked()) 
		{
			Common.getEditor(getContext()).putBoolean("version_auto_check", false).commit();
		}
		super.dismiss();
	}
}
