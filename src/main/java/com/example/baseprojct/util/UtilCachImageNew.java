/*
 * Loads images into ImageView widgets in the background. One shared instance holds an in-memory
 * bitmap cache and a queue of pending requests. loadImagView either shows a cached bitmap at once,
 * or queues a DownLoadImageViewModel and starts or wakes a single worker thread. The worker (run)
 * drains the queue through downLoadImageView, which reuses an image file under
 * UtilFile.CACH_IMG_PATH or downloads it, scales it, caches it and posts it to mHandler to be
 * shown. Queue changes, and the running flag set by both sides, happen under the lock on
 * mListWaitDownLoad.
 */
package com.example.baseprojct.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.model.ImageViewParameter;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;

/**
 * 异步加载图片
 * 
 * 
 */
public class UtilCachImageNew implements Runnable {

	/**
	 * 图片下载路径
	 */
	private String mStrServiceUrl;

	/**
	 * 图片缓存
	 */
	private UtilCach<Bitmap> mCachBitmap = new UtilCach<Bitmap>();

	/**
	 * 下载线程
	 */
	private Thread mThreadDownLoad;

	/**
	 * 下载成功
	 */
	private final int DOWNLOAD_SUCCESS = 0;
	/**
	 * 下载失败
	 */
	private final int DOWNLOAD_FAIL = 1;

	/**
	 * 等待下载的链表
	 */
	private LinkedList<DownLoadImageViewModel> mListWaitDownLoad;

	/**
	 * 当前图片缓存类
	 */
	private static UtilCachImageNew UTILE_IMAGE_CACH;

	private UtilCachImageNew(String serviceUrl) {
		// The trailing "%s" lets String.format in downLoadImageView put the image path after the
		// server base, e.g. base "S" and path "a.png" give "Sa.png".
		mStrServiceUrl = serviceUrl + "%s";
		mListWaitDownLoad = new LinkedList<DownLoadImageViewModel>();
	}

	/**
	 * 根据图片服务器路径新建缓存
	 * 
	 * @param serverUrl
	 * @return
	 */
	public static UtilCachImageNew newInstance(String serverUrl) {
		// Only the first call's serverUrl is kept; later calls return that same instance whatever
		// URL they pass.
		if (UTILE_IMAGE_CACH == null) {
			UTILE_IMAGE_CACH = new UtilCachImageNew(serverUrl);
		}
		return UTILE_IMAGE_CACH;
	}

