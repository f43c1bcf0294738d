/*
 * Builds and shows an AlertDialog during construction, holding the platform DatePicker and a
 * 24-hour TimePicker, both preset to the current Calendar time. The confirm button hands the
 * chosen values to the DateTimeResult given to the constructor and then dismisses the dialog; show
 * and dismiss just forward to that dialog.
 */
package com.example.baseprojct.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.example.baseproject.R;

import java.util.Calendar;

public class DialogDateTimeSys
{
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private Button mBtnSure;
	private AlertDialog mDialog;
	private DateTimeResult mResult;
	
	public DialogDateTimeSys(Context context,DateTimeResult result)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		mResult = result;
		mDialog = builder.create();
		// The dialog is shown first, so the custom layout set on its window next replaces the
		// content AlertDialog installs when it is first shown.
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.animation_scale_center_window);
		window.setContentView(R.layout.dialog_datetime_picture_sys);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDatePicker = (DatePicker) window.findViewById(R.id.date_picture_date);
		mTimePicker = (TimePicker) window.findViewById(R.id.date_picture_time);
		Calendar calendar = Calendar.getInstance();
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		mBtnSure = (Button) window.findViewById(R.id.date_picture_sure);
		mBtnSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Adding 1 turns DatePicker's 0-based month into 1 to 12; e.g. March arrives as 3.
				mResult.dateTimePicker(mDatePicker.getYear(), mDatePicker.getMonth()+1, mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
				mDialog.dismiss();
			}
		});
	}
	
	public void show()
	{
		mDialog.show();
	}
	
	public void dismiss()
	{
		mDialog.dismiss();
	}
	
	public interface DateTimeResult
	{
		void dateTimePicker(int year,int month,int day,int hour,int minute);
	}
}
