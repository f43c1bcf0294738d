/*
 * Private chat screen with one friend, whose id, face and name are read from Common. Opening sends
 * an "online" notice and finish sends "offline" for the same friend. Pull-to-refresh loads history
 * pages of 20 and puts them ahead of the current messages. Sent messages are shown at once, marked
 * pending with ing and queued in mListIng. Each reply to a send clears the pending mark of the
 * oldest queued message, so replies are assumed to come back in send order. callBackByType appends
 * a message delivered from outside.
 */
package com.selleno.outplay;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.interf.MyCallBackType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.widget.IPullToRefresh;
import com.example.baseprojct.widget.PullRefreshListView;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.adapter.AdapterChat;
import com.selleno.outplay.model.UserChat;
import com.selleno.outplay.util.UtilThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserChatActivity extends AbstractOutPlayActivity implements MyCallBackType<Object> {
	public static final String  KEY_CHAT_FRIEND_ID = "CHAT_FRIEND_ID" ;
	public static final String KEY_CHAT_FRIEND_FACE = "CHAT_FRIEND_FACE" ;
	public static final String KEY_CHAT_FRIEND_NAME = "CHAT_FRIEND_NAME" ;
	public static final String KEY_CHAT_OBJECT = "CHAT_MESSAGE" ;
	
	private PullRefreshListView mPullRefresh ;
	private AdapterChat mAdapter  ;
	/**
	 * 好友Id
	 */
	private int mIntFriendId ;
	/**
	 * 当前用户Id
	 */
	private int mIntUserID ;
	/**
	 * List内容的类型
	 */
	private Type mType ;
	private EditText mEdtChatContent ;
	private ArrayList<UserChat> mListChat  ;
	/**
	 * FIFO of sent messages still waiting for a reply; each send reply takes the head.
	 */
	private LinkedList<UserChat> mListIng  ;
	private HttpKit mHttpChat ;
	private HttpKit mHttpChatList ;
	
	/**
	 * Starts at 0, so the first request asks for page 1. Set to -1 once a page comes back short or
	 * empty, after which pulls only end the refresh.
	 */
	private int mIntNowPage ;
	/**
	 * Delay passed with the history request. It is 1000 until the first non-empty page arrives,
	 * then 0, and that change also marks the one time the list is scrolled to the bottom.
	 */
	private int mIntSleepTime = 1000 ;
	private UtilThread.HttpResult mResultChat ;
	private UtilThread.HttpResult mResultChatList ;
	
	private String mStrFriendName ;
	
	
 
	private static final int ONLINE_TYPE_ON = 1 ;
	private static final int ONLINE_TYPE_OFF = 2 ;
	private HttpKit mHttpOnline ;
	
	private RelativeyoutFling mFling ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, R.layout.activity_user_chat);
	}
	@Override
	public void initObject() {
		super.initObject();
		mType = new TypeToken<List<UserChat>>() {
		}.getType() ;
		mListChat = new ArrayList<UserChat>() ;

		mListIng = new LinkedList<UserChat>() ;
		// The friend id is read without removing it and stays in Common until finish removes it.
		// Face and name are removed at once.
		mIntFriendId = (Integer) Common.getValue(KEY_CHAT_FRIEND_ID);
		mAdapter = new AdapterChat(this, mListChat, (String) Common.removeValue(KEY_CHAT_FRIEND_FACE));
		mStrFriendName = (String) Common.removeValue(KEY_CHAT_FRIEND_NAME) ;
		
		mIntUserID = Common.getUser().uid ;
		String url = getString(R.string.api_urls) ;
		mHttpChat = HttpKit.post(url+getString(R.string.http_user_chat_reply)).selfRequest();
		mHttpChatList = HttpKit.post(url+getString(R.string.http_user_chat_list)).selfRequest();
		mHttpOnline = HttpKit.post(url+getString(R.string.http_user_chat_online)).selfRequest();
		mHttpOnline.mBlnIsUseCookie = true ; 

		//放请求过去，知道对方是在线
		mHttpOnline.putParmater("opt", ONLINE_TYPE_ON);
		mHttpOnline.putParmater("friend", mIntFriendId);
		// Tells the server this chat is open; opt 1 means online, and finish sends opt 2.
		UtilThread.openThread(mHttpOnline, null) ;
		
		
		mHttpChat.mBlnIsUseCookie = true ;
		mHttpChatList.mBlnIsUseCookie = true ;
		
	 	
	}

	@Override
	public void findViews() {
		super.findViews();
		mTxtHeadTitle.setText(String.format("与%s的私信", mStrFriendName));
		mPullRefresh = (PullRefreshListView) findViewById(R.id.list);
		mEdtChatContent = (EditText) findViewById(R.id.user_chat_edt_content);
		mFling = (RelativeyoutFling) findViewById(R.id.fling);
	}
	@Override
	public void setListener() {
		super.setListener();
		mResultChat = new UtilThread.HttpResult() {
			@Override
			public void success(JsonElement successResult, String msg) {
				// Success or failure alike take the oldest pending message off the queue and clear
				// its ing flag, so the adapter stops showing it as sending.
				mListIng.removeFirst().ing = false  ;
				mAdapter.notifyDataSetChanged() ;
			}
			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
				
				mListIng.removeFirst().ing = false ;
				mAdapter.notifyDataSetChanged();
				
			}
		} ;
		
		mResultChatList = new UtilThread.HttpResult(){
			@Override
			public void success(JsonElement successResult, String msg) {
				mPullRefresh.endRefresh();
				List<UserChat> list = null ;
				try {
					list = UtilSelfJson.<UserChat>getArrayModel(successResult, mType);
				} catch (Exception e) {
				}
				if(!Common.isEmtity(list)) {
					int size = list.size() ;
					// A page shorter than the limit of 20 is taken as the last one.
					if(size < 20 ) {
						mIntNowPage = -1 ;
					}
					// Inserting each item at index 0 reverses the page ahead of older content.
					// Example: page [a, b, c] on top of list [x] gives [c, b, a, x].
					for (int i = 0; i < size; i++) {
						mListChat.add(0, list.get(i));
					}
					mAdapter.notifyDataSetChanged(); 
					if(mIntSleepTime != 0 ) {
						mIntSleepTime = 0 ;
						mPullRefresh.setSelection(mListChat.size());
					}
				}else {
					mIntNowPage = -1 ;
				}
			}
			@Override
			public void fail(String failsResult) {
				mPullRefresh.endRefresh();
			}
		} ;
		
		mPullRefresh.setPullRefreshListener(new IPullToRefresh.OnPullRefreshListener() {
			
			@Override
			public void onPullRefresh() {
				//请求更多界面聊天信息
				if(mIntNowPage != -1 ) {
					mHttpChatList.clear();
					mHttpChatList.putParmater("friend", mIntFriendId);
					// The page counter is incremented before the request, so a failed request
					// still advances it.
					mHttpChatList.putParmater("page", ++mIntNowPage);
					mHttpChatList.putParmater("limit", 20);					
					mHttpChatList.putParmater("debug", 1);					
					UtilThread.openThread(null, mHttpChatList, mResultChatList,mIntSleepTime);
				}else {
					mPullRefresh.endRefresh();
				}
			}
		}); 
		mPullRefresh.setRefreshStr("请继续下拉", "松开加载更多留言", "正在获取留言数据", null) ;
		mPullRefresh.setAdapter(mAdapter);
		mPullRefresh.enterRefresh();
		// The fling layout tracks touches on the list; when its fling finishes, the chat closes
		// without an animation, whatever isFinish holds.
		mFling.setOntuchView(mPullRefresh) ;
		mFling.setFlingListener(new RelativeyoutFling.OnFlingFinishListener() {

			@Override
			public void scrollIng(int distanceX) {
				
			}

			@Override
			public void scrollFinish(boolean isFinish) {
				finishNoAnim() ;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.user_chat_btn_chat:
			chat() ;
			break;

		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		mHttpOnline.clear() ;
		UtilLog.log(UserChatActivity.class, "finish") ;
		
		//发送信息过去，对方知道用户已经退出了
		mHttpOnline.putParmater("opt", ONLINE_TYPE_OFF);
		mHttpOnline.putParmater("friend", mIntFriendId);
		// The offline notice reuses mHttpOnline after clear(), with opt 2 for the same friend.
		UtilThread.openThread(mHttpOnline, null) ;
		
		//用户已经退出来了
		Common.removeValue(KEY_CHAT_FRIEND_ID);
		// When no MainActivity exists, one is started, so closing the chat leads back to the main
		// screen.
		if(AbstractActivity.findActivity(MainActivity.class) == null ) {
			startActivity(MainActivity.class);
		}
	}
	/**
	 * 发送信息
	 */
	private void chat(){
		String str = mEdtChatContent.getText().toString().trim() ;
		// After trimming, text of only spaces is empty too and gets the toast instead of being
		// sent.
		if(str.length() == 0){
			makeToast("你还没输入任何内容");
		}else {
			mEdtChatContent.setText("");
			UserChat userChat = new UserChat() ;
			userChat.content = str ;
			userChat.ing = true  ;
			userChat.sender = mIntUserID ;
			//等待发送的内容放到队列表
			mListIng.add(userChat) ;
			// The new message goes both to the pending queue and to the end of the visible list,
			// so it appears before the server answers.
			mListChat.add(userChat);
		
			mAdapter.notifyDataSetChanged() ;
			//滚动到最后
			// Selecting mListChat.size(), one past the last row, scrolls to the end.
			mPullRefresh.setSelection(mListChat.size()) ;
			
			mHttpChat.clear() ;
			
			mHttpChat.putParmater("friend", mIntFriendId) ;
			mHttpChat.putParmater("debug", 1) ;
			mHttpChat.putParmater("content", str) ;
			
			UtilThread.openThread(mHttpChat, mResultChat) ;
		}
	}
	@Override
	public void callBackByType(int type, Object data) {
		// The data is taken to be a UserChat and is appended as the newest message whatever the
		// type; the list then scrolls to its end.
		UserChat chat = (UserChat)data ;
		mListChat.add(chat) ;
		mAdapter.notifyDataSetChanged();
		mPullRefresh.setSelection(mListChat.size());
	}
	
}
