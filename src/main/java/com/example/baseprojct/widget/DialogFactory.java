/*
 * Builds a bottom-anchored AlertDialog with gallery, camera and cancel buttons. Each button
 * dismisses the dialog after its action. The camera button stores the File returned by
 * ImagSelect.IMG_CAPTURE, which getTakePhotoFile returns later. createImgSelect must run before
 * show or dissmiss, which use mDialog.
 */
package com.example.baseprojct.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.example.baseprojct.util.ImagSelect;
import com.example.baseproject.R;

import java.io.File;

public class DialogFactory
{
	private Dialog mDialog;
	private Activity mContext;
	private File mFile;
	public Dialog createImgSelect(Activity context)
	{
		this.mContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		mDialog = builder.create();
		Window window=mDialog.getWindow();
		// Shown before the window is set up, so the layout set on the window replaces the
		// builder's content.
		mDialog.show();
		
		window.setWindowAnimations(R.style.animation_up_down_show);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_img);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button btnShot = (Button) window.findViewById(R.id.select_btn_shot);
		Button btnPhoto = (Button) window.findViewById(R.id.select_btn_gallery);
		Button btnCancle = (Button) window.findViewById(R.id.select_btn_cancel);
		// Each button carries the dialog in its tag, so the shared listener dismisses the dialog
		// that created it.
		btnCancle.setTag(mDialog);
		btnShot.setTag(mDialog);
		btnPhoto.setTag(mDialog);
		// Neither the back key nor an outside touch closes it; only the three buttons do.
		mDialog.setCancelable(false);
		
		View.OnClickListener click = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int id = view.getId();
				Dialog dialog = (Dialog) view.getTag();
				if(id == R.id.select_btn_gallery)
				{
					ImagSelect.IMG_SELECT(mContext);
				}else if(id == R.id.select_btn_shot){
					mFile = ImagSelect.IMG_CAPTURE(mContext);
				}
				dialog.dismiss();
			}
		};
		btnShot.setOnClickListener(click);
		btnPhoto.setOnClickListener(click);
		btnCancle.setOnClickListener(click);
		return mDialog;
	}

	/**
	 * Null until the camera button has been pressed.
	 */
	public File getTakePhotoFile()
	{
		return mFile;
	}
	
	public void show()
	{
		mDialog.show();
	}
	
	public void dissmiss()
	{
		mDialog.dismiss();
	}

}
