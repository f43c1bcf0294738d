/*
 * Builds and at once shows a dialog with three grids of selectable labels: types, labels and a
 * fixed three-item data grid that can be hidden. The constructor sends any cached "dk" value on a
 * background request; a non-empty reply saves the new dk, replaces the labels stored through
 * ActivitiesService and reaches mHandler, while a failure makes the handler use the stored labels.
 * createData splits the list into the type and label grids, and each tap toggles a view and the
 * matching id list. Confirm dismisses and passes the three id lists to the LabelChoiceListener.
 */
package com.selleno.outplay.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.interf.IUiUtile;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.adapter.ItemActivitiesLabel;
import com.selleno.outplay.model.ActivitiesLabel;
import com.selleno.outplay.service.ActivitiesService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 活动标签及类型Dialog
 */
@SuppressLint("HandlerLeak")
public class DialogActivitiesLabel implements View.OnClickListener, IUiUtile {

	private Context context;
	/** 用于盛装有效数据的list */
	private LinkedList<Integer> mListChoiceType, mListChoiceLabel, mListChoiceData;
	/** 用于记录已经有的标签 */
	private List<ActivitiesLabel> mListChosen;
	/**
	 * Filled only by createData: entries with pid 1 go to mListType, all others here.
	 */
	private List<ActivitiesLabel> mListLabel;
	private List<ActivitiesLabel> mListType;
	private List<ActivitiesLabel> mListData;
	/** 用于记录用户是否选中 */
	private View mChoiceView;
	/** 用于回传 */
	private LabelChoiceListener mChoiceListener;

	private Dialog mDialog;
	private MyGridView mType;
	private MyGridView mLabel;
	private MyGridView mData;
	private ProgressBar mProgress;
	private ImageView mImgCancel;
	private Button mBtnSure;

	/**
	 * 网络请求，得到标签数据
	 */
	private HttpKit mHttpLabel;
	/** 判断是否将"选择数据"隐藏起来 */
	private boolean mBlnDissData;
	private String mStrDk;
	private SharedPreferences.Editor mEdter;
	private ActivitiesService mService;

	/**
	 * Column spacing applied to all three grids in findViews.
	 */
	private int mIntColumnDivide = 15;
	
	public DialogActivitiesLabel(Context context) {
		this(context, false, null);
	}
	
	/**
	 * 初始化Dialog
	 * 
	 * @param context
	 * @param blnDissData
	 *            是否将"选择数据"隐藏起来
	 * @param list
	 *            附加数据
	 */
	public DialogActivitiesLabel(Context context, Boolean blnDissData,
			List<ActivitiesLabel> list) {
		mBlnDissData = blnDissData;
		this.context = context;
		// The caller's list is changed in place: labels are added at the front when picked,
		// removed when unpicked, and it is handed to the type and label adapters.
		mListChosen = list;
		initObject();
		mHttpLabel = HttpKit
				.post(context.getString(R.string.http_activities_label));
		SharedPreferences share = Common.getShare(context);
		mEdter = share.edit();
		mStrDk = share.getString("ActivitiesLabelDK", null);
		mService = new ActivitiesService(context);
		
		// A null value means no dk has been saved yet, so the request goes out without one.
		if (mStrDk != null) {
			mHttpLabel.putParmater("dk", mStrDk);
		}
		// 启动线程网络请求标签数据
		new Thread() {
			@Override
			public void run() {
				// Every path assigns mes, including any exception thrown while requesting or
				// parsing, so exactly one message reaches the handler.
				Message mes;
				try {
					String str = mHttpLabel.requestService();
					JsonObject json = UtilSelfJson.getModel(str,
							JsonObject.class);
					List<ActivitiesLabel> list = UtilSelfJson.getArrayModel(
							json.get("data"),
							new TypeToken<List<ActivitiesLabel>>() {
							}.getType());
					// Only a non-empty list is saved; an empty or null list reports the server's
					// msg, and the handler then shows the stored labels.
					if (!Common.isEmtity(list)) {
						mEdter.putString("ActivitiesLabelDK", json.get("dk")
								.getAsString());
						mEdter.commit();
						mService.deleteLabel();
						mService.insertLabel(list);
						mes = mHandler.obtainMessage(Common.HTTP_SUCCESS, list);
					} else {
						mes = mHandler.obtainMessage(Common.HTTP_FAIL, json.get("msg").getAsString());
					}
				} catch (Exception e) {
					mes = mHandler.obtainMessage(Common.HTTP_FAIL, e.getMessage());
				}
				mes.sendToTarget();
			}
		}.start();
		findViews();
		setListener();
	}

