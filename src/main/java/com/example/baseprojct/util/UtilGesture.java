package com.example.baseprojct.util;

import android.view.MotionEvent;

/**
 * 工具类{@link UtilGesture} 手势动画工具 <br>
 * 有兴趣的朋友会注意到 这里监听是非常单一可以识别一般的滑动操作 <br>
 * 如果需要更多的复杂的手势操作 可以更改这个类
 * */

public class UtilGesture {

	/**
	 * 设置甩动的差值大小
	 * 差值越大 越不灵敏
	 * */
	public static int MIN_FLING_DIVIDE = 190;
	/**
	 * Copied from MIN_FLING_DIVIDE when the instance is built, so later changes to the static only
	 * affect new instances.
	 */
	public int MIN_FLING_X = MIN_FLING_DIVIDE;
	private float mFloatX;
	private float mFloatY;
	private boolean mBlnIsUse;

	private OnFlingListener mOnfling;

	/**
	 * 监听手势动作的移动
	 */
	public interface OnFlingListener{

		/**当拥有甩动的时候的接口
		 * @param dir 移动的方向 当dir<0时 往右移动 否则往左柚动
		 * */
		public boolean onFling(float dir);

	}

	/**
	 * 构造方法
	 * @param listener 手势动作监听者
	 */
	public UtilGesture(OnFlingListener listener) {
		this.mOnfling = listener;
	}

	/**
	 * 当触摸事件发生时候需要通知的函数
	 *
	 * @param ev 触摸事件
	 * @param isUse 为true时只刷新起点 不响应甩动
	 */
	public boolean onFling(MotionEvent ev,boolean isUse) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:{

				mFloatX = ev.getX();
				mFloatY = ev.getY();
				// A new touch re-arms the detector, so at most one fling fires per gesture.
				mBlnIsUse = false;

				break;
			}

			case MotionEvent.ACTION_MOVE:{
				UtilLog.log(UtilGesture.class, "isUser:" + isUse);

				//如果已经使用过来 则不响应
				if(mBlnIsUse){
					return true;
				}

				//如果不允许则刷新下
				if(isUse){
					mFloatX = ev.getX();
					mFloatY = ev.getY();
				}else{
					float y = ev.getY() - mFloatY;
					float x = ev.getX() - mFloatX;
					float absX = Math.abs(x);

					// The move must be mostly horizontal and longer than MIN_FLING_X. For example,
					// x=-200, y=50 fires with dir -200.
					if(Math.abs(y) < absX && absX > MIN_FLING_X){
						mBlnIsUse = true;
						return mOnfling.onFling(x);
					}
				}

				break;
			}
		}
		return false;
	}
	
}
