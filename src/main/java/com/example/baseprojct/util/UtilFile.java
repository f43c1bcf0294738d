package com.example.baseprojct.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.baseprojct.widget.RoundProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 工具类{@link UtilFile}文件工具类 用于文件的路径处理或者读取
 * */

public class UtilFile {

	/**
	 * 设置异步处理的时候
	 * 最大上传文件大小
	 * */
	private static long UP_LOAD_MAX = 1048576;
	

	/**
	 * 根路径
	 * */
	public static String CACH_BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/androidCach/";
	
	/**
	 * 图片的路径
	 * */
	public static String CACH_IMG_PATH = CACH_BASE_PATH + "img/";
	/**
	 * Both subfolders are built once when the class loads, so a later change to CACH_BASE_PATH
	 * does not move them.
	 */
	public static String CACH_ACC_PATH = CACH_BASE_PATH + "aac/";

	/**
	 * 将输入流保存到文件系统中
	 * @param ins 输入流
	 * @param path 目标文件路径
	 * @throws Exception 流读取未完成就中断的话 【Exception】
	 */
	public static void saveFile(InputStream ins, String path) throws Exception {
		File file = new File(path);
		saveFile(ins, file);
	}

	/**
	 * 将输入流保存到文件中
	 * @param ins文件的输入流
	 * @param file 保存文件【file】
	 * @throws Exception 输入流读取未成功中断时【Exception】
	 */
	public static void saveFile(InputStream ins, File file) throws Exception {
		//创建一个临时文件
		File tempFile = new File(file.getPath() + ".ing");
		//检查目标文件的父级路径是否存在,否则创建
		checkIsExist(tempFile);

		//创建输出流
		FileOutputStream fos = new FileOutputStream(tempFile);

		// Data goes to "<path>.ing" first; the existing target is left alone until the whole
		// stream has been read.
		byte[] buffer = new byte[1024 * 4];
		int size;
		try {
			//读取文件
			while (true) {
				size = ins.read(buffer);
				//判断文件是否读取完毕
				if (size == -1) {
					fos.close();
					ins.close();
					// Reached only when read returns -1. The old target is removed here, and the
					// ".ing" file takes its name.
					if (file.exists()) {
						file.delete();
					}
					//读取完毕 重命名为正式文件
					tempFile.renameTo(file);
					return;
				} else {
					// read may fill only part of the buffer, so only the first size bytes are written.
					fos.write(buffer, 0, size);
				}
			}
		} finally {
			// 读写中断时也关闭两个流
			fos.close();
			ins.close();
		}
	}

	
	/**
	 * 将输入流保存到文件中,
	 * @param ins文件的输入流
	 * @param file 保存文件【file】
	 * @throws Exception 输入流读取未成功中断时【Exception】
	 */
	public static void saveFile(InputStream ins, File file,RoundProgress mProgress) throws Exception {
		//检查目标文件的父级路径是否存在,否则创建
		checkIsExist(file);

		//创建输出流
		FileOutputStream fos = new FileOutputStream(file);
		// This overload writes straight into the target file. If reading stops early, a partial
		// file is left at that path.
		byte[] buffer = new byte[1024 * 4];
		int size;
		int total = 0;
		try {
			//读取文件
			while (true) {
				size = ins.read(buffer);
				//判断文件是否读取完毕
				if (size == -1) {
					fos.close();
					ins.close();
					return;
				} else {
					fos.write(buffer, 0, size);
				}
				//设置进度
				total += size;
				// mProgress gets the running byte total, not a percentage. For example, three full
				// reads give 12288.
				mProgress.setNowProgress(total);
			}
		} finally {
			// 读写中断时也关闭两个流
			fos.close();
			ins.close();
		}

	}
	
	/**
	 * 保存位图,并且将保存好的位图返回,以便以后操作
	 * @param bitmap 需要保存到文件系统的位图对象
	 * @return File 保存的文件,文件名为long的数据格式 默认格式为jpg
	 * */
	public static File saveFile(Bitmap bitmap) throws Exception{
		//创建文件对象
		File file = new File(String.format("%s%s.jpg", UtilFile.CACH_IMG_PATH, System.currentTimeMillis()));
		//检查文件的父级目录
		checkIsExist(file);
		//创建输出流
		FileOutputStream fos = new FileOutputStream(file);
		try {
			//忽略编码格式保存到文件
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} finally {
			fos.close();
		}
		// The new file is "<current millis>.jpg" under CACH_IMG_PATH. It is JPEG at quality 100
		// whatever the source format was.
		return file;
	}
	
	

	/**
	 * 将字节写入文件系统当中
	 * @param bytes 需要保存的字节对象
	 * @param savePath 需要保存的路径
	 * @throws 创建文件&文件夹失败时【Exception】
	 */
	public static void saveFile(byte[] bytes , String savePath) throws Exception{
		File file = new File(savePath);
		saveFile(bytes, file);
	}

