/*
 * Binds a UserComment into a row with avatar, name, content, time, a reply button, and a delete
 * button shown only for the user's own comments. setExcessiveObj takes an array of two or three
 * click listeners, which must arrive before findView wires them. The reply and delete buttons
 * carry the comment id as their tag. With a third listener, the whole row carries this holder so
 * its handler can read mComment.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.model.ImageViewParameter;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.model.UserComment;

public class ItemComment extends AbstractItem<UserComment> {

	public View mView;
	private TextView mTxtContent;
	private TextView mTxtName;
	private TextView mTxtTime;
	private TextView mTxtComment;
	private TextView mTxtDelete;
	private ImageView mImgHead;
	private ImageViewParameter parameter;
	public UserComment mComment;
	private View.OnClickListener mOnclickComment;
	private View.OnClickListener mOnclickDelete;
	private View.OnClickListener mOnclickNext;

	@Override
	public void findView(View view) {
		mView = view;
		mImgHead = (ImageView) view.findViewById(R.id.item_comment_img_head);
		mTxtContent = (TextView) view.findViewById(R.id.item_comment_txt_content);
		mTxtTime = (TextView) view.findViewById(R.id.item_comment_txt_content_time);
		mTxtName = (TextView) view.findViewById(R.id.item_comment_txt_name);
		mTxtComment = (TextView) mView.findViewById(R.id.item_comment_txt_content_comment);
		mTxtDelete = (TextView) mView.findViewById(R.id.item_comment_txt_content_delete);
		parameter = new ImageViewParameter();
		mTxtComment.setOnClickListener(mOnclickComment);
		mTxtDelete.setOnClickListener(mOnclickDelete);
		parameter.mIntCachSelf = 6;
		parameter.mIntRound = Common.ROUND_SIZE;
		// The row itself is clickable only when a third listener was given.
		if(mOnclickNext != null){
			mView.setTag(this);
			mView.setOnClickListener(mOnclickNext);
		}
	}


	@Override
	public void setData(UserComment t, int position) {
		mComment = t;
		mTxtContent.setText(":" +t.content);
		mTxtName.setText(t.creator_name);
		mTxtTime.setText(t.create_time);
		mTxtComment.setTag(t.id);
		mTxtDelete.setTag(t.id);
		if (Common.notEmtity(t.creator_face)) {
			Common.loadImg(t.creator_face, mImgHead, parameter);
		} else {
			mImgHead.setImageResource(R.drawable.icon_defualt_user);
		}
		
		// Visibility is set both ways so a recycled row does not keep the delete state of an
		// earlier comment.
		if(t.mine){
			mTxtDelete.setVisibility(View.VISIBLE);
		}else{
			mTxtDelete.setVisibility(View.GONE);
		}
		
		// A positive reply count goes into the label, so 3 replies give 回复(3); zero or less leaves
		// the bare label.
		if(t.reply_num > 0){
			mTxtComment.setText(String.format("回复(%d)", t.reply_num));
		}else{
			mTxtComment.setText("回复");
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_comment;
	}

	@Override
	public void setExcessiveObj(Object obj) {
		super.setExcessiveObj(obj);
		// Anything other than a listener array fails the cast, and an array shorter than two
		// throws at data[1].
		View.OnClickListener[] data = (View.OnClickListener[]) obj;
		mOnclickComment = data[0];
		mOnclickDelete = data[1];
		if(data.length == 3){
			mOnclickNext = data[2];
		}
	}

}
