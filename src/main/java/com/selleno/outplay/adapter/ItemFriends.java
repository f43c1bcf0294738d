/*
 * Binds one friend row whose content slides left to reveal play and chat buttons. setExcessiveObj
 * receives a SparseArray holding image parameters, the two click listeners and an optional
 * selection list. findView then wires the buttons, setData fills each row, and scollToLeft and
 * scollToRight open or close the row. Both button handlers close the row and set mBlnEnableToLeft
 * back to true around forwarding the click.
 */
package com.selleno.outplay.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.example.baseprojct.model.ImageViewParameter;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.model.Friends;
import com.selleno.outplay.widget.LinearlayoutDeleteItem;

import java.util.LinkedList;

/**
 * 好友项
 * 
 * 
 */
public class ItemFriends extends AbstractItemScrollLeft<Friends> {

	/**
	 * Keys into the SparseArray read by setExcessiveObj; a key left unset yields null, which
	 * leaves that feature off.
	 */
	public static final int KEY_LISTENER_PLAY = 0, KEY_LISTENER_CHAT = 1, KEY_LISTENER_CHOICE = 2,
			KEY_LISTENER_PARAMETER = 3;

	private TextView mTxtTitle, mTxtHint, mTxtChat, mTxtPlay;
	private ImageView mImgSex;
	public ImageView mImgHead;
	private View.OnClickListener mListenerPlay, mListenerChat;
	private Friends mFriends;
	private LinkedList<Friends> mListChocie;
	private LinearlayoutDeleteItem mLlyDelete;
	private ImageViewParameter mParameter;

	@Override
	public void findView(View view) {
		mView = view;
		mLlyDelete = (LinearlayoutDeleteItem) view;
		// 内容
		mImgHead = (ImageView) view.findViewById(R.id.item_friends_img);
		mImgSex = (ImageView) view.findViewById(R.id.item_friends_img_sex);
		mTxtTitle = (TextView) view.findViewById(R.id.item_friends_txt_title);
		mTxtHint = (TextView) view.findViewById(R.id.item_friends_txt_hint);
		// 按钮
		mTxtPlay = (TextView) view.findViewById(R.id.item_friends_txt_play);
		mTxtChat = (TextView) view.findViewById(R.id.item_friends_txt_chat);
		// The row slides by the two button widths together, so these need fixed pixel widths in
		// their layout params. For example, 120 + 120 gives 240, and mIntHalfDivide is a quarter
		// of that, 60.
		mIntMaxScrollX = mTxtPlay.getLayoutParams().width + mTxtChat.getLayoutParams().width;
		mIntHalfDivide = mIntMaxScrollX / 4;
		// 玩耍
		if (mListenerPlay != null) {
			mTxtPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearlayoutDeleteItem lly = (LinearlayoutDeleteItem) mView;
					lly.scrollHorizontal(0, 0);
					mBlnEnableToLeft = true;
					mListenerPlay.onClick(v);
				}
			});
		}
		// 对话
		if (mListenerChat != null) {
			mTxtChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current friend is put on the tag before forwarding, so the listener can
					// read it from v.getTag().
					v.setTag(mFriends);
					mListenerChat.onClick(v);
					LinearlayoutDeleteItem lly = (LinearlayoutDeleteItem) mView;
					lly.scrollHorizontal(0, 0);
					mBlnEnableToLeft = true;
				}
			});
		}
	}

	@Override
	public void setData(Friends t, int index) {
		mFriends = t;
		// 内容
		mTxtHint.setText(t.introduce);
		if (Common.notEmtity(t.Class)) {
			mTxtTitle.setText(String.format("%s-%s", t.name, t.Class));
		} else {
			mTxtTitle.setText(t.name);
		}
		mImgSex.setImageResource(t.getSexIcon());
		// 按钮
		mTxtPlay.setTag(t.uid);
		// 图片
		if (Common.notEmtity(t.face_url)) {
			Common.loadImg(t.face_url, mImgHead, mParameter);
		} else {
			mImgHead.setImageResource(R.drawable.icon_defualt_picture);
		}
		// 选择
		if (mListChocie != null) {
			// indexOf compares with equals, so a friend held in the selection list gets the
			// pressed color. With no list, the background is left as it was.
			if (mListChocie.indexOf(t) != -1) {
				mView.setBackgroundResource(R.color.color_main_press);
			} else {
				mView.setBackgroundResource(R.drawable.style_check_white_main);
			}
		}
	}

	@Override
	public void scollToLeft() {
		mLlyDelete.scrollHorizontal(mIntMaxScrollX, 0);
		mBlnEnableToLeft = false;
	}

	@Override
	public void scollToRight() {
		mLlyDelete.scrollHorizontal(0, 0);
		mBlnEnableToLeft = true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_friends;
	}

	@Override
	public void setExcessiveObj(Object object) {
		@SuppressWarnings("unchecked")
		SparseArray<Object> map = (SparseArray<Object>) object;
		mParameter = (ImageViewParameter) map.get(KEY_LISTENER_PARAMETER);
		mListenerChat = (View.OnClickListener) map.get(KEY_LISTENER_CHAT);
		mListenerPlay = (View.OnClickListener) map.get(KEY_LISTENER_PLAY);
		mListChocie = (LinkedList<Friends>) map.get(KEY_LISTENER_CHOICE);
	}
}
