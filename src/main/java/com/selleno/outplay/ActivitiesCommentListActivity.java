/*
 * Shows a paged list of comments on an item, or of replies to one comment, and lets the user reply
 * or delete. The mode, the target id and an optional parent comment are read from Common's shared
 * store, which the launcher fills before starting this screen. ListViewPage calls onRefresh and
 * loadPage, which post to the list API. In item mode a row tap stores new values and reopens this
 * same activity in reply mode. The reply dialog and delete buttons each send their own request,
 * whose result either updates one row's count or reloads the list.
 */
package com.selleno.outplay;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.interf.SetDataFormate;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.PullRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.ItemComment;
import com.selleno.outplay.model.PageModel;
import com.selleno.outplay.model.UserComment;
import com.selleno.outplay.util.HttpResultSelf;
import com.selleno.outplay.util.ListViewPage;
import com.selleno.outplay.util.UtilThread;
import com.selleno.outplay.widget.DialogComment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子评论界面
 */
public class ActivitiesCommentListActivity extends AbstractFlingActivity {
	/**
	 * Selects the mode; its value, KEY_TYPE_ACTIVITY or KEY_TYPE_COMMENT, is also sent as the name
	 * of the id parameter in list requests.
	 */
	public static final String KEY_TYPE = "type_comment";
	public static final String KEY_TYPE_ACTIVITY = "item";
	public static final String KEY_TYPE_COMMENT = "top_id";
	public static final String KEY_COMMENT = "comment_obj";
	private List<UserComment> mListComment;
	private PullRefreshListView mListView;
	private AdapterNoType<UserComment> mAdapter;
	private Type mType;
	private HttpKit mHttpCommentList;
	private HttpKit mHttpComment;
	// top_id值
	private int mIntFirstId;
	// pid值
	private int mIntSecondId;
	// 获取entity类型的key
	private String mStrDataKey;
	// 评论类型
	private String mStrType;

