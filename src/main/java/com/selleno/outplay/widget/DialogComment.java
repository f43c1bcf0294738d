/*
 * A bottom-anchored comment dialog that opens with the keyboard shown; tapping the send text
 * passes the trimmed comment to the SetDataFormate callback and closes.
 */
package com.selleno.outplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.baseprojct.interf.SetDataFormate;
import com.selleno.outplay.R;

public class DialogComment extends Dialog implements View.OnClickListener {

	private EditText mEdtComment;
	private TextView mTxtComment;
	
	private SetDataFormate<String> mResult;
	public DialogComment(Context context,SetDataFormate<String> result) {
		super(context, R.style.ClothDialogStyle);
		this.mResult=result;
		
		setContentView(R.layout.dialog_comment);
		Window dialog=getWindow();
		dialog.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setGravity(Gravity.BOTTOM);
		dialog.setWindowAnimations(R.style.animation_up_down_show);  //添加动画
	
		mTxtComment = (TextView) dialog.findViewById(R.id.comment_txt_comment);
		mEdtComment = (EditText) dialog.findViewById(R.id.comment_edt_comment);
		
		mTxtComment.setOnClickListener(this);
		// Shows the keyboard when the dialog opens and resizes the window so the input stays above
		// it.
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
        		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(View v) {
		String comment = mEdtComment.getText().toString().trim();
		// Whitespace-only input sends nothing and just closes; the field is cleared before the
		// callback, so a reopened dialog starts empty.
		if (comment.length()>0) 
		{
			mEdtComment.setText("");
			mResult.setData(comment);
		}
		dismiss();
	}
}
