package com.example.baseprojct.util;

import android.view.View;

import java.util.List;

/**
 * 工具类{@link UtilNavigation}<br>
 * 需要管理一个 类似导航菜单的的时候会用到。<br>
 * 他会根据设置的标识按钮 会处理状态的前面的
 * 布局参数
 * */
public class UtilNavigation implements INavigation{

	/**
	 * 当前选择的位置的标识
	 * 初始化是-1 表示没有一个被选择
	 * */
	private int mIntNowIndex = -1;

	/**
	 * Navigation按钮的集合
	 * */
	private List<ItemNavigation> mListNavigation;

	/**
	 * 构造方法
	 * @param list 导航按钮的集合
	 * */
	public UtilNavigation(List<ItemNavigation> list){
		// The list is kept, not copied, and selection indices refer to its positions.
		this.mListNavigation = list;
	}

	/**
	 * 设置原来选择的Navugation非选择状态
	 * @return 返回需要还原的参数的参数对象
	 * */
	@Override
	public Object setOldUnSelected(){
		//获取原来的标识
		ItemNavigation mNavigationOld = mListNavigation.get(mIntNowIndex);
		//设置原来的为非选择状态
		return mNavigationOld.setUnSelected();
	}


	/**
	 * Returns false when now is already selected. now = -1 clears the selection without calling
	 * setUnSelected on the old item. The first selection passes 0 and null; later ones pass +1 for
	 * a higher index or -1 for a lower one, along with what the old item's setUnSelected returned.
	 */
	@Override
	public boolean setNewSelectedByIndex(int now){
		//判断是否设置重复的 或者可选的 是的话将不会响应 否则设置为选定。
		if(now == mIntNowIndex){
			return false;
		}else{

			//以现在选择的为基础。判断此次的时间是在右还是左。-1左。+1右
			int orientaFlag = 0;
			Object unArg = null;
			/*
			 * 判断原来标识是否已经设置了
			 * 如果已经设置了的话才能设置下一个
			 * */
			if(mIntNowIndex == -1){
				//经历这里说明是没有设置过 那么设置为0
				orientaFlag = 0;
			}else if(now == -1){
				//经历这里说明是要取消选择 不需要设置非选择状态
				mIntNowIndex = now;
				return false;
			}else if(mIntNowIndex < now){
				//标识原来不为空 那么设置原来的非选择状态
				unArg = setOldUnSelected();
				//经历这里说明是向右移动了
				orientaFlag = 1;
			}else{
				//标识原来不为空 那么设置原来的非选择状态
				unArg = setOldUnSelected();
				//经历这里说明是向左移动了
				orientaFlag = -1;
			}

			//获取现在选择的标识
			mIntNowIndex = now;
			//获取现在选择的按钮
			ItemNavigation mNavigationNew = mListNavigation.get(mIntNowIndex);
			//设置为选定状态
			mNavigationNew.setSelected(orientaFlag , unArg);

			return true;
		}
	}



	/**
	 * The view's tag must be one of the list's items, since its index becomes the new selection.
	 */
	@Override
	public boolean setNewSelectedByView(View view) {


		//获取新视图的选择按钮标识
		ItemNavigation mNavigationNew = (ItemNavigation) view.getTag();
		//获取新视图的标识
		int now = mListNavigation.indexOf(mNavigationNew);

		//判断是否设置重复的 或者可选的 是的话将不会响应 否则设置为选定。
		if(mIntNowIndex == now){
			return false;
		}else{

			//以现在选择的为基础。判断此次的时间是在右还是左。-1左。+1右
			int orientaFlag = 0;
			Object unArg = null;
			/*
			 * 判断原来标识是否已经设置了
			 * 如果已经设置了的话才能设置下一个
			 * */
			if(mIntNowIndex == -1){
				//经历这里说明是没有设置过 那么设置为0
				orientaFlag = 0;
			}else if(mIntNowIndex < now){
				//标识原来不为空 那么设置原来的非选择状态
				unArg = setOldUnSelected();
				//经历这里说明是向右移动了
				orientaFlag = 1;
			}else{
				//标识原来不为空 那么设置原来的非选择状态
				unArg = setOldUnSelected();
				//经历这里说明是向左移动了
				orientaFlag = -1;
			}

			//获取现在选择的标识
			mIntNowIndex = now;
			//设置为选定状态
			mNavigationNew.setSelected(orientaFlag, unArg);
			return true;
		}

	}

	
	@Override
	public int getNowIndex() {
		return mIntNowIndex;
	}
	
	@Override
	public int getPreIndex(View view) {
		// Returns -1 when the tag is not in the list.
		return mListNavigation.indexOf(view.getTag());
	}

	/**
	 * 对程序进行手势的判断处理<br>
	 * 因为单独的一个手势控制是无法实现页面效果的
	 * 而且默认配置比较高 有些设备可能是无法识别操作的
	 * 所以手动处理下吧
	 * @param dir 当dir<0时 往右移动 否则往左柚动
	 */
	@Override
	public boolean onFling(float dir){
		boolean isChag;
		// dir < 0 moves to the next index and dir > 0 to the previous one. dir 0 keeps -1, which
		// is out of range, so nothing changes.
		int newIndex = -1;
		//通过该变mIndexNow 的值来实现页面的切换

		//当flingIndex<0时 往右移动 否则往左柚动
		if(dir < 0){
			//获取左导航
			newIndex = mIntNowIndex + 1;
		}else if(dir > 0){
			//获取右导航
			newIndex = mIntNowIndex - 1;
		}

		//判断标识是否超范围不可用 则判断是否可以继续切换页面
		if(newIndex < 0 || newIndex >= mListNavigation.size()){
			//如果不可以切换则返回
			isChag =  false;
		}else{
			setNewSelectedByIndex(newIndex);
			isChag = true;
		}
		// True only when the target index was inside the list.
		return isChag;
	}

	/**
	 * 
	 * 使用改接口必须实现本类的现有接口
	 * 设置Navigation选择或者非选择状态的
	 * */
	public static interface ItemNavigation{
		/**
		 * Navigation设置非选中状态操作  <br>
		 * 根据定义的设计模式需要在不使用的时候将其原来的数据隐藏
		 * 因为这个会根据当前使用者情况决定显示的。
		 * 
		 * @return arg 返回在此状态下所需要的参数 默认不用。有些布局参数需要在其他激活状态下会利用
		 * */
		public Object setUnSelected();

		/**
		 * 
		 * Navigation设置选择状态操作  <br>
		 * 根据定义的设计模式需要在激活的时候将其原来的数据显示
		 * 因为这个会根据当前使用者情况决定显示的。
		 * @param orientaFlag 整数 ,-1左侧 ,+1右侧 ,0为首次选择
		 * @param arg 类型任意。当需要使用留型转换强转。
		 * 一般是上一次的某种状态会需要 记录下 本次激活中。
		 * 根据当前实现的需求 通过返回值给出来。
		 * */
		public void setSelected(int orientaFlag,Object arg);
	}
}