	// 评论Text
	private TextView mTxtComment;
	private DialogComment mDialog;
	private UtilThread.HttpResult mResultComment;
	private UserComment mComment;
	private HttpKit mHttpDeleteComment;
	private UtilThread.HttpResult mResultDeleteComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.view_list);
	}

	@Override
	public void initObject() {
		super.initObject();
		mListComment = new ArrayList<>();
// 获取传递过来的数据
		mIntFirstId = (Integer) Common.getValue();
		mStrType = (String) Common.removeValue(KEY_TYPE);
		mComment = (UserComment) Common.removeValue(KEY_COMMENT);
		mAdapter = new AdapterNoType<>(mListComment, this, ItemComment.class);
		// ItemComment receives these two listeners through setExcessiveObject, reply first and
		// delete second.
		View.OnClickListener[] mOnclickListener = new View.OnClickListener[] { mOnClickComment,mOnClickDelete };
		mAdapter.setExcessiveObject(mOnclickListener);
		String apis = getString(R.string.api_urls);
		mHttpCommentList = HttpKit.post(apis + getString(R.string.http_activities_detail_comment_list)).selfRequest();
		mType = new TypeToken<List<UserComment>>() {}.getType();

		mHttpDeleteComment = HttpKit.post(apis + getString(R.string.http_activities_delete_comment)).selfRequest();
		mHttpComment = HttpKit.post(apis + getString(R.string.http_activities_detail_comment)).selfRequest();
		// All three requests send cookies.
		mHttpDeleteComment.mBlnIsUseCookie = true;
		mHttpCommentList.mBlnIsUseCookie = true;
		mHttpComment.mBlnIsUseCookie = true;
	}

	@Override
	public void findViews() {
		super.findViews();
		mTxtHeadTitle.setText("评论列表");
		mListView = (PullRefreshListView) findViewById(R.id.list);
	}

	@Override
	public void setListener() {
		super.setListener();
		mFling.setOntuchView(mListView);
		mResultDeleteComment = new UtilThread.HttpResult() {
			@Override
			public void success(JsonElement successResult, String msg) {
				// A successful delete re-fetches from page 1, replacing the local removal made
				// before the request.
				mListView.enterRefresh();
			}
			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		};
//  评论
		mDialog = new DialogComment(this, new SetDataFormate<String>() {
			@Override
			public void setData(String data) {
				mHttpComment.clear();
				if (mStrType.equals(KEY_TYPE_COMMENT)) {
					mHttpComment.putParmater(KEY_TYPE_COMMENT, mIntFirstId);
					mHttpComment.putParmater("pid", mIntSecondId);
				} else {
					mHttpComment.putParmater(KEY_TYPE_COMMENT, mIntSecondId);
					mHttpComment.putParmater("pid", mIntSecondId);
				}
				mHttpComment.putParmater("content", data);
				mHttpComment.putParmater("debug", 1);
				UtilThread.openThread(ActivitiesCommentListActivity.this, mHttpComment, mResultComment);
			}
		});
		mResultComment = new HttpResultSelf() {
			@Override
			public void result(String result) {
				// In item mode nothing is reloaded: the tapped button's text and the matching
				// row's reply_num change in place, so reply_num 3 shows as 回复(3); if parsing fails
				// the count stays 0.
				if (!mStrType.equals(KEY_TYPE_COMMENT)) {
					int count = 0;
					try {
						JSONObject json = new JSONObject(result);
						count = json.getInt("reply_num");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mTxtComment.setText(String.format("回复(%d)", count));
					for (UserComment comment : mListComment) {
						if (comment.id == mIntSecondId) {
							comment.reply_num = count;
							return;
						}
					}
				} else {
// 评论成功后刷新列表
					mListView.enterRefresh();
				}
			}
			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		};

		// The mode decides which JSON key holds the entries, and only item mode lets a row open
		// its replies.
		if (mStrType.equals(KEY_TYPE_ACTIVITY)) {
			mStrDataKey = "data_cmt";
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The list view's tag must hold a Boolean; a tap proceeds only when it is true
					// and the row is not the header.
					boolean tag = (Boolean) mListView.getTag();
					if (tag && position > 0) {
// 进入该评论的回复列表
						Common.putValue(KEY_TYPE, KEY_TYPE_COMMENT);
						// Position 0 (the pull header) is skipped; the item is read at position - 1.
						UserComment userComment = mListComment.get(position - 1);
						Common.putValue(Integer.valueOf(userComment.id));
     					Common.putValue(KEY_COMMENT, userComment);
						startActivity(ActivitiesCommentListActivity.class);
					}
				}
			});
		} else {
			mStrDataKey = "data_reply";
		}
		new ListViewPage<>(mListComment, mListView, mAdapter, new ListViewPage.OnPageChange<UserComment>() {
			@Override
			public void onRefresh(PageModel<UserComment> data) {
				mHttpCommentList.clear();
				// The parameter name is the mode value, for example item=id or top_id=id.
				mHttpCommentList.putParmater(mStrType, mIntFirstId);
				mHttpCommentList.putParmater("page", 1);
				mHttpCommentList.putParmater("limit", 20);
				mHttpCommentList.putParmater("debug", 1);
				try {
					String result = mHttpCommentList.requestService();
					JsonObject jsonObj = UtilSelfJson.getModel(result, JsonObject.class);

					data.mListDada = UtilSelfJson.getArrayModel(jsonObj.get(mStrDataKey),mType);
					if (Common.isEmtity(data.mListDada)) {
						data.mStrException = "没有数据";
						data.maxCount = 0;
					} else {
						// A page under 20 entries is the last one. maxCount is set before mComment
						// (reply mode only) is prepended, so 7 replies give maxCount 7 and 8 rows.
						if (data.mListDada.size() < 20) {
							data.maxCount = data.mListDada.size();
// 添加评论本身
							if (mComment != null) data.mListDada.add(0, mComment);
						} else {
// 添加评论本身
							if (mComment != null) data.mListDada.add(0, mComment);
							// A full page leaves the total open-ended, so the pager keeps asking
							// for more pages.
							data.maxCount = Integer.MAX_VALUE;
						}
					}
				} catch (Exception e) {
					// A failure sets the error, so the pager ends the refresh as failed.
					e.printStackTrace();
					data.mStrException = e.getMessage();
				}
			}
			@Override
			public void loadPage(PageModel<UserComment> data, int index,int size) {
				// Unlike onRefresh, later pages never prepend the parent comment.
				mHttpCommentList.clear();
				mHttpCommentList.putParmater(mStrType, mIntFirstId);
				mHttpCommentList.putParmater("page", index);
				mHttpCommentList.putParmater("limit", size);
				mHttpCommentList.putParmater("debug", 1);
				try {
					String result = mHttpCommentList.requestService();
					JsonObject jsonObj = UtilSelfJson.getModel(result, JsonObject.class);
					data.mListDada = UtilSelfJson.getArrayModel(jsonObj.get(mStrDataKey),mType);
					if (Common.isEmtity(data.mListDada)) {
						data.mStrException = "没有数据了";
						// An empty page, a short page or an error each set the list's item count
						// to 0 to mark the end.
						mListView.setItemCount(0);
					} else if (data.mListDada.size() < 20) {
						data.maxCount = data.mListDada.size();
						mListView.setItemCount(0);
					}
				} catch (Exception e) {
					data.mStrException = e.getMessage();
					mListView.setItemCount(0);
				}
			}
		});
	}
	
	/**
	 * 删除评论
	 */
	private View.OnClickListener mOnClickDelete=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's tag holds the comment id.
			int id = (Integer) v.getTag();
			UserComment comment=new UserComment();
			comment.id=id;
			// remove matches by equals against a new object holding only the id, so a row is
			// removed locally only if UserComment's equals compares ids.
			mListComment.remove(comment);
			mAdapter.notifyDataSetChanged();
			mHttpDeleteComment.clear();
			mHttpDeleteComment.putParmater("id", id);
			UtilThread.openThread(ActivitiesCommentListActivity.this, mHttpDeleteComment, mResultDeleteComment);
		}
	};

	/**
	 * 评论
	 */
	private View.OnClickListener mOnClickComment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped button's tag gives the target comment id, and the button is kept so the
			// reply result can update its text.
			mIntSecondId = (Integer) v.getTag();
			mDialog.show();
			mTxtComment = (TextView) v;
		}
	};
}
