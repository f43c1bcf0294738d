/*
 * Lists chat messages in two row layouts: right for messages whose sender equals the current
 * user's uid, left for all others. The constructor reads the current user once from Common.getUser
 * and builds one circular image parameter that every row shares. getItemViewType and getView use
 * the same sender test, so a recycled row always has the matching layout. The avatar is loaded
 * only when a row is first inflated, while content, progress and time are rebound on every call.
 */
package com.selleno.outplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.model.ImageViewParameter;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.model.UserChat;
import com.selleno.outplay.model.UserDetail;

import java.util.List;

public class AdapterChat extends BaseAdapter {

	private List<UserChat> mList;
	private LayoutInflater mInflater;
	private int mIntUserId;
	private ImageViewParameter mParamater;
	private String mStrUserFace;
	private String mStrFriendsFace;

	public AdapterChat(Context context, List<UserChat> list,
			String strFriendsFace) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		UserDetail user = Common.getUser();
		mIntUserId = user.uid;
		mStrUserFace = user.face_url;
		mStrFriendsFace = strFriendsFace;
		mParamater = new ImageViewParameter();
		mParamater.mBlnIsCicle = true;
		mParamater.mIntCachSelf = Common.CACH_TYPE_CICLE;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (mList.get(position).sender == mIntUserId) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View cvView, ViewGroup parent) {
		UserChat chat = mList.get(position);
		ItemChat item;
		if (cvView == null) {
			String strFace;
			// The face is chosen together with the layout because both depend only on the sender
			// side, and a recycled row keeps the face it was given when inflated.
			if (chat.sender == mIntUserId) {
				cvView = mInflater.inflate(R.layout.item_chat_right, null);
				strFace = mStrUserFace;
			} else {
				cvView = mInflater.inflate(R.layout.item_chat_left, null);
				strFace = mStrFriendsFace;
			}
			item = new ItemChat();
			item.findView(cvView);
			if(Common.notEmtity(strFace)){
				Common.loadImg(strFace, item.mImgHead, mParamater);
			}
			cvView.setTag(item);
		} else {
			item = (ItemChat) cvView.getTag();
		}
		item.setData(chat, position);
		return cvView;
	}

	public class ItemChat extends AbstractItem<UserChat> {
		private TextView mTxtContent;
		public ImageView mImgHead;
		public ProgressBar mProgress;
		private TextView mTxtTime;

		@Override
		public void findView(View view) {
			mImgHead = (ImageView) view.findViewById(R.id.chat_img_head);
			mTxtContent = (TextView) view.findViewById(R.id.chat_txt_content);
			mProgress = (ProgressBar) view.findViewById(R.id.chat_progress);
			mTxtTime = (TextView) view.findViewById(R.id.chat_txt_time);
		}

		@Override
		public void setData(UserChat t, int position) {
			mTxtContent.setText(t.content);
			// findViewById returns null when the inflated layout lacks the id, so the bar is shown
			// or hidden only when found; it is visible while the message's ing flag is set.
			if (mProgress != null) {
				if (t.ing) {
					mProgress.setVisibility(View.VISIBLE);
				} else {
					mProgress.setVisibility(View.GONE);
				}
			}
			// The time line shows only when showtime is non-empty, and it is hidden again when a
			// recycled row gets a message without one.
			if(Common.notEmtity(t.showtime)){
				mTxtTime.setVisibility(View.VISIBLE);
				mTxtTime.setText(t.showtime);
			}else{
				mTxtTime.setVisibility(View.GONE);
			}
		}

		@Override
		public int getLayoutId() {
			return 0;
		}

	}

}
