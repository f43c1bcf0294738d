/*
 * Runs one blocking HTTP call with Apache HttpClient, as HttpKit does, but returns the response
 * body as an InputStream instead of a string. get or post fixes the mode, putParmater fills the
 * GET path, form list or multipart body, and requestService builds the URL, adds the session
 * cookie and executes it; both modes are sent as an HTTP POST. It keeps its own static SERVER_URL
 * and PHPSESSID, uses 30 s timeouts, and sets no User-Agent header. On success the client is left
 * open so the caller can still read the stream.
 */
package com.example.baseprojct.util;

import java.io.File;
import java.io.InputStream;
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

public class HttpKitByte {
    /**
     * 超时时间(毫秒)
     */
    private final static int TIME_OUT = 30000;
    /**
     * True after selfRequest; mStrMethod is then used as the whole URL.
     */
    private boolean mBlnIsSelf = false;
    /**
     * Prefix independent of HttpKit.SERVER_URL, joined to the method with nothing in between.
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
     * Only one of these three holders is filled, chosen by the mode fixed at construction;
     * putParmater creates each one lazily.
     */
    private LinkedList<NameValuePair> mListRequestParamter;
    private MultipartEntity mEntityParamter;
    private StringBuffer mStrGetParameter;

    /**
     * Session id shared by HttpKitByte instances only.
     */
    public static String PHPSESSID;
    public boolean mBlnIsSaveCookie = false, mBlnIsUseCookie = false;

    /**
     * Has an effect only if it is set before the first file parameter is added.
     */
    private ProgressOutHttpEntity.HttpKitListener mListener;

    // ///////////////////////错误消息//////////////////////////////////
    private static final String HTTP_ERROR_PARAMETER = "参数绑定异常";
    private static final String HTTP_ERROR_GET_DATA = "获取服务器返回数据异常";
    private static final String HTTP_ERROR_TIME_OUT = "请求超时";
    private static final String HTTP_ERROR_UN_NETWORK = "网络未相应,请保持网络连接\n或服务器异常";

    // ///////////////////////错误消息//////////////////////////////////

    private HttpKitByte(String method, boolean isPost, boolean isFile) {
        this.mStrMethod = method;
        this.mBlnIsPost = isPost;
        this.mBlnIsFile = isFile;
    }

    /**
     * 获得GET网络请求
     *
     * @param method 请求针对的方法
     */
    public static HttpKitByte get(String method) {

        return new HttpKitByte(method, false, false);
    }

    /**
     * 获得POST网络请求
     *
     * @param method 请求针对的方法
     */
    public static HttpKitByte post(String method) {

        return new HttpKitByte(method, true, false);
    }

    public static HttpKitByte post(String method, boolean isFile) {

        return new HttpKitByte(method, true, isFile);
    }