	/** 收集得到的标签及类型 */
	private Handler mHandler = new Handler() {
		// The Handler belongs to the looper of the thread that builds this object, so, when built
		// on the main thread, handleMessage runs only after the constructor has returned and
		// findViews has set mProgress; being a field initializer, mHandler already exists when the
		// thread starts.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Common.HTTP_SUCCESS:
				mProgress.setVisibility(View.INVISIBLE);
				createData((List<ActivitiesLabel>) msg.obj);
				break;
			// A failed request or an empty reply shows the labels last stored through
			// ActivitiesService.
			case Common.HTTP_FAIL:
				mProgress.setVisibility(View.INVISIBLE);
				List<ActivitiesLabel> listData = mService.selectLabel();
				createData(listData);
				break;
			}
		};
	};
	
	/**
	 * 监听器
	 * 
	 */
	public interface LabelChoiceListener {
		/**
		 * 回传当前记录用户选择的标签及类型
		 * 
		 * @param labelType
		 *            类型型
		 * @param typeLabel
		 *            标签型
		 * @param typeData
		 *            数据类型
		 */
		public void makeSureLabel(List<Integer> labelType,
				List<Integer> typeLabel, List<Integer> typeData);
	}
	
	/**
	 * Must run before findViews, since the data grid adapter is built from mListData.
	 */
	@Override
	public void initObject() {
		// 存储用户选择的数据
		mListChoiceData = new LinkedList<Integer>();
		// 存储用户选择的类型
		mListChoiceType = new LinkedList<Integer>();
		// 存储用户选择的标签
		mListChoiceLabel = new LinkedList<Integer>();
		// 存储 "数据"选项
		mListData = new ArrayList<ActivitiesLabel>(3);
		mListData.add(new ActivitiesLabel(1, "最多玩友"));
		mListData.add(new ActivitiesLabel(2, "最多赞"));
		mListData.add(new ActivitiesLabel(3, "最新发布"));
	}

	@Override
	public void findViews() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		mDialog = builder.create();
		Window dialog = mDialog.getWindow();
		// The dialog is shown before setContentView because an AlertDialog sets up its own content
		// when first shown, which would replace a layout set earlier; this also means constructing
		// the object displays it.
		mDialog.show();
		dialog.setContentView(R.layout.dialog_activities_label);
		dialog.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setWindowAnimations(R.style.animation_scale_center_window);  //添加动画

		mType = (MyGridView) dialog.findViewById(R.id.activities_gridview_type);
		mLabel = (MyGridView) dialog
				.findViewById(R.id.activities_gridview_label);
		mData = (MyGridView) dialog.findViewById(R.id.activities_gridview_data);
		mProgress = (ProgressBar) dialog.findViewById(R.id.progress);
		mImgCancel = (ImageView) dialog.findViewById(R.id.activities_img_cancel);
		mBtnSure = (Button) dialog.findViewById(R.id.activities_btn_sure);
		// 装载数据
		AdapterNoType<ActivitiesLabel> nt = new AdapterNoType<ActivitiesLabel>(
				mListData, context, ItemActivitiesLabel.class);
		// mOnclickData is a field initializer, so it is already set when the constructor calls
		// findViews.
		mData.setAdapter(nt, mOnclickData);

		// 需要才隐藏
		if (mBlnDissData) {
			mData.setVisibility(View.GONE);
			dialog.findViewById(R.id.activities_txt_data).setVisibility(
					View.GONE);
			dialog.findViewById(R.id.line).setVisibility(View.GONE);
		}
		// 设置行列距离
		mType.setRowDivide(10);
		mLabel.setRowDivide(10);
		mData.setRowDivide(10);

		mType.setColumnDivide(mIntColumnDivide);
		mLabel.setColumnDivide(mIntColumnDivide);
		mData.setColumnDivide(mIntColumnDivide);
	}

	@Override
	public void setListener() {
		mBtnSure.setOnClickListener(this);
		mImgCancel.setOnClickListener(this);
	}
	
	//检测是否被选中 布置布局
	private View.OnClickListener mOnclickType = new View.OnClickListener() {
		public void onClick(View v) {
			choiceLabel(mListChoiceType, v);
		}
	};
	
	//检测是否被选中 布置布局
	private View.OnClickListener mOnclickLabel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			choiceLabel(mListChoiceLabel, v);
		}
	};
	
	//检测是否被选中 布置布局
	private View.OnClickListener mOnclickData = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The data grid is single choice. Picking a different view deselects the previous one
			// and clears the list and its chosen label, so it holds at most one id. Tapping the
			// same view again toggles it off.
			if (mListChoiceData.size()>0 && v!=mChoiceView) {
				// mChoiceView is non-null here, since the list is only non-empty after a tap has
				// set it.
				mChoiceView.setSelected(false);
				mListChoiceData.clear();
				if (mListChosen != null)
					mListChosen.remove(((ItemActivitiesLabel) mChoiceView.getTag()).mLabel);
			}
			choiceLabel(mListChoiceData, v);
			mChoiceView = v;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activities_img_cancel:
			mDialog.dismiss();
			break;
		case R.id.activities_btn_sure:
			// Hands over the live id lists, not copies; mChoiceListener must have been set, as it
			// is called without a null check.
			mDialog.dismiss();
			mChoiceListener.makeSureLabel(mListChoiceType, mListChoiceLabel,
					mListChoiceData);
			break;
		default:
			break;
		}
	}

	public void show() {
		mDialog.show();
	}

	public void dissmiss() {
		mDialog.dismiss();
	}

	public void setLabelChoiceListener(LabelChoiceListener listener) {
		this.mChoiceListener = listener;
	}

	/**
	 * 处理用户选择数据
	 * @param list
	 *            接受的存储集合
	 * @param view
	 *            用户点击的view
	 */
	private void choiceLabel(List<Integer> list, View view) {
		// Selection state is read from the view itself, so the view and the id list stay in step
		// only while every tap goes through here.
		boolean blnSelect = view.isSelected();
		view.setSelected(!blnSelect);
		ItemActivitiesLabel ial = (ItemActivitiesLabel) view.getTag();
		if (blnSelect) {
			// Boxing to Integer makes list.remove drop that id by value; passing the int would
			// call remove(int index) instead and remove the wrong element or throw.
			Integer i = ial.mLabel.id;
			list.remove(i);
			if (mListChosen != null)
				mListChosen.remove(ial.mLabel);
		} else {
			// Picked labels go to the front of mListChosen, so the latest pick comes first.
			list.add(ial.mLabel.id);
			if (mListChosen != null)
				mListChosen.add(0, ial.mLabel);
		}
	}
	
	//分离数据
	private void createData(List<ActivitiesLabel> list) {
		// A null or empty list leaves both grids as they are.
		if (Common.isEmtity(list)) {
			return;
		}
		mListType = new ArrayList<ActivitiesLabel>();
		mListLabel = new ArrayList<ActivitiesLabel>();
		for (ActivitiesLabel al : list) {
			// Example: entries with pids 1, 1 and 7 give two type entries and one label entry.
			if (al.pid == 1) {
				mListType.add(al);
			} else {
				mListLabel.add(al);
			}
		}
		// 装载数据
		AdapterNoType<ActivitiesLabel> nt = new AdapterNoType<ActivitiesLabel>(
				mListType, context, ItemActivitiesLabel.class);
		// mListChosen lets the adapters mark labels that were already chosen.
		nt.setExcessiveObject(mListChosen);
		mType.setAdapter(nt, mOnclickType);

		AdapterNoType<ActivitiesLabel> nt2 = new AdapterNoType<ActivitiesLabel>(
				mListLabel, context, ItemActivitiesLabel.class);
		nt2.setExcessiveObject(mListChosen);
		mLabel.setAdapter(nt2, mOnclickLabel);
	}
}
