/*
 * Shows a dialog with three list-based wheels for year, month and day. Each list gets an adapter
 * that reports Integer.MAX_VALUE rows and maps a row to a value by modulo, so the wheel appears to
 * loop. prepar must be called after construction: it looks up the lists, builds the adapters and
 * sets mAdapaterDay, which mChangeListener reads. Rows of the year and month lists get
 * mChangeListener, which resizes the day wheel for month lengths and leap Februaries. Selected
 * values are read from the first visible row plus half the visible row count.
 */
package com.example.baseprojct.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.baseprojct.adapter.ItemNumber;
import com.example.baseprojct.util.UtilImage;
import com.example.baseproject.R;

public class DialogDateTime extends Dialog
{

	private int mIntItemCount = 3;
	private ListviewSomonth mListViewYear;
	private ListviewSomonth mListViewMonth;
	private ListviewSomonth mListViewDay;
	private android.view.ViewGroup.LayoutParams layoutParams;
	private LayoutInflater mInlfater;
	/**
	 * Initial year, month and day; month and day are 1-based.
	 */
	private int mIntYearIndex = 2000;
	private int mIntMonthIndex = 2;
	private int mIntDayIndex = 29;
	private AdapterDateTime mAdapaterDay;
	/**
	 * A row index near the middle of the unbounded adapter, so a wheel can scroll both up and down
	 * from its start.
	 */
	private int mIntCent = Integer.MAX_VALUE / 2;
	private int mIntMinYear = 2000;
	private int mIntCountYear = 50;
	/**
	 * Days per month at index month - 1; February's 28 gets its leap day in mChangeListener.
	 */
	private int[] days = new int[]
	{ 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public DialogDateTime(Context context)
	{
		super(context);
		setContentView(R.layout.dialog_datetime_picture);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mInlfater = getLayoutInflater();
	}

	public void prepar()
	{
		mListViewYear = (ListviewSomonth) findViewById(R.id.dialog_datetime_picture_year);
		mListViewMonth = (ListviewSomonth) findViewById(R.id.dialog_datetime_picture_month);
		mListViewDay = (ListviewSomonth) findViewById(R.id.dialog_datetime_picture_day);
		mListViewDay.setItemCount(mIntItemCount);
		mListViewMonth.setItemCount(mIntItemCount);
		mListViewYear.setItemCount(mIntItemCount);
		// Year wheel covers 2000 to 2049: minimum 2000 plus 50 values.
		initNumber(mListViewYear, mIntYearIndex - mIntMinYear, new int[]
		{ mIntMinYear, mIntCountYear }, true, mChangeListener);
		initNumber(mListViewMonth, mIntMonthIndex - 1, new int[]
		{ 1, 12 }, false, mChangeListener);
		// The day wheel starts with 29 values and no listener; mChangeListener later changes its
		// count.
		initNumber(mListViewDay, mIntDayIndex - 1, new int[]
		{ 1, 29 }, false, null);
		// Kept so mChangeListener can change the day count and refresh the wheel.
		mAdapaterDay = (AdapterDateTime) mListViewDay.getAdapter();
	}

	private void initNumber(ListView listView, int initIndex, int[] number, boolean isYear, DateChangeListener listener)
	{
		listView.setDividerHeight(0);
		AdapterDateTime adapterDateTime = new AdapterDateTime(ItemNumber.class, number, isYear, listener);
		listView.setAdapter(adapterDateTime);
		int nowIndex = 0;
		// On the first call the height is measured once and stored in the list's own params as
		// mIntItemCount rows tall; later lists share that same params object.
		if (layoutParams == null)
		{
			UtilImage.measureView2(mListViewYear);
			layoutParams = listView.getLayoutParams();
			layoutParams.height = listView.getMeasuredHeight() * mIntItemCount;
		} else
			listView.setLayoutParams(layoutParams);
		// Rounds mIntCent down to a multiple of the value count, so row % count starts at 0, then
		// centres the initial value among three rows. For months: 1073741823 % 12 = 3 gives
		// 1073741820; index 1 minus 1 selects 1073741820, so February sits on the middle row.
		nowIndex = (mIntCent - mIntCent % number[1]) + initIndex - mIntItemCount/2;
		listView.setSelection(nowIndex);
	}

	class AdapterDateTime extends BaseAdapter
	{
		private int mIntNumberCount;
		private int mIntMinNumber;
		private Class<? extends ItemNumber> mItem;
		private DateChangeListener mListener;
		private boolean mBlnIsYear;

		public AdapterDateTime(Class<? extends ItemNumber> item, int[] number, boolean blnIsYear, DateChangeListener listener)
		{
			mItem = item;
			mBlnIsYear = blnIsYear;
			mListener = listener;
			mIntMinNumber = number[0];
			mIntNumberCount = number[1];
		}

		@Override
		public int getCount()
		{
			// Effectively endless, so the wheel never reaches an end in normal use.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemNumber item = null;
			if (convertView == null)
			{
				convertView = mInlfater.inflate(R.layout.item_datepiture, null);
				try
				{
					// Each new row gets its own item built by reflection, which needs an
					// accessible no-argument constructor.
					item = mItem.newInstance();
					item.setListener(mBlnIsYear, mListener);
					item.findView(convertView);
					convertView.setTag(item);
				} catch (InstantiationException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			} else
				item = (ItemNumber) convertView.getTag();
			// E.g. count 12, minimum 1: position 1073741821 gives 1073741821 % 12 = 1, shown as 2.
			int data = position % mIntNumberCount + mIntMinNumber;
			item.setData(null, data);
			return convertView;
		}

	}

	private DateChangeListener mChangeListener = new DateChangeListener()
	{
		@Override
		public void change(boolean isYear, int data)
		{
			// A year change only matters while February is centred; it switches the day count
			// between 28 and 29.
			if (isYear)
			{
				int month = getNowMonth();
				if (month == 2)
				{
					int year = getNowYear();
					boolean leapYear = isLeapYear(year);
					if (leapYear && mAdapaterDay.mIntNumberCount == 28)
					{
						mAdapaterDay.mIntNumberCount = 29;
						mAdapaterDay.notifyDataSetChanged();
					} else if (!leapYear && mAdapaterDay.mIntNumberCount == 29)
					{
						mAdapaterDay.mIntNumberCount = 28;
						mAdapaterDay.notifyDataSetChanged();
					}
				}
			} else
			{
				// For month rows data is the month 1 to 12, so data - 1 indexes days.
				int dayCount = days[data - 1];
				if (data == 2)
				{
					int year = getNowYear();
					if (isLeapYear(year)) dayCount += 1;
				}
				mAdapaterDay.mIntNumberCount = dayCount;
				mAdapaterDay.notifyDataSetChanged();
			}
		}
	};

	private int getNowYear()
	{
		// With three visible rows the centre is the first visible row plus 1.
		int top = mListViewYear.getFirstVisiblePosition() + mIntItemCount / 2;
		return top % mIntCountYear + mIntMinYear;
	}

	private int getNowMonth()
	{
		int top = mListViewMonth.getFirstVisiblePosition() + mIntItemCount / 2;
		return top % 12 + 1;
	}

	public int getNowDay()
	{
		int top = mListViewDay.getFirstVisiblePosition() + mIntItemCount / 2;
		// Uses the current day count, so after the count changes the same row can map to a
		// different day.
		return top % mAdapaterDay.mIntNumberCount + 1;
	}

	private boolean isLeapYear(int year)
	{
		// Gregorian rule: 2000 is a leap year, 1900 is not.
		return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
	}

	public interface DateChangeListener
	{
		void change(boolean isYear, int data);
	}
}
