/*
 * A number stepper built from an inflated layout with add and reduce images and an edit field,
 * where the field's text holds the value. Clicks go through setNumber, which writes text. The text
 * watcher then parses it into mIntNumber and reports it to the listener. It also strips leading
 * zeros, and it drops a leading minus sign when negatives are off.
 */
package com.selleno.outplay.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.baseprojct.interf.MyCallBack;
import com.selleno.outplay.R;

public class NumberChoiceLinearlayout extends LinearLayout implements
		OnClickListener {
	private ImageView mImgAdd;
	private ImageView mImgReduction;
	private EditText mEdtNumber;
	private int mIntNumber;
	private MyCallBack<Integer> mNumberChangeListener;
	/**
	 * Defaults to true, so negative values are allowed until enableNegative(false) is called.
	 */
	private boolean mBlnIsNegative=true;

	public NumberChoiceLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.view_number_choice, null);
		this.addView(view);
		mImgAdd = (ImageView) view.findViewById(R.id.choice_img_add);
		mImgReduction = (ImageView) view
				.findViewById(R.id.choice_img_reduction);
		mEdtNumber = (EditText) view.findViewById(R.id.choice_edt_num);
		mImgAdd.setOnClickListener(this);
		mImgReduction.setOnClickListener(this);
		mEdtNumber.setOnClickListener(this);
		mEdtNumber.setSelection(1);
		
		mEdtNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Text that does not parse, such as an empty field or a lone "-", is stored
					// and reported as 0.
					mIntNumber=Integer.parseInt(s.toString());
				} catch (Exception e) {
					mIntNumber=0;
				}
				if (mNumberChangeListener!=null) {
					mNumberChangeListener.callBack(mIntNumber);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String string = s.toString();
				// Typing "007" is parsed as 7 first, so this rewrites the field to "7" and puts
				// the cursor at the end. That setText runs the watcher again with clean text.
				if (string.length()>1&&string.startsWith("0")) {
					String value=String.valueOf(mIntNumber);
					mEdtNumber.setText(value);
					mEdtNumber.setSelection(value.length());
				}
				if (!mBlnIsNegative&&string.length()>=1&&string.startsWith("-")) {
					// With negatives off, "-5" becomes "5" and a lone "-" becomes empty, which
					// then reads as 0.
					mEdtNumber.setText(string.substring(1, string.length()));
				}
			}
		});
	}

	public NumberChoiceLinearlayout(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice_img_reduction:
			setNumber(mIntNumber-1);
			break;
		case R.id.choice_img_add:
			setNumber(mIntNumber+1);
			break;
		}
	}
	
	public void setNumberChangeListener(
			MyCallBack<Integer> numberChangeListener) {
		this.mNumberChangeListener = numberChangeListener;
	}
	
	public void setNumber(int number){
		// With negatives off, a negative request is ignored, so pressing reduce at 0 leaves the
		// field unchanged.
		if (mBlnIsNegative||number>=0) {
			mEdtNumber.setText(String.valueOf(number));
		}	
	}
	
	/**
	 * 设置可负
	 */
	public void enableNegative(boolean enable){
		this.mBlnIsNegative=enable;
	}

}
