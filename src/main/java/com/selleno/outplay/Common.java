/*
 * Holds app-wide static state and helpers: an image loader, a string-keyed in-memory map used to
 * pass values between screens, the logged-in user, and the login credentials and step URLs. init
 * must run before any image or map call, because it creates the image cache and the map those
 * calls use. userLogin performs a two-step seeded login that shares a cookie between its requests.
 * bindPush registers a push channel and records success in preferences, and getTime turns a
 * timestamp into a relative label.
 */
package com.selleno.outplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilCachImageNew;
import com.example.baseprojct.util.UtilDate;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.util.UtilSystem;
import com.google.gson.JsonElement;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.util.UtilThread;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 应用程序环境初始化
 */
public class Common {
	public static int ROUND_SIZE = 15;
	/**
	 * 登录第一步地址
	 */
	public static String first;
	/**
	 * 登录第二步地址
	 */
	public static String second;
	/**
	 * 用户名
	 */
	public static String userName;
	/**
	 * 密码
	 */
	public static String userPass;
	/**
	 * 表示请求成功
	 */
	public static final int HTTP_SUCCESS = 1;
	public static final int HTTP_FAIL = 2;
	/**
	 * Time thresholds in milliseconds: 259200000 is three days (3 × 86400000), 172800000 is two
	 * days, and the hour is derived as 60 × 60000.
	 */
	private static final long DIVIDE_TIME_THREE_DAY = 259200000L;
	private static final long DIVIDE_TIME_LAST_DAY = 172800000L;
	private static final long DIVIDE_TIME_DAY = 86400000L;
	private static final long DIVIDE_TIME_MINUTE = 60000L;
	private static final long DIVIDE_TIME_HOURE = DIVIDE_TIME_MINUTE * 60;
	public static final String SYS_DATE_FORMATE = "yy-MM-dd";
	public static final int CACH_TYPE_ROUND = 1;
	public static final int CACH_TYPE_CICLE = 2;
	public static final String SHARE_KEY_IS_BIND = "share_push_is_bind";
	public static final String SHARE_KEY_CHANNEL_ID = "share_push_user_name";
	public static final String SHARE_KEY_USER_ID = "share_push_user_id";
	public static final String USER_SHARE_PASS_KEY = "share_user_pass";
	public static final String USER_SHARE_NAME_KEY = "share_user_name";
	public static final String SHARE_AUTO_CHECK_VERSION = "version_auto_check";
	/**
	 * 图片缓存
	 */
	private static UtilCachImageNew IMG_CACH;
	/**
	 * Created by init and used only through putValue, getValue and removeValue.
	 */
	private static HashMap<String, Object> APPLICATION_CACH;
	/**
	 * 当前登录用户
	 */
	private static UserDetail mLoginUser;

	/**
	 * Sets the HTTP base URL, the image base URL, the message flag and the log switch. Calling it
	 * again replaces the map and drops every stored value.
	 */
	public static void init(Context context) {
		Resources resources = context.getResources();
		String strJsonUrl = resources.getString(R.string.api_url);
		String strImgUrl = resources.getString(R.string.img_url);
		IMG_CACH = UtilCachImageNew.newInstance(strImgUrl);
		APPLICATION_CACH = new HashMap<String, Object>();
		HttpKit.SERVER_URL = strJsonUrl;
		UtilMessage.isCancel = false;
		UtilLog.ISDEBUG = BuildConfig.DEBUG;
	}

	/**
	 * Null or empty paths are ignored, and the view keeps its current image.
	 */
	public static void loadImg(String str, ImageView imgView) {
		if (str != null && str.length() != 0)
			IMG_CACH.loadImagView(str, imgView, new ImageViewParameter());
	}

	/**
	 * Same as loadImg, except that it passes an ImageViewParameter built with false.
	 */
	public static void loadImgNoCach(String str, ImageView imgView) {
		if (str != null && str.length() != 0) {
			IMG_CACH.loadImagView(str, imgView, new ImageViewParameter(false));
		}
	}

	public static void loadImg(String str, ImageView imgView,
			ImageViewParameter parameter) {
		if (str != null && str.length() != 0)
			IMG_CACH.loadImagView(str, imgView, parameter);
	}

	public static void putValue(String key, Object value) {
		APPLICATION_CACH.put(key, value);
	}

	/**
	 * The default slot under the key data; a second put before the value is read overwrites the
	 * first.
	 */
	public static void putValue(Object value) {
		APPLICATION_CACH.put("data", value);
	}

	/**
	 * Reads without removing, and logs the whole map's contents on every call.
	 */
	public static Object getValue(String key) {
		UtilLog.log(Common.class, APPLICATION_CACH + "");
		return APPLICATION_CACH.get(key);
	}

	public static Object removeValue(String key) {
		return APPLICATION_CACH.remove(key);
	}

	/**
	 * One-shot read: it removes the default slot, so a second call returns null.
	 */
	public static Object getValue() {
		return APPLICATION_CACH.remove("data");
	}

