/*
 * Shows images in ImageViews by first checking an in-memory bitmap cache and otherwise queuing the
 * request for one background worker thread. The worker downloads the image into a file under
 * CACH_IMG_PATH only if that file is missing. It then decodes the file scaled to the view's size,
 * caches the result when asked, and posts it to a Handler that sets it on the view. When the queue
 * is empty the worker pauses, and each new request wakes it through threadManagerStart.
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
 * @Description: 产生缓存的图片加载类
 */
public class UtilCachImage implements Runnable{

	/**
	 * This is a single shared instance, so the server URL passed to the first newInstance call
	 * fixes the base for all later calls.
	 */
	private static UtilCachImage UTILE_IMAGE_CACH;
	private UtilCachImage(String serviceUrl){
		// The appended %s lets String.format add the relative URL, so a base of base/ and a
		// loadUrl of x.jpg give base/x.jpg.
		mStrServiceUrl = serviceUrl + "%s";
		mListWaitDownLoad = new LinkedList<DownLoadImageViewModel>();
	}
	
	private UtilCach<Bitmap> mCachBitmap = new UtilCach<Bitmap>();
	
	private LinkedList<DownLoadImageViewModel> mListWaitDownLoad;
	private boolean mBlnThreadIsBegin = false;
	private boolean mBlnThreadIsPause = false;
	
	private String mStrServiceUrl;
	
	private final int DOWNLOAD_SUCCESS = 0;
	private final int DOWNLOAD_FAIL = 1;
	
	public static UtilCachImage newInstance(String serverUrl){
		if(UTILE_IMAGE_CACH == null){
			UTILE_IMAGE_CACH = new UtilCachImage(serverUrl);
		}
		return UTILE_IMAGE_CACH;
	}
	
	public static UtilCachImage newInstance(){
		return newInstance(UtilSystem.getString(AbstractActivity.getActivity(), "img_url"));
	}
	
	public void loadImagView(String url,ImageView imgvw){
		loadImagView(url, imgvw, new ImageViewParameter());
	}
	
	public void loadImagViewNoCach(String url,ImageView imgvw){
		loadImagView(url, imgvw, new ImageViewParameter(false));
	}
	
	
	
