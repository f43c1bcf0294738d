/*
 * Runs one of two background jobs each time the service is started, chosen by whether
 * Common.getValue() holds a ProgressNote. With a note, it compresses the note's images, uploads
 * them through kitOne, feeds the returned keys into kitTwo, and reports progress and the result in
 * a notification with its own id. Without one, it posts a version check; if the server's version
 * is higher, it shows a dialog whose click lands in onClick. onClick installs a cached APK for
 * that version or downloads it under notification 1001, and only hands an APK to the installer if
 * hasSameSigner passes. mIntCode and mStrUrl are written by the version callback and read later by
 * onClick.
 */
package com.selleno.outplay.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.model.RequestModel;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.ProgressOutHttpEntity;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilSelfJson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selleno.outplay.Common;
import com.selleno.outplay.MainActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.util.UtilThread;
import com.selleno.outplay.widget.DialogCheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ProgressService extends Service implements View.OnClickListener {

    private NotificationManager mNotificationManager;
    /**
     * Incremented for each upload so that concurrent uploads each get their own notification id,
     * starting at 1.
     */
    private int mIntId;
    private String mStrName;
    private DialogCheckBox mDialogVersion;
    /**
     * Both are set by the version-check callback and read by onClick to build the cache file name
     * and the download URL, so onClick relies on that callback having run first.
     */
    private int mIntCode;
    private String mStrUrl;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mStrName = getPackageName();
    }


    /**
     * Size limit, 524288 (512 × 1024), passed to UtilFile.commpressFile for every image before
     * upload.
     */
    private int mIntCompressSize = 1024 * 512;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // The value taken from Common picks the branch: a ProgressNote starts an upload and null
        // starts an update check.
        final ProgressNote progress = (ProgressNote) Common.getValue();
        // 通知
        if (progress != null) {

            // name and mManager must be set before prepare(): the RemoteViews is built with name
            // as its package, and the progress listener notifies through mManager.
            progress.id = ++mIntId;
            progress.mManager = mNotificationManager;
            progress.name = mStrName;
            progress.prepare();
            mNotificationManager.notify(progress.id, progress.mNotification);
            new Thread() {
                @Override
                public void run() {
                    // 压缩图片
                    for (File file : progress.files) {
                        try {
                            // If compression throws, the assignment never happens, so the
                            // uncompressed file is still added to kitOne.
                            file = UtilFile.commpressFile(file, mIntCompressSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progress.kitOne.putParmater("img[]", file);
                    }
                    String strHint;
                    String str;
                    boolean isCancel = false;
                    try {
                        // 上传图片
                        str = progress.kitOne.requestService();
                        RequestModel model = UtilSelfJson.getModel(str, RequestModel.class);
                        // Any code other than the fail code counts as success here. model.data
                        // must then be a list of maps, and each map's "key" value becomes one
                        // "imgs[]" parameter of the second request.
                        if (model.code != RequestModel.REQUEST_RESULT_FAIL) {

                            List<HashMap<String, String>> arrayPath = UtilSelfJson.getArrayModel(model.data, new TypeToken<List<HashMap<String, String>>>() {
                            }
                                    .getType());

                            for (HashMap<String, String> m : arrayPath) {
                                progress.kitTwo.putParmater("imgs[]", m.get("key"));
                            }

                            str = progress.kitTwo.requestService();
                            model = UtilSelfJson.getModel(str, RequestModel.class);
                            // Only full success sets isCancel, so a success notice disappears
                            // after two seconds while every failure text stays in the
                            // notification.
                            if (model.isSuccess()) {
                                strHint = "活动发布成功";
                                isCancel = true;
                            } else {
                                strHint = model.msg;
                            }
                        } else {
                            strHint = "图片上传失败";
                        }
                    } catch (Exception e) {
                        // Errors from either request or from JSON parsing end up here, and the
                        // exception message becomes the notification text.
                        strHint = e.getMessage();
                    }
                    progress.mNotification.contentView.setTextViewText(R.id.notification_txt_title, strHint);
                    mNotificationManager.notify(progress.id, progress.mNotification);
                    if (isCancel) {
                        try {
                            Thread.sleep(2000);
                            mNotificationManager.cancel(progress.id);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

        } else {

            //发送更新程序
            HttpKit kit = HttpKit.post(getString(R.string.http_check_version));
            // The check runs asynchronously; the success callback expects "version", "url" and
            // "describe" fields in the result object.
            UtilThread.openThread(kit, new UtilThread.HttpResult() {
                @Override
                public void success(JsonElement successResult, String msg) {
                    JsonObject object = successResult.getAsJsonObject();
                    mIntCode = object.get("version").getAsInt();
                    mStrUrl = object.get("url").getAsString();
                    String describle = object.get("describe").getAsString();
                    PackageManager pm = getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo(getPackageName(), 0);
                        // Example: server version 12 and installed versionCode 11 give a dialog; a
                        // server version of 11 or lower gives none.
                        if (mIntCode > packageInfo.versionCode) {
                            // The service itself is passed as the click listener, so the dialog's
                            // click arrives in onClick below.
                            mDialogVersion = new DialogCheckBox(AbstractActivity.findActivity(MainActivity.class), describle, ProgressService.this);
                            mDialogVersion.show();

                        }
                    } catch (PackageManager.NameNotFoundException e) {

                    }
                }

                @Override
                public void fail(String failsResult) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        mDialogVersion.dismiss();
        mDialogVersion = null;
        // The cache name carries the version, e.g. mIntCode 12 gives CACH_BASE_PATH +
        // "outPlay[12].apk". A cached file with the wrong signer is deleted first, which sends
        // control to the download branch.
        File file = new File(String.format("%soutPlay[%d].apk", UtilFile.CACH_BASE_PATH, mIntCode));
        if (file.exists() && !hasSameSigner(file)) {
            file.delete();
        }
        if (file.exists()) {
            Intent promptInstall = new Intent();
            promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            promptInstall.setAction(Intent.ACTION_VIEW);
            promptInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(promptInstall);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // The download goes to a separate "…down.apk" file. It is renamed to the final
                    // name only after the signer check, so a partial or mismatched download is not
                    // reused under the final name by the code above.
                    final File file = new File(String.format("%soutPlay[%d]down.apk", UtilFile.CACH_BASE_PATH, mIntCode));
                    UtilFile.checkIsExist(file);
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream stream = null;
                    Notification mNoti = null;
                    try {
                        //创建链接
                        URL url = new URL(mStrUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        // This may be -1 when the server sends no length; the loop below handles
                        // that case.
                        int length = conn.getContentLength();
                        is = conn.getInputStream();
                        stream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024 * 4];
                        int len;
                        int all = 0;
                        mNoti = new Notification();
                        mNoti.contentView = new RemoteViews(mStrName, R.layout.view_notification);
                        mNoti.contentView.setImageViewResource(R.id.notification_img, R.drawable.icon_logo);
                        mNoti.icon = R.drawable.icon_logo;
                        mNoti.tickerText = "正在下载最新版本";
                        while ((len = is.read(buffer)) != -1) {
                            stream.write(buffer, 0, len);
                            all += len;
                            // Without a length (-1, e.g. a chunked reply) or with 0 the bar runs
                            // indeterminate and no percentage is shown.
                            mNoti.contentView.setProgressBar(R.id.notification_progress, length, all, length <= 0);
                            if (length > 0)
                                mNoti.contentView.setTextViewText(R.id.notification_txt_title, String.format("当前进度:%d%%", all * 100L / length));
                            // The fixed id 1001 is separate from the upload ids, which count up
                            // from 1.
                            mNotificationManager.notify(1001, mNoti);
                        }
                        stream.close();
                        is.close();
                        // A signer mismatch discards the download and removes the notification
                        // without any message.
                        if (!hasSameSigner(file)) {
                            file.delete();
                            mNotificationManager.cancel(1001);
                            return;
                        }
                        File newFile = new File(String.format("%soutPlay[%d].apk", UtilFile.CACH_BASE_PATH, mIntCode));
                        file.renameTo(newFile);
                        mNotificationManager.cancel(1001);
                        Intent promptInstall = new Intent();
                        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        promptInstall.setAction(Intent.ACTION_VIEW);
                        promptInstall.setDataAndType(Uri.fromFile(newFile), "application/vnd.android.package-archive");
                        startActivity(promptInstall);
                    } catch (Exception e) {
                        // Any failure removes the partial file, so the next attempt starts from
                        // zero, and a shown notification tells of the failure.
                        file.delete();
                        if (mNoti != null) {
                            mNoti.contentView.setTextViewText(R.id.notification_txt_title, "下载失败");
                            mNotificationManager.notify(1001, mNoti);
                        }
                    } finally {
                        try {
                            if (stream != null) stream.close();
                            if (is != null) is.close();
                        } catch (IOException e) {
                        }
                        if (conn != null) conn.disconnect();
                    }

                }
            }.start();
        }
    }

    /**
     * Returns true only when the archive can be parsed, its package name equals this app's, and
     * its signature array equals the installed one element by element in order. Any missing
     * information, or a failed lookup, gives false.
     */
    private boolean hasSameSigner(File apk) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Holds one upload job. The caller supplies the icon, ticker, files and both request kits, and
     * the service fills in id, mManager and name before calling prepare().
     */
    public static class ProgressNote {
        public NotificationManager mManager;
        public int id;
        public String name;
        public int icon;
        public String ticker;
        public String fileKey;
        public List<File> files;
        public HttpKit kitOne;
        public HttpKit kitTwo;

        public ProgressOutHttpEntity.HttpKitListener mListener;
        public Notification mNotification;
        /**
         * Total upload size reported by dataLength; it serves as the progress bar maximum and the
         * percentage divisor.
         */
        public int mIntLenght;
        /**
         * Last progress value shown, used to throttle notification updates.
         */
        int mIntLastProgress;

        public ProgressNote(int icon, String ticker, List<File> files, HttpKit kitOne, HttpKit kitTwo) {
            this.icon = icon;
            this.ticker = ticker;
            this.files = files;
            this.kitOne = kitOne;
            this.kitTwo = kitTwo;
        }

        public void prepare() {
            mNotification = new Notification();
            mNotification.contentView = new RemoteViews(name, R.layout.view_notification);
            mNotification.contentView.setImageViewResource(R.id.notification_img, icon);
            mNotification.icon = icon;
            mNotification.tickerText = ticker;
            mListener = new ProgressOutHttpEntity.HttpKitListener() {
                @Override
                public void onProgress(long progress) {
                    // Updates only after more than 10240 bytes have been sent since the last shown
                    // value. Example: mIntLenght 100000 and progress 30000 show 30%.
                    if ((progress - mIntLastProgress) > (10 * 1024)) {
                        mIntLastProgress = (int) progress;
                        mNotification.contentView.setProgressBar(R.id.notification_progress, mIntLenght, mIntLastProgress, false);
                        mNotification.contentView.setTextViewText(R.id.notification_txt_title, String.format("当前进度:%d%%", mIntLastProgress * 100L / mIntLenght));
                        mManager.notify(id, mNotification);
                    }
                }

                @Override
                public void dataLength(long length) {
                    mIntLenght = (int) length;
                }
            };
            // Only kitOne gets the listener, so progress is shown for the image upload but not for
            // the second request.
            kitOne.setmListener(mListener);
        }
    }
}
