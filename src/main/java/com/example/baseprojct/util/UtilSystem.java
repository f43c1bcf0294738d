package com.example.baseprojct.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * 系统信息管理类：防止双击退出，及屏幕的宽度等。
 */
public class UtilSystem{
	/**
	 * 响应裁剪图片
	 */
	public static final int TYPE_CUT_IMG = 3;

	/**
	 * 双击退出--上次的点击时间
	 */
	private static long EXIT_LAST_CLICK_TIME;
	/**
	 * 双击退出--时间的间隔
	 */
	private static int EXIT_DEFUALT_DIVIDE_TIME = 2000;
	
	/**
	 * 双击退出需要判断时间间隔
	 * @return 双击了退出，则为true
	 */
	public static boolean doubleExit() {

		long nowClickTime = System.currentTimeMillis();
		boolean isDoubleClick;
		// A second call inside the interval returns true and leaves the stored time alone. With
		// 2000 ms, calls at 0 ms and 1500 ms give false then true. A call at 2500 ms instead opens
		// a new window.
		if (nowClickTime - EXIT_LAST_CLICK_TIME < EXIT_DEFUALT_DIVIDE_TIME) {
			isDoubleClick = true;
		} else {
			EXIT_LAST_CLICK_TIME = nowClickTime;
			isDoubleClick = false;
		}
		return isDoubleClick;
	}

	/**
	 * 改变双击退出里面的时间范围
	 * @param newDivideTime 新的时间范围
	 */
	public static void changeDoubleExitDivideTime(int newDivideTime) {
		// State is static, so the new interval applies to every caller from the next doubleExit
		// call on.
		EXIT_DEFUALT_DIVIDE_TIME = newDivideTime;
	}

	/**
	 * 直接拨打电话号码
	 * @param activity 拨打电话的activity
	 * @param phone 要拨打的电话号码
	 */
	public static void telPhone(Activity activity, String phone) {

		// ACTION_CALL dials without confirmation and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}
	/**
	 * 获取MD5的字符串
	 * @param oldStr 原字符串
	 * @return 十六进制的MD5字符串，失败时为null
	 */
	public static String MD5(String oldStr) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so hashes of non-ASCII text depend on
			// it.
			md.update(oldStr.getBytes());
			byte[] digest = md.digest();
			int length = digest.length;
			StringBuffer stringBuffer = new StringBuffer(length);
			for (int i = 0; i < length; i++) {
				int temp = digest[i];
				// Java bytes are signed. Adding 256 maps -1 to 255 ("ff").
				if (temp < 0) {
					temp += 256;
				}
				// Pads values below 16 so every byte gives two hex digits, for example 10 gives
				// "0a". The result is always 32 characters.
				if (temp < 16) {
					stringBuffer.append(0);
				}
				stringBuffer.append(Integer.toHexString(temp));
			}
			return stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	/**
	 * 根据ID映射出对应字符串，避免异常时string为空
	 * @param context 上下文
	 * @param key 要映射的KEY
	 * @return 对应KEY的字符串
	 */
	public static String getString(Context context, String key) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when no string of that name exists, and getString then throws
		// Resources.NotFoundException.
		int identifier = resources.getIdentifier(key, "string", context.getPackageName());
		return resources.getString(identifier);
	}

	/**
	 * Double转换成String 默认为两位浮点数格式
	 * @param d
	 *            传入Double
	 * @return Double转换成String
	 */
	public static String formatDouble(double d) {
		// 3.14159 gives "3.14" and 2 gives "2.00". DecimalFormat rounds half-even by default.
		return formatDouble(d, "0.00");
	}

	/**
	 * Double转换成String
	 * @param d
	 *            传入Double
	 * @param format
	 *            传入格式
	 * @return Double转换成String
	 */
	public static String formatDouble(double d, String format) {
		DecimalFormat df = new DecimalFormat(format);
		return df.format(d);
	}
	/**
	 * 获取手机屏幕大小，用于检测机型的大小
	 * 
	 * @param activiy 当前的activity
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getSize(Activity activiy) {
		DisplayMetrics dm = new DisplayMetrics();
		activiy.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	public static void SoftInputManager(Activity context,boolean state){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Shows the keyboard for the focused view when state is true and hides it when false; a
		 // keyboard already in that state stays so.
		 if(state)
			 imm.showSoftInput(context.getCurrentFocus(),InputMethodManager.SHOW_IMPLICIT);
		 else
			 imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	 /** 
     * 通过启动系统活动实现裁剪功能    
     * @param activity 发起裁剪的activity
     * @param uri 要裁剪的图片
     */  
    public static void cutImg(Activity activity, Uri uri) {    
        // Needs an installed activity that handles this action. The result reaches
        // onActivityResult with request code TYPE_CUT_IMG, and "return-data" asks for the 250x250
        // bitmap in the extras.
        Intent intent = new Intent("com.android.camera.action.CROP");    
        intent.setDataAndType(uri, "image/*");    
        intent.putExtra("crop", "true");    
        intent.putExtra("aspectX", 1);// 裁剪框比例    
        intent.putExtra("aspectY", 1);    
        intent.putExtra("outputX", 250);// 输出图片大小    
        intent.putExtra("outputY", 250);    
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(Intent.createChooser(intent, "裁剪"), TYPE_CUT_IMG);      
    }
	/**
	 * Builds "model,brand,sdk,release,versionCode". The version code is left off if the package
	 * lookup fails.
	 */
	public static String getMessage(Activity activity) {
		StringBuffer message = new StringBuffer();
		String model = Build.MODEL;
		String brand = Build.BRAND;
		int sdkVersion = Build.VERSION.SDK_INT;
		String androidVersion = Build.VERSION.RELEASE;
		message.append(model);
		message.append(',');
		message.append(brand);
		message.append(',');
		message.append(sdkVersion);
		message.append(',');
		message.append(androidVersion);
		PackageManager manager = activity.getPackageManager();
		try {
			String packageName = activity.getPackageName();
			PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
			int versionCode = packageInfo.versionCode;
			message.append(",");
			message.append(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return message.toString();
	}
	/**
	 * Only builds the notification. The caller must still post it. The ticker reads
	 * "title:contentText".
	 */
	public static NotificationCompat.Builder showNotification(Context context,String title,String contentText,int smallIcon){
    	NotificationCompat.Builder mBuilder = 
    			new NotificationCompat.Builder(context);
    	mBuilder.setContentTitle(title).setContentText(contentText)  
    	.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
    	.setSmallIcon(smallIcon).setWhen(System.currentTimeMillis())
    	.setTicker(String.format("%s:%s", title,contentText));
    	return mBuilder;
	}
}