	public void loadImagView(String url,ImageView imgvw,ImageViewParameter imgvwParater){
		// When either dimension is zero, this writes the view's measured size into the caller's
		// parameter object.
		if(imgvwParater.mIntHeigth == 0 || imgvwParater.mIntWidth == 0){
			if(imgvw.getMeasuredWidth() == 0){
				UtilImage.measureView2(imgvw);
			}
			imgvwParater.mIntWidth = imgvw.getMeasuredWidth();
			imgvwParater.mIntHeigth = imgvw.getMeasuredHeight();
		}
		
		DownLoadImageViewModel mDownLoadNow = new DownLoadImageViewModel(url, imgvw,imgvwParater);
		if(url != null && url.length() >= 0){
			if(imgvwParater.mBlnIsCach){
				Bitmap cach = null;
				
				// A nonzero mIntCachSelf is put in front of the URL to form the cache key, so 5
				// with a.jpg gives "5a.jpg", which keeps differently shaped copies of one URL
				// apart.
				int cachKey = imgvwParater.mIntCachSelf;
				if(cachKey != 0){
					cach = mCachBitmap.getCach(cachKey + url);
				}else{
					cach = mCachBitmap.getCach(url);
				}
				if(cach != null){
					mDownLoadNow.showBitMap = cach;
					// A cache hit is shown at once on the calling thread and never enters the
					// queue.
					mDownLoadNow.showImge();
					return;
				}
			}
			// The queue is shared with the worker thread, so both sides lock on the list itself.
			synchronized(mListWaitDownLoad){
				mListWaitDownLoad.addLast(mDownLoadNow);
			}
			// This either starts the worker or wakes it from its pause.
			threadManagerStart(true);
		}
	}
	
	
	/**
	 * This runs on the worker thread and checks the cache again, because an earlier queued request
	 * for the same key may have filled it.
	 */
	private void downLoadImageView(DownLoadImageViewModel mDownLoadNow) throws Exception{
		Message mess = mHandler.obtainMessage();
		mess.what = this.DOWNLOAD_SUCCESS;
		boolean isCach = mDownLoadNow.viewParameter.mBlnIsCach;
		int cachKey = mDownLoadNow.viewParameter.mIntCachSelf;
		if(isCach){
			//缓存功能打开
			Bitmap cach = null;
			if(cachKey != 0){
				cach = mCachBitmap.getCach(cachKey + mDownLoadNow.loadUrl);
			}else{
				cach = mCachBitmap.getCach(mDownLoadNow.loadUrl);
			}
			if(cach != null){
				mDownLoadNow.showBitMap = cach;
				mess.obj = mDownLoadNow;
				mHandler.sendMessage(mess);
				return;
			}
		}
		// An existing file is reused without downloading it again.
		File sdCache = new File (UtilFile.CACH_IMG_PATH + UtilFile.getFileName(mDownLoadNow.loadUrl));
		if (!sdCache.exists ())
		{
			//资源不存在，需要下载
			URL url = new URL(String.format(mStrServiceUrl, mDownLoadNow.loadUrl));
			UtilFile.saveFile(url.openStream(), sdCache);
		}
		//需要压缩图片
		Bitmap bitmap;
		if (mDownLoadNow.viewParameter.mBlnIsCicle || mDownLoadNow.viewParameter.mIntRound > 0) {
			//设置圆角或者剪切成圆
			bitmap = UtilImage.CompressionImageByParamater(sdCache, mDownLoadNow.viewParameter.mIntWidth,
					mDownLoadNow.viewParameter.mIntHeigth, mDownLoadNow.viewParameter);
		} else {
			bitmap = UtilImage.CompressionImage(sdCache, mDownLoadNow.viewParameter.mIntWidth,
					mDownLoadNow.viewParameter.mIntHeigth);
		}
		// A null bitmap is not cached, and showImge ignores it, so the view keeps its old image.
		if(isCach && bitmap != null){
			if(mDownLoadNow.viewParameter.isCachSelf()){
				mCachBitmap.putCach(cachKey + mDownLoadNow.loadUrl, bitmap);
			}else{
				mCachBitmap.putCach(mDownLoadNow.loadUrl, bitmap);
			}
		}
		mDownLoadNow.showBitMap = bitmap;
		mess.obj = mDownLoadNow;
		mHandler.sendMessage(mess);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		      @Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					DownLoadImageViewModel message = (DownLoadImageViewModel) msg.obj;
					switch(msg.what){
					  case DOWNLOAD_SUCCESS:
						  message.showImge();
						  break;
						  default:
							  break;
					}
				}
	};
	
	

	/**
	 * @Description: 控制线程启动或者暂停，传入暂停标志
	 */
	private Thread mThreadDownLoad;
	/**
	 * Clearing the flag and calling notify while holding this lock wakes the worker that is
	 * waiting at the bottom of run.
	 */
	private void threadManagerPause(boolean blnIsPause){
		this.mBlnThreadIsPause = blnIsPause;
		if(!this.mBlnThreadIsPause){
			synchronized(this){
				notify();
			}
		}
	}
	
	
	private void threadManagerStart(boolean blnIsLoad){
		if(blnIsLoad && !mBlnThreadIsBegin){
			//加载线程未被开启
			this.mBlnThreadIsBegin = true;
			this.mThreadDownLoad = new Thread(this);
			this.mThreadDownLoad.start();
		}else if(blnIsLoad && mBlnThreadIsBegin && mBlnThreadIsPause){
			//线程已经启动了，并且是暂停状态
			this.threadManagerPause(false);
		}else{
			//线程启动了，并且不是暂停状态，只需要告知线程停止或未启动，不需要主动唤醒
			this.mBlnThreadIsBegin = blnIsLoad;
		}
	}
	
	
	@Override
	public void run() {
		DownLoadImageViewModel mDown;
		while(mBlnThreadIsBegin){
			mDown = null;
			synchronized(this.mListWaitDownLoad){
				if(mListWaitDownLoad.size() == 0){
					// An empty queue sets the pause flag, so the worker blocks below until a new
					// request clears it.
					mBlnThreadIsPause = true;
				}else{
					mDown = mListWaitDownLoad.removeFirst();
				}
			}
			if(mDown != null){
				// Any download or decode failure silently ends that request, and the loop goes on.
				try{
					 downLoadImageView(mDown);
				}catch(Exception e){
					
				}
			}
			//暂停
			synchronized(this){
				// The loop checks the flag again after each wake-up, so a wake-up while the flag
				// is still set keeps the worker waiting.
				while(mBlnThreadIsPause){
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	/**
	 * @Description: 关于一个加载图片的类，用来传递加载图片的信息
	 */
	class DownLoadImageViewModel{
		 String loadUrl;
		 ImageView showImg;
		 Bitmap showBitMap;
		 //加载图片的属性
		 ImageViewParameter viewParameter;
		 public DownLoadImageViewModel(String loadUrl,ImageView showImg,ImageViewParameter imgParater){
			 this.loadUrl = loadUrl;
			 this.showImg = showImg;
			 this.viewParameter = imgParater;
		 }
		 
		 public void showImge(){
			 if(this.showBitMap != null){
				 //图片二次校验
				 if (showBitMap.getWidth() != viewParameter.mIntWidth
							|| showBitMap.getHeight() != viewParameter.mIntHeigth) {
						this.showBitMap = UtilImage.createBitmap(showBitMap,
								viewParameter.mIntWidth, viewParameter.mIntHeigth);
					}
				 showImg.setImageBitmap(showBitMap);
			 }
		 }	 
	}
}