	/**
	 * 根据配置新建相册缓存
	 * 
	 * @return
	 */
	public static UtilCachImageNew newInstance() {
		// The base URL comes from the string named img_url, read through UtilSystem.getString with
		// the current activity.
		return newInstance(UtilSystem.getString(
				AbstractActivity.getActivity(), "img_url"));
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is bound to the looper of the thread that built this instance, so
			// showImge touches the view there rather than on the download thread; only
			// DOWNLOAD_SUCCESS messages show an image.
			DownLoadImageViewModel message = (DownLoadImageViewModel) msg.obj;
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				message.showImge();
				break;
			}
		}
	};

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片路径
	 * @param imageView
	 *            显示图片控件
	 */
	public void loadImagView(String url, ImageView imageView) {
		loadImagView(url, imageView, new ImageViewParameter());
	}

	/**
	 * 加载图片, 但是不缓存文件
	 * 
	 * @param url
	 * @param imageView
	 */
	public void loadImagViewNoCach(String url, ImageView imageView) {
		loadImagView(url, imageView, new ImageViewParameter(false));
	}

	/**
	 * 加载图片, 传入图片控件参数
	 * 
	 * @param url
	 * @param imageView
	 * @param imageViewParameter
	 */
	public void loadImagView(String url, ImageView imageView,
			ImageViewParameter imageViewParameter) {
		// 控件宽度
		if (imageViewParameter.mIntHeigth == 0
				|| imageViewParameter.mIntWidth == 0) {
			// A zero width or height makes both be replaced by the view's measured size, even when
			// one of them was given; the view is measured first only when it has no measured width
			// yet.
			if (imageView.getMeasuredWidth() == 0) {
				UtilImage.measureView2(imageView);
			}
			imageViewParameter.mIntWidth = imageView.getMeasuredWidth();
			imageViewParameter.mIntHeigth = imageView.getMeasuredHeight();
		}
		DownLoadImageViewModel imageViewModel = new DownLoadImageViewModel(url,
				imageView, imageViewParameter);
		// A null or empty url returns before any cache lookup or queueing, so the view keeps
		// whatever it already showed.
		if (url == null || url.length() == 0) {
			return;
		}
		if (imageViewParameter.mBlnIsCach) {
			// 如果取出的缓存图片不为空
			Bitmap cachBitmap = null;

			// A non-zero mIntCachSelf prefixes the cache key, e.g. 2 and "a.png" give "2a.png", so
			// one url can be cached at several settings.
			int cachSelf = imageViewParameter.mIntCachSelf;
			if (cachSelf != 0)
				cachBitmap = mCachBitmap.getCach(cachSelf + url);
			else
				cachBitmap = mCachBitmap.getCach(url);
			if (cachBitmap != null) {
				// 显示图片并且返回
				imageViewModel.showBitMap = cachBitmap;
				imageViewModel.showImge();
				return;
			}
		}
		// Adding the item and reading the flag under the same lock the worker uses for its final
		// empty check means the item is either seen by the running worker or a new thread is
		// started.
		synchronized (mListWaitDownLoad) {
			if (mBlnThreadIsBegin) {
				// 线程还存活,则将数据添加到队列中
				mListWaitDownLoad.addLast(imageViewModel);
				// A worker sleeping in its 500 ms idle wait is interrupted so it picks up the new
				// item without waiting out the sleep.
				if (mThreadDownLoad.getState() == Thread.State.TIMED_WAITING)
					mThreadDownLoad.interrupt();
				// 线程挂掉了,则重新启动线程
			} else {
				mThreadDownLoad = new Thread(this);
				mListWaitDownLoad.addLast(imageViewModel);
				mBlnThreadIsBegin = true;
				mThreadDownLoad.start();

			}
		}
	}

	/**
	 * 下载图片控件
	 * 
	 * @param mDownLoadNow
	 *            当前需要下载的信息
	 * @throws Exception
	 *             抛出异常则表示下载失败
	 */
	private void downLoadImageView(DownLoadImageViewModel mDownLoadNow)
			throws Exception {

		// One message is prepared up front and sent either on a cache hit or after decoding.
		Message obtainMessage = mHandler.obtainMessage();

		obtainMessage.what = DOWNLOAD_SUCCESS;
		Bitmap mCachBitmapNow = null;
		boolean isCach = mDownLoadNow.viewParameter.mBlnIsCach;
		int cachSelf = mDownLoadNow.viewParameter.mIntCachSelf;
		// The cache is checked again because an earlier queued request for the same key may have
		// filled it meanwhile.
		if (isCach) {
			// 如果取出的缓存图片不为空
			if (cachSelf != 0)
				mCachBitmapNow = mCachBitmap.getCach(cachSelf
						+ mDownLoadNow.loadUrl);
			else
				mCachBitmapNow = mCachBitmap.getCach(mDownLoadNow.loadUrl);
			if (mCachBitmapNow != null) {
				// 显示图片并且返回
				mDownLoadNow.showBitMap = mCachBitmapNow;
				obtainMessage.obj = mDownLoadNow;
				mHandler.sendMessage(obtainMessage);
				return;
			}
		}
		File file = new File(UtilFile.CACH_IMG_PATH
				+ UtilFile.getFileName(mDownLoadNow.loadUrl));
		// The file is downloaded only when it is not yet on disk, so the saved copy is reused even
		// for requests that skip the memory cache; a network error propagates to run, which drops
		// this request.
		if (!file.exists()) {
			URL url = new URL(String.format(mStrServiceUrl, mDownLoadNow.loadUrl));
			UtilFile.saveFile(url.openStream(), file);
		}
		// Round or circular images go through the parameter-aware compression; the rest are only
		// scaled to the target width and height.
		if (mDownLoadNow.viewParameter.mBlnIsCicle
				|| mDownLoadNow.viewParameter.mIntRound > 0)
			mCachBitmapNow = UtilImage.CompressionImageByParamater(file,
					mDownLoadNow.viewParameter.mIntWidth,
					mDownLoadNow.viewParameter.mIntHeigth,
					mDownLoadNow.viewParameter);
		else
			mCachBitmapNow = UtilImage.CompressionImage(file,
					mDownLoadNow.viewParameter.mIntWidth,
					mDownLoadNow.viewParameter.mIntHeigth);
		// A null bitmap is not cached but is still posted, and showImge then clears the view.
		if (isCach && mCachBitmapNow != null) {
			if (mDownLoadNow.viewParameter.isCachSelf())
				mCachBitmap.putCach(cachSelf + mDownLoadNow.loadUrl,
						mCachBitmapNow);
			else
				mCachBitmap.putCach(mDownLoadNow.loadUrl, mCachBitmapNow);
		}
		mDownLoadNow.showBitMap = mCachBitmapNow;
		obtainMessage.obj = mDownLoadNow;
		mHandler.sendMessage(obtainMessage);
	}

	/**
	 * 是否继续执行线程
	 */
	private boolean mBlnThreadIsBegin = false;

	@Override
	public void run() {
		// Keeps taking queued requests until the idle check below finds the queue empty.
		while (mBlnThreadIsBegin) {
			DownLoadImageViewModel mDownLoadNow = null;
			synchronized (mListWaitDownLoad) {
				// 获取队列第一个
				if (mListWaitDownLoad.size() > 0) {
					mDownLoadNow = mListWaitDownLoad.removeFirst();
				}
			}
			if (mDownLoadNow != null) {
				try {
					downLoadImageView(mDownLoadNow);
				} catch (Exception e) {

				}
				// Goes straight to the next request without sleeping, so queued items are handled
				// back to back.
				continue;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 校验一次
			synchronized (mListWaitDownLoad) {
				if (mListWaitDownLoad.size() == 0) {
					mBlnThreadIsBegin = false;
					break;
				}
			}

		}
	}

	/**
	 * 下载图片信息
	 * 
	 * 
	 */
	class DownLoadImageViewModel {

		/**
		 * 下载路径
		 */
		String loadUrl;

		/**
		 * 显示图片控件
		 */
		ImageView showImg;

		/**
		 * 需要显示的图片
		 */
		Bitmap showBitMap;

		/**
		 * 下载图片
		 * 
		 * @param loadUrl
		 *            下载路径
		 * @param showImg
		 *            显示图片控件
		 * @param imageViewParameter
		 *            图片的控件参数
		 */
		public DownLoadImageViewModel(String loadUrl, ImageView showImg,
				ImageViewParameter imageViewParameter) {
			super();
			this.loadUrl = loadUrl;
			this.showImg = showImg;
			this.viewParameter = imageViewParameter;
		}

		/**
		 * 显示图片
		 * 
		 */
		public void showImge() {
			// A bitmap whose size differs from the target is rescaled first, e.g. 200x150 for a
			// 100x100 target is recreated at 100x100.
			if (showBitMap != null) {
				if (showBitMap.getWidth() != viewParameter.mIntWidth
						|| showBitMap.getHeight() != viewParameter.mIntHeigth)
					showBitMap = UtilImage.createBitmap(showBitMap,
							viewParameter.mIntWidth, viewParameter.mIntHeigth);
				showImg.setImageBitmap(showBitMap);
			} else
				showImg.setImageBitmap(null);
		}

		/**
		 * 图片的控件参数
		 */
		ImageViewParameter viewParameter;
	}

}
