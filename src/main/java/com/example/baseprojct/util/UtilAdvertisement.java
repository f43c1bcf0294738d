package com.example.baseprojct.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.interf.AdapterViewPager;
import com.example.baseprojct.model.AdvertisementNavigation;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseproject.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 有关公告的相关工具类
 */
public class UtilAdvertisement<T> implements Runnable{
	
	private List<T> mListAdvContent;
	private AdapterViewPager<T> mAdapter;
	
	private ViewPager mPager;
	
	private LinearLayout mLlyAdvIndexs;
	private TextView mTxtTitle;
	
	private Class<? extends AdvertisementNavigation> mNavigationIndexMethod;
	private ArrayList<UtilNavigation.ItemNavigation> mListNavigationItems;

	
	private ArrayList<ImageView> mListViewIndex;
	private UtilNavigation mNavigationIndex;
	
	private LayoutInflater mInflater;
	
	private int mIntStartIndex = 0;
	private int mIntSize;
	
	private ImageViewParameter mParameter;
	
	private OnPagerChange mChangeTitle;
	
	/**
	 * Bound to the main looper so drawAdv touches views on the UI thread after run() finishes on a
	 * worker thread.
	 */
	private Handler mHander = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			drawAdv();
		}
	};
	

	/**
	 * @Description:  通过传参方式实例化此类
	 * @param viewPager  广告使用viewpager实现此处传入viewpager实例
	 * @param listAdvContent 滚动显示的内容
	 */
	public UtilAdvertisement(ViewPager viewPager, List<T> listAdvContent,Class<? extends AbstractItem<T>> itemClass) {
		mPager = viewPager;
		mListAdvContent = listAdvContent;
		// Item count at construction; noteDataChange compares the new size against it to find
		// added or removed items.
		mIntSize = mListAdvContent.size();
		mAdapter = new AdapterViewPager<T>(listAdvContent, itemClass,viewPager.getContext());
		mPager.setAdapter(mAdapter);
		mInflater = LayoutInflater.from(viewPager.getContext());
	}
	
	
	/**
	 * @Description: 设定viewpager中imageview的参数，此处可以设定网络加载图片的过程是否缓存，如不设定，采用默认缓存与不带圆角
	 */
	public void setImgParamater(ImageViewParameter parameter){
		this.mParameter = parameter;
	}
	
	/**
	 * @Description: 设定广告主题标题,第二传参接收主题内容实例
	 */
	public void setAdvTitle(TextView text,OnPagerChange change){
		mTxtTitle = text;
		mChangeTitle = change;
	}
	

	/**
	 *  @Description: 设定广告的索引标识，如底部的点，不传则不显示
	 *  @param indexs 放置索引标识的容器
	 *  @param indexMethod 每个索引标志的样式设置与覆写的接口
	 */
	public void setAdvIndex(LinearLayout indexs,Class<? extends AdvertisementNavigation> indexMethod){
		mLlyAdvIndexs = indexs;
		mNavigationIndexMethod = indexMethod;
		// Capacities come from mIntSize, so this must be called before prepare.
		mListNavigationItems = new ArrayList<UtilNavigation.ItemNavigation>(mIntSize);
		mNavigationIndex = new UtilNavigation(mListNavigationItems);
		mListViewIndex = new ArrayList<ImageView>(mIntSize);
	}
	
	
	/**
	 * @Description: 所有参数设定完毕后调用
	 */
	public void prepare(){
		if(mLlyAdvIndexs != null || mTxtTitle != null){
			// The page listener moves the index marks and the title, whichever of them is set.
			this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					//切换图片时改变索引的状态
					  if(mNavigationIndex != null){
						  mNavigationIndex.setNewSelectedByIndex(position);
					  }
					  if(mTxtTitle != null){
						  // mChangeTitle must be non-null whenever a title view is set.
						  mTxtTitle.setText(mChangeTitle.getData(position));
					  }
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}
		
		// Without a parameter, images load at a default 400x300.
		if(mParameter == null){
			  //给viewpager中的imageview设置基础参数
			  mParameter = new ImageViewParameter();
			  //设定初始加载图片范围
			  mParameter.mIntWidth = 400;
			  mParameter.mIntHeigth = 300;
		  }
		  //给viewpager中的imageview设置基础参数
		  mAdapter.setExcessiveObject(mParameter);
		  if(this.mListAdvContent.size() > 0){
			  noteDataChange();
		  }
	}

	/**
	 * @Description: 通知内容发生改变
	 */
	public void noteDataChange() {
		// The previous count becomes the start index. For example, going from 3 to 5 items gives
		// start 3 and size 5, so indicators 3 and 4 are built and added.
		mIntStartIndex = mIntSize;
		mIntSize = mListAdvContent.size();
		
		if(mIntSize == mIntStartIndex){
			//当前内容改变，但是个数不变
			if(mIntSize != 0){
				//只有大于0才有必要更新
				drawAdv();
				mAdapter.notifyDataSetChanged();
			}
		}else if(mIntSize > mIntStartIndex){
			//添加了内容
			mAdapter.notifyDataSetChanged();
			// Indicators are inflated on a new thread; run() then posts to mHander to draw them.
			new Thread(this).start();
		}else{
			//删减了
			mAdapter.notifyDataSetChanged();
			if(mIntSize == 0){
				//删除至一个都没了
				if(this.mLlyAdvIndexs != null){
					mNavigationIndex.setNewSelectedByIndex(-1);
					mLlyAdvIndexs.removeAllViews();
					mListNavigationItems.clear();
					mListViewIndex.clear();
					//刷新页面，保证viewpager和adapter同步
					mAdapter.notifyDataSetChanged();
				}
			}else{
				if(this.mLlyAdvIndexs != null){
					//设置焦点
					int nowIndex = this.mNavigationIndex.getNowIndex();
					// Moves a selection on a removed last slot back by one. For example, 5 to 4
					// items with index 4 selected becomes 3.
					if(nowIndex == mIntSize) nowIndex--;
					mNavigationIndex.setNewSelectedByIndex(nowIndex);
					//移除指示的容器,不需要重新绘制对应的索引标志
					for(int index = mIntSize;index < mIntStartIndex;index++){
						mListNavigationItems.remove(mIntSize);
						mLlyAdvIndexs.removeViewAt(mIntSize);
						mListViewIndex.remove(mIntSize);
					}
				}
				drawAdv();
			}
		}
		
	}
	
	
	/**
	 * Builds the indicators from the count already built up to the current size, so when the
	 * content grows again before an earlier thread has finished, none is built twice or left out.
	 */
	@Override
	public synchronized void run() {
		if(mLlyAdvIndexs != null){
			//初始化索引标识的内容
			try{
				for(int index = mListViewIndex.size();index < mIntSize;index++){
					ImageView img = (ImageView) mInflater.inflate(R.layout.view_adv_index, null);
					// Needs an accessible no-arg constructor. Any failure is logged, later
					// indicators are not built, and the draw message is still sent.
					AdvertisementNavigation method = mNavigationIndexMethod.newInstance();
					method.findViews(img);
					mListViewIndex.add(img);
					mListNavigationItems.add(method);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		mHander.sendEmptyMessage(0);
	}

	private synchronized void drawAdv(){
		if(mLlyAdvIndexs != null){
			// Adds only the built indicators that are not shown yet, so none is added twice.
			for(int index = mLlyAdvIndexs.getChildCount();index < mListViewIndex.size();index++){
				mLlyAdvIndexs.addView(mListViewIndex.get(index));
			}
			//设置焦点
			mNavigationIndex.setNewSelectedByIndex(mPager.getCurrentItem());
		}
		if(mTxtTitle != null){
			//未设定索引标识时直接使用当前页码
			int titleIndex = mNavigationIndex != null ? mNavigationIndex.getNowIndex() : mPager.getCurrentItem();
			mTxtTitle.setText(mChangeTitle.getData(titleIndex));
		}
	}
	
	/**
	 * @Description: 当滑动到对应的页码的一个回调方法
	 */
	public interface OnPagerChange{
		String getData(int currentPosition);
	}
}