	public static SharedPreferences getShare(Context context) {
		return context.getSharedPreferences(
				context.getString(R.string.share_name), Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getShare(context).edit();
	}

	public static boolean userIsNull() {
		return mLoginUser == null;
	}

	public static UserDetail getUser() {
		return mLoginUser;
	}

	public static void setUser(UserDetail loginUser) {
		Common.mLoginUser = loginUser;
	}

	public static String formateDate(String date) {
		return UtilDate.strDateToStr(date, SYS_DATE_FORMATE);
	}

	public static <T> boolean isEmtity(List<T> list) {
		return (list == null || list.size() == 0);
	}

	public static boolean notEmtity(String str) {
		return !(str == null || str.length() <= 0);
	}

	/**
	 * Both requests run synchronously on the calling thread; the shown caller runs this on a
	 * worker thread. first, second, userName and userPass must be set beforehand.
	 */
	public static boolean userLogin() {
		HttpKit httpFirst = HttpKit.post(first);
		HttpKit httpSecond = HttpKit.post(second);
		httpSecond.mBlnIsUseCookie = true;
		// The first response's cookie is saved and sent with the second request, so both steps
		// share one cookie session.
		httpFirst.mBlnIsSaveCookie = true;
		httpFirst.putParmater("account", userName);

		try {
			String result = httpFirst.requestService();
			JSONObject single = new JSONObject(result);
			single = single.getJSONObject("data");
			String seed = single.getString("seed");
			// 密码摘要加盐（userPass已是密码的MD5摘要）

			String strPass = UtilSystem.MD5(userPass + seed).toUpperCase(Locale.ENGLISH);

			httpSecond.putParmater("p", strPass);
			httpSecond.putParmater("account", userName);
			result = httpSecond.requestService();
			single = new JSONObject(result);
			int code = single.getInt("code");
			// Only these two response codes count as logged in; any other code, a missing field or
			// any exception returns false.
			if (code == 1100 || code == 1102) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void bindPush(final Context context, String channel_id,
			String user_id) {
		String url = new StringBuilder(context.getString(R.string.api_urls))
				.append(context.getString(R.string.http_bind_push)).toString();
		HttpKit httpKit = HttpKit.post(url).selfRequest();
		httpKit.mBlnIsUseCookie = true;
		httpKit.putParmater("channel", channel_id);
		httpKit.putParmater("user_id", user_id);
		httpKit.putParmater("debug", 1);
		UtilThread.openThread(httpKit, new UtilThread.HttpResult() {

			@Override
			public void success( JsonElement successResult,String msg) {
				// Records the binding in preferences so it lasts across launches; on failure
				// nothing is written and the flag keeps its old value.
				Common.getEditor(context)
						.putBoolean(Common.SHARE_KEY_IS_BIND, true).commit();
			}

			@Override
			public void fail( String failsResult) {
			}
		});

	}

	/**
	 * Sorts elapsed time into bands. 150000 ms is under an hour, so 150000 / 60000 = 2 gives 2
	 * followed by the minutes suffix. 30 hours falls in the band under two days and shows the
	 * clock time with that band's prefix. Three days or more returns the input string unchanged.
	 */
	public static String getTime(String time) {
		Date date = UtilDate.strToDate(time);
		long elapsed = System.currentTimeMillis() - date.getTime();
		if (elapsed < DIVIDE_TIME_MINUTE) {
			elapsed /= 1000L;
			time = String.format(Locale.CHINA, "%d%s", (int) elapsed, "秒以前");
		} else if (elapsed < DIVIDE_TIME_HOURE) {
			elapsed /= DIVIDE_TIME_MINUTE;
			time = String.format(Locale.CHINA, "%d%s", (int) elapsed, "分钟以前");
		} else if (elapsed < DIVIDE_TIME_DAY) {
			time = UtilDate.toDateStr(date, "HH:mm");
		} else if (elapsed < DIVIDE_TIME_LAST_DAY) {
			time = UtilDate.toDateStr(date, "昨天HH:mm");
		} else if (elapsed < DIVIDE_TIME_THREE_DAY) {
			time = UtilDate.toDateStr(date, "前天HH:mm");
		}
		return time;
	}

	public static void webviewLoadData(WebView mWebViewContent, String content) {
		// Backslashes are stripped first, then HTML entities are unescaped, so escaped markup
		// becomes real tags before loadDataWithBaseURL loads it as UTF-8 HTML with no base URL.
		content = content.replace("\\", "");
		content = content.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;nbsp;", "");
		content = content.replace("src", "img src");
		content = content.replace("&quot;", "\"");
		UtilLog.log(Common.class, content);
		mWebViewContent.loadDataWithBaseURL(null, content, "text/html",
				"UTF-8", null);
	}

	public static WebView getWebView(int viewId, Activity act) {
		@SuppressWarnings("deprecation")
		WebView mWebViewContent = (WebView) act.findViewById(viewId);
		// Transparent background, so the page shows the activity behind it.
		mWebViewContent.setBackgroundColor(0);
		WebSettings ws = mWebViewContent.getSettings();
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		return mWebViewContent;
	}

}
