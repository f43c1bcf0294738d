/*
 * A yes/no dialog on the yes-no layout in two forms. The short constructor asks whether to log in:
 * yes opens UserLoginActivity and both buttons dismiss. The long one takes title, hint and button
 * texts; its yes button calls only the caller's listener, which has to close the dialog itself if
 * needed, while cancel just dismisses.
 */
package com.selleno.outplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selleno.outplay.R;
import com.selleno.outplay.UserLoginActivity;

/**
 * 是或否的Dialog
 */
public class DialogYesNo extends Dialog implements View.OnClickListener {

	/**
	 * Field initializers run before the constructor body, so these texts are set when the short
	 * constructor reads them.
	 */
	private String mStrTitle = "是否前往登录";
	private String mStrHint = "该功能需要用户登录，选择否表示暂不前往";

	/**
	 * 标题名称“是否前往登录” 提示名称“该功能需要用户登录，选择否表示暂不前往”
	 * @param context
	 */
	public DialogYesNo(Context context) {
		super(context, R.style.ClothDialogStyle);
		setContentView(R.layout.dialog_yes_no);
		Window dialog=getWindow();
		dialog.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setWindowAnimations(R.style.animation_scale_center_window);  //添加动画
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView describle = (TextView) dialog.findViewById(R.id.dialog_hint);
		Button yes = (Button) dialog.findViewById(R.id.dialog_btn_sure);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		
		title.setText(mStrTitle);
		describle.setText(mStrHint);
		yes.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	public DialogYesNo(Context context,String stitle,String sdescrible,String yess,
			String no,View.OnClickListener onclick) {
		super(context, R.style.ClothDialogStyle);
		setContentView(R.layout.dialog_yes_no);
		Window dialog=getWindow();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setWindowAnimations(R.style.animation_scale_center_window);  //添加动画
		
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView describle = (TextView) dialog.findViewById(R.id.dialog_hint);
		Button yes = (Button) dialog.findViewById(R.id.dialog_btn_sure);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		yes.setText(yess);
		cancel.setText(no);
		title.setText(stitle);
		describle.setText(sdescrible);
		yes.setOnClickListener(onclick);
		// Only cancel is routed to this class's onClick here.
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
		// Every click handled here dismisses, after the login screen is started for the yes
		// button.
		dismiss();
	}
}