    /**
     * 注意，get放入的key，value已经拼接成/key/value/
     */
    public void putParmater(String key, Object value) {
        // POST values must not be null, because getClass or toString is called on them.
        if (mBlnIsPost) {
            if (mBlnIsFile) {// 上传文件
                if (mEntityParamter == null) {
                    // A listener set after this point is not attached to the entity.
                    if (mListener != null) {
                        mEntityParamter = new ProgressOutHttpEntity(mListener);
                    } else {
                        mEntityParamter = new MultipartEntity();
                    }
                }
                // Only an exact java.io.File becomes a file part; every other value is sent as
                // UTF-8 text.
                if (value.getClass() == File.class) {
                    FileBody file = null;
                    // Names ending in "aac" are tagged audio/aac; every other file is tagged
                    // image/jpeg, whatever its real type.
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
                        e.printStackTrace();
                    }
                }
            } else {
                if (mListRequestParamter == null) {
                    mListRequestParamter = new LinkedList<NameValuePair>();
                }
                mListRequestParamter.add(new BasicNameValuePair(key, value
                        .toString()));
            }
        } else {
            if (mStrGetParameter == null) {
                mStrGetParameter = new StringBuffer();
            }
            // The value is encoded as one path segment, keeping the characters a path takes as
            // they are.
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
     * Clears only the first non-null holder, checked in the order GET path, form list, multipart.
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
     * @return 服务器返回数据的输入流，失败时抛出异常
     */
    public InputStream requestService() throws Exception {
        // 生成根据当前是get还是post来创建链接
        HttpPost httpPost = new HttpPost(createUrl());
        // 有数据说明有session，是否需要传送id
        if (mBlnIsUseCookie) {
            // Sent only when cookie use is on and a session id has been stored.
            if (PHPSESSID != null) {
                httpPost.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
            }
        }
        // 绑定参数
        if (mListRequestParamter != null) {
            // With no parameters, no entity is set and the POST is sent empty.
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(mListRequestParamter, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                throw new Exception(HTTP_ERROR_PARAMETER);
            }
        } else if (mEntityParamter != null) {
            if (mListener != null) {
                // The total size is reported before sending.
                mListener.dataLength(mEntityParamter.getContentLength());
            }
            httpPost.setEntity(mEntityParamter);
        }
        // post同步
        final HttpParams HTTP_PARAMS = new BasicHttpParams();
        // 30 s to connect and 30 s of socket inactivity, twice HttpKit's limit.
        HttpConnectionParams.setConnectionTimeout(HTTP_PARAMS, TIME_OUT);
        HttpConnectionParams.setSoTimeout(HTTP_PARAMS, TIME_OUT);
        final DefaultHttpClient httpClient = new DefaultHttpClient(HTTP_PARAMS);
        HttpResponse httpResponse = null;
        try {
            // 执行请求
            UtilLog.log("result", "url:" + httpPost.getURI());
            httpResponse = httpClient.execute(httpPost);
        } catch (Exception e) {
            // 连接异常
            httpClient.getConnectionManager().shutdown();
            // Connection failures and timeouts from execute are rethrown as a RuntimeException
            // with the network message.
            throw new RuntimeException(HTTP_ERROR_UN_NETWORK);
        }
        // 判断是否正常返回数据
        int intStatusCode = httpResponse.getStatusLine().getStatusCode();
        // A non-200 body is never read here; control falls through to the shutdown and the throw
        // below.
        if (intStatusCode == HttpStatus.SC_OK) {
            // 获得返回的结果
            HttpEntity httpEntity = httpResponse.getEntity();
            // 获得响应头部的session，便于存储
            getSeesion(httpClient);
            if (httpEntity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = httpEntity.getContent();
                } catch (Exception e) {
                    // The client is shut down only when opening the stream fails; on success it
                    // stays open for the caller.
                    httpClient.getConnectionManager().shutdown();
                    throw new Exception(HTTP_ERROR_GET_DATA);
                }
                // Returned unread; closing it is left to the caller.
                return inputStream;
            }
        }
        // 连接其他原因
        httpClient.getConnectionManager().shutdown();
        // Unlike HttpKit, the message carries no status code, so a 404 and a 200 with no body give
        // the same text.
        throw new RuntimeException(HTTP_ERROR_TIME_OUT);
    }

    /**
     * Copies the first PHPSESSID cookie from this call's store into HttpKitByte.PHPSESSID; if that
     * cookie is absent, the old value stays.
     */
    private void getSeesion(DefaultHttpClient defaultHttpclient) {
        if (mBlnIsSaveCookie) {
            CookieStore store = defaultHttpclient.getCookieStore();
            List<Cookie> cookies = store.getCookies();
            for (Cookie cookie : cookies) {
                if ("PHPSESSID".equals(cookie.getName())) {
                    HttpKitByte.PHPSESSID = cookie.getValue();
                    break;
                }
            }
        }
    }

    private URI createUrl() {
        // POST URLs carry no parameters; those travel in the body.
        if (mBlnIsPost) {
            if (mBlnIsSelf) {
                return URI.create(mStrMethod);
            }
            return URI.create(String.format("%s%s", SERVER_URL, mStrMethod));
        } else {
            // Spaces in the method or keys become %20; putParmater has already encoded the values.
            if (mStrGetParameter != null) {
                if (mBlnIsSelf) {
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
     * Returns this for chaining, e.g. HttpKitByte.post(fullUrl).selfRequest().
     */
    public HttpKitByte selfRequest() {
        this.mBlnIsSelf = true;
        return this;
    }
}
