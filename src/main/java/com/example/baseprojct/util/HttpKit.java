/*
 * Runs one blocking HTTP call with Apache HttpClient and returns the response body as a string. A
 * static factory, get or post, fixes the mode. putParmater then collects values into a GET path, a
 * POST form list or a multipart body. requestService builds the URL from the static SERVER_URL (or
 * the bare method after selfRequest), adds the cookie and User-Agent headers and the body, and
 * executes it; both modes are sent as an HTTP POST. The static PHPSESSID is shared by every
 * instance. stop may run on another thread and aborts the request held in the volatile mRequest.
 */
package com.example.baseprojct.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import android.net.Uri;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpKit {
    /**
     * 超时时间(毫秒)
     */
    private final static int TIME_OUT = 15000;
    /**
     * When true, createUrl uses mStrMethod as the whole URL and skips SERVER_URL; only selfRequest
     * sets it.
     */
    private boolean mBlnIsSelf = false;
    /**
     * Prefix joined to every method with nothing in between, so one of the two must supply the
     * slash.
     */
    public static String SERVER_URL;

    /**
     * 请求路径
     */
    private String mStrMethod;

    /**
     * 是否为post
     */
    private boolean mBlnIsPost, mBlnIsFile;
    /**
     * Form pairs for a non-file POST, created on the first putParmater.
     */
    private LinkedList<NameValuePair> mListRequestParamter;
    /**
     * Multipart body for a file POST, created on the first putParmater; it is a
     * ProgressOutHttpEntity if a listener was already set.
     */
    private MultipartEntity mEntityParamter;
    private StringBuffer mStrGetParameter;

    /**
     * Session id shared by all HttpKit instances and separate from HttpKitByte's; getSeesion
     * writes it and requestService sends it.
     */
    public static String PHPSESSID;
    /**
     * Save copies PHPSESSID from a 200 reply's cookies; use sends the stored id as a Cookie
     * header.
     */
    public boolean mBlnIsSaveCookie = false, mBlnIsUseCookie = false;

    private String mStrHead;

    /**
     * Volatile so that stop, called from another thread, sees the request that requestService is
     * running; it is cleared once execute returns.
     */
    private volatile HttpPost mRequest;

    private ProgressOutHttpEntity.HttpKitListener mListener;

    // ///////////////////////错误消息//////////////////////////////////
    private static final String HTTP_ERROR_PARAMETER = "参数绑定异常";
    private static final String HTTP_ERROR_GET_DATA = "获取服务器返回数据异常";
    private static final String HTTP_ERROR_TIME_OUT = "请求超时";
    private static final String HTTP_ERROR_UN_NETWORK = "网络未相应,请保持网络连接\n或服务器异常";

    // ///////////////////////错误消息//////////////////////////////////

    private HttpKit(String method, boolean isPost, boolean isFile) {
        this.mStrMethod = method;
        this.mBlnIsPost = isPost;
        this.mBlnIsFile = isFile;
    }

    /**
     * 获得GET网络请求
     *
     * @param method 请求针对的方法
     */
    public static HttpKit get(String method) {

        return new HttpKit(method, false, false);
    }

    /**
     * 获得POST网络请求
     *
     * @param method 请求针对的方法
     */
    public static HttpKit post(String method) {

        return new HttpKit(method, true, false);
    }

    /**
     * With isFile true, parameters go into a multipart body, so File values become file parts.
     */
    public static HttpKit post(String method, boolean isFile) {

        return new HttpKit(method, true, isFile);
    }

    /**
     * 注意，get放入的key，value已经拼接成/key/value/
     */
    public void putParmater(String key, Object value) {
        // In both POST branches value must not be null, because getClass or toString is called on
        // it; only the GET branch accepts null.
        if (mBlnIsPost) {
            if (mBlnIsFile) {// 上传文件
                if (mEntityParamter == null) {
                    // The listener is checked only when the entity is first created, so
                    // setmListener must run before the first putParmater for progress to be
                    // reported.
                    if (mListener != null) {
                        mEntityParamter = new ProgressOutHttpEntity(mListener);
                    } else {
                        mEntityParamter = new MultipartEntity();
                    }
                }
                // Exact class match: only a java.io.File itself becomes a file part, and any other
                // value, even a File subclass, is sent as its toString text.
                if (value.getClass() == File.class) {
                    FileBody file = null;
                    // A case-sensitive suffix test with no dot: "x.aac" is sent as audio/aac, and
                    // every other file is labelled image/jpeg.
                    if (((File) value).getName().endsWith("aac")) {
                        file = new FileBody((File) value, "audio/aac", "UTF-8");
                    } else {
                        file = new FileBody((File) value, "image/jpeg", "UTF-8");
                    }
                    mEntityParamter.addPart(key, file);
                } else {
                    try {
                        mEntityParamter.addPart(key, new StringBody(
                                value.toString(), Charset.forName("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        // After this exception the part is left out and the request continues
                        // without it.
                        e.printStackTrace();
                    }
                }
            } else {
                if (mListRequestParamter == null) {
                    mListRequestParamter = new LinkedList<NameValuePair>();
                }
                // Duplicate keys are kept as separate pairs in insertion order.
                mListRequestParamter.add(new BasicNameValuePair(key, value
                        .toString()));
            }
        } else {
            if (mStrGetParameter == null) {
                mStrGetParameter = new StringBuffer();
            }
            // The value is encoded as one path segment, keeping the characters a path takes as
            // they are; a null value appears as "null".
            mStrGetParameter.append(String.format("/%s/%s", key, Uri.encode(String.valueOf(value), ":@,;=&+$")));
        }
    }

    /**
     * 设置上传进度的监听
     */
    public void setmListener(ProgressOutHttpEntity.HttpKitListener mListener) {
        this.mListener = mListener;
    }

    public boolean isShowProgress() {
        return mListener != null ? true : false;
    }

    /**
     * Resets only the first non-null holder; a file POST gets a plain MultipartEntity even when a
     * listener is set.
     */
    public void clear() {
        if (mStrGetParameter != null) {
            mStrGetParameter.delete(0, mStrGetParameter.length());
        } else if (mListRequestParamter != null) {
            mListRequestParamter.clear();
        } else if (mEntityParamter != null) {
            mEntityParamter = new MultipartEntity();
        }
    }

    /**
     * 从服务器获得数据
     *
     * @return 服务器返回的数据，失败时抛出异常
     */
    public String requestService() throws Exception {
        // 生成根据当前是get还是post来创建链接
        mRequest = new HttpPost(createUrl());
        // 有数据说明有session，是否需要传送id
        if (mBlnIsUseCookie) {
            // The Cookie header is sent only when mBlnIsUseCookie is set and a session id has been
            // saved.
            if (PHPSESSID != null) {
                mRequest.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
            }
        }
        if (mStrHead != null) {
            UtilLog.log(HttpKit.class, mStrHead);
            mRequest.addHeader("User-Agent", mStrHead);
        }
        // 绑定参数
        if (mListRequestParamter != null) {
            // Only one holder can exist, because the mode is fixed at construction; a GET, or a
            // POST without parameters, is sent with no body.
            try {
                mRequest.setEntity(new UrlEncodedFormEntity(mListRequestParamter, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                throw new Exception(HTTP_ERROR_PARAMETER);
            }
        } else if (mEntityParamter != null) {
            if (mListener != null) {
                // The listener receives the total body size before the upload starts.
                mListener.dataLength(mEntityParamter.getContentLength());
            }
            mRequest.setEntity(mEntityParamter);
        }
        // post同步
        final HttpParams HTTP_PARAMS = new BasicHttpParams();
        // 15 s to connect, and 15 s of socket inactivity before a read fails.
        HttpConnectionParams.setConnectionTimeout(HTTP_PARAMS, TIME_OUT);
        HttpConnectionParams.setSoTimeout(HTTP_PARAMS, TIME_OUT);
        // A new client is created for each call, so no connection is reused between calls.
        final DefaultHttpClient httpClient = new DefaultHttpClient(HTTP_PARAMS);
        HttpResponse httpResponse = null;
        try {
            // 执行请求
            httpResponse = httpClient.execute(mRequest);
            // Clearing the field makes a later stop do nothing; if execute fails, the field still
            // holds the request.
            mRequest = null;
        } catch (Exception e) {
            // 连接异常
            httpClient.getConnectionManager().shutdown();
            // Any exception from execute, such as an I/O error or a timeout, becomes a
            // RuntimeException with the network message.
            throw new RuntimeException(HTTP_ERROR_UN_NETWORK);
        }
        // 判断是否正常返回数据
        int intStatusCode = httpResponse.getStatusLine().getStatusCode();
        if (intStatusCode == HttpStatus.SC_OK) {
            // 获得返回的结果
            HttpEntity httpEntity = httpResponse.getEntity();
            // 获得响应头部的session，便于存储
            getSeesion(httpClient);
            if (httpEntity != null) {
                try {
                    String strResult = EntityUtils.toString(httpEntity);
                    UtilLog.log("result", strResult);
                    return strResult;
                } catch (Exception e) {
                    // A read failure becomes a checked Exception with the data message; the
                    // finally block shuts the client down in both outcomes.
                    throw new Exception(HTTP_ERROR_GET_DATA);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        } else {
            // A non-200 body, if any, is only logged; the throw below still follows.
            HttpEntity en = httpResponse.getEntity();
            if (en != null) {
                String strResult = EntityUtils.toString(en);
                UtilLog.log("result", strResult);
            }
        }
        // 连接其他原因
        httpClient.getConnectionManager().shutdown();
        // Reached on a non-200 status or on a 200 with no entity; the status code is appended, so
        // a 404 gives "请求超时404".
        throw new RuntimeException(HTTP_ERROR_TIME_OUT + intStatusCode);
    }

    public void setHead(String string) {
        this.mStrHead = string;

    }

    /**
     * Copies the first cookie named PHPSESSID from this call's client into the static field; if
     * there is none, the old value stays.
     */
    private void getSeesion(DefaultHttpClient defaultHttpclient) {
        if (mBlnIsSaveCookie) {
            CookieStore store = defaultHttpclient.getCookieStore();
            List<Cookie> cookies = store.getCookies();
            for (Cookie cookie : cookies) {
                if ("PHPSESSID".equals(cookie.getName())) {
                    HttpKit.PHPSESSID = cookie.getValue();
                    break;
                }
            }
        }
    }

    /**
     * 终止http请求
     *
     */
    public void stop() {
        // Reads the volatile field once, so the check and the abort act on the same request even
        // if requestService clears the field in between.
        HttpPost request = mRequest;
        if (request != null && !request.isAborted()) {
            UtilLog.log(HttpKit.class, "终止了网络请求");
            request.abort();
        }
    }

    /**
     * Example: GET "user/info" with id=5 and name="a b" gives SERVER_URL +
     * "user/info/id/5/name/a%20b". Other illegal characters in the method or a key make
     * URI.create throw IllegalArgumentException.
     */
    private URI createUrl() {
        // POST parameters travel in the body, so the URL is just the method, with or without
        // SERVER_URL.
        if (mBlnIsPost) {
            if (mBlnIsSelf) {
                return URI.create(mStrMethod);
            }
            return URI.create(String.format("%s%s", SERVER_URL, mStrMethod));
        } else {
            if (mStrGetParameter != null) {
                if (mBlnIsSelf) {
                    // putParmater has already encoded the values, so this replace affects only
                    // spaces in the method or the keys.
                    return URI.create(String.format("%s%s", mStrMethod, mStrGetParameter).replaceAll(" ", "%20"));
                }
                return URI.create(String.format("%s%s%s", SERVER_URL,
                        mStrMethod, mStrGetParameter).replaceAll(" ", "%20"));
            }
        }
        if (mBlnIsSelf) {
            return URI.create(mStrMethod);
        }
        return URI.create(String.format("%s%s", SERVER_URL, mStrMethod));
    }

    /**
     * Returns this so it can be chained, e.g. HttpKit.get(fullUrl).selfRequest().
     */
    public HttpKit selfRequest() {
        this.mBlnIsSelf = true;
        return this;
    }
}