	/**
	 * 将字节写入文件系统当中
	 * @param bytes 需要保存的字节对象
	 * @param file 保存为哪个文件
	 * @throws 创建文件&文件夹失败时【Exception】
	 */
	public static void saveFile(byte[] bytes , File file) throws Exception{
		//创建文件的父级
		checkIsExist(file);
		//创建输出流
		FileOutputStream fos = new FileOutputStream(file);
		// Any existing content of file is overwritten; checkIsExist has already created the parent
		// folders.
		fos.write(bytes);
		fos.close();
	}

	/**
	 * 通过Uri 获取对应对本地的文件
	 * @param uri 文件的Uri
	 * @return File 对应的文件
	 * */
	public static File getFile(Uri uri,ContentResolver mResolver) throws Exception{

		//从Uri中获取文件路径
		String[] projection = new String[]{"_data"};
		Cursor mCursor = mResolver.query(uri, projection, null, null, null);
		mCursor.moveToFirst();
		// Only the "_data" column of the first row is used as the path.
		String path =  mCursor.getString(0);
		mCursor.close();

		return new File(path);
	}


	/**
	 * 获取对应对本地的文件
	 * 大于会进行压缩
	 * @param file 文件
	 * @return File 对应的文件
	 * */
	public static File getFile(File file)throws Exception{

		//如果文件大于允许上传的最大文件
		if(file.length() > UtilFile.UP_LOAD_MAX){
			//获取压缩比
			int scale = (int) (file.length() / UtilFile.UP_LOAD_MAX) + 1;
			//读取原图
			Bitmap bitmap = UtilImage.compressImg(new FileInputStream(file), scale );
			//保存为文件
			file = UtilFile.saveFile(bitmap);
		}
		// Files up to UP_LOAD_MAX are returned unchanged. A larger file is decoded with
		// inSampleSize = length / UP_LOAD_MAX + 1 (2.5 MB against 1 MB gives 3) and saved as a new
		// JPEG.
		return file;
	}
	
	/**
	 * 获取对应对本地的文件
	 * 大于会进行压缩
	 * @param file 文件
	 * @param max 允许的最大大小
	 * @return File 对应的文件
	 * */
	public static File commpressFile(File file,long max)throws Exception{

		//如果文件大于允许上传的最大文件
		if(file.length() > max){
			//获取压缩比
			int scale = (int) (file.length() / max) + 1;
			//读取原图
			Bitmap bitmap = UtilImage.compressImg(new FileInputStream(file), scale );
			//保存为文件
			file = UtilFile.saveFile(bitmap);
		}
		// Same as getFile(File) but with max as the limit. A max of 0 throws ArithmeticException
		// for any non-empty file.
		return file;
	}
	
	/**设置压缩的最大上传大小*/
	public static void setMaxUpLoad(long size){
		// This limit is static and shared, so it applies to every later getFile(File) call in the
		// process.
		UtilFile.UP_LOAD_MAX = size;
	}

	/**
	 * 检查文件的父级是否存在,不存在就创建
	 * @param file 
	 * */
	public static boolean checkIsExist(File file){
		// file must include a folder part, since the parent is dereferenced. Returns false only
		// when mkdirs fails.
		File parentFile = file.getParentFile();
		//判断父级文件夹是否存在
		if(!parentFile.exists()){
			//不存在的话则创建父级文件夹
			return parentFile.mkdirs();
		}
		return true;
	}

	/**
	 * 获取路径对应的文件名
	 * @param path
	 * @return
	 */
	public static String getFileName(String path) {
		File file = new File(path);
		// Last path segment, e.g. "/a/b/c.jpg" gives "c.jpg".
		return file.getName();
	}
	
	/**
	 * 加载一个webI网页处理
	 * */
	public static WebView getWebView(Activity mActivity, int viewId) {

		// 加载WebView
		WebView mWebViewContent = (WebView) mActivity.findViewById(
				viewId);
		
		// viewId must name a WebView in mActivity's layout, or the cast fails.
		WebSettings webSettings = mWebViewContent.getSettings();
		// 初始化显示对比率
		mWebViewContent.setInitialScale(20);

		// 支持js
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// With overview mode below, the page first shows zoomed out to the screen width.
		webSettings.setUseWideViewPort(true);// 自适应屏幕
		// 优先使用单列显示
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 设置整体自动缩放转换
		webSettings.setLoadWithOverviewMode(true);

		return mWebViewContent;
	}

	/**
	 * 
	 *web通过 路径加载图片
	 * @param web 需要的容器
	 * @param file 需要加载的图片文件
	 */
	public static void webViewLoadImg(WebView web,File file) {
		// This URL serves both as the img src and as the base URL of the page.
		String gifFilePath = "file://" + file.getPath();

		// 获得gif文件地址之后
		String data = "<HTML><Div align=\"center\"  margin=\"0px\">" + "<IMG "
				+ "src=\"" + gifFilePath + "\"" +" " + "margin=\"0px\"" + "/></Div>";
		web.loadDataWithBaseURL(gifFilePath, data, "text/html", "utf-8", null);
		
	}

}
