/*
 * Full-screen portrait camera screen that captures one JPEG to a caller-given path and returns
 * that path as the result. The camera opens in surfaceChanged once the SurfaceView's holder
 * reports a surface, and is released in surfaceDestroyed. Pressing the confirm button starts
 * autofocus. onAutoFocus takes the picture on success, and mPicture writes the bytes, sets
 * RESULT_OK with the path and finishes. mBlnIsTakePicture blocks a second capture while one is in
 * progress.
 */
package com.example.baseprojct;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilSystem;
import com.example.baseproject.R;

import java.io.File;

public class TakePictureActivity extends AbstractActivity implements
	SurfaceHolder.Callback, AutoFocusCallback {
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Set on a capture press so later presses are ignored; a failed focus clears it again.
     */
    private boolean mBlnIsTakePicture = false;

    public static final int TAKE_PICTURE = 3;

    /**
     * Key used both for the requested output path in the incoming intent and for the saved path in
     * the result intent.
     */
    public static final String TAKE_PICTURE_PTHA = "path";

    private String mStrJPEGpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	Window window = getWindow();
	// 去掉Activity上面的状态栏
	window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// 让屏幕这样不会黑屏
	window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	// 强制为竖屏
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	super.onCreate(savedInstanceState, R.layout.activity_take_picture);
    }

    @Override
    public void initObject() {
	super.initObject();
	Intent intent = getIntent();
	// Without this extra mStrJPEGpath stays null; a picture is then taken but not saved, and the
	// activity still finishes.
	if (intent != null) {
	    mStrJPEGpath = intent.getStringExtra(TAKE_PICTURE_PTHA);
	}
    }

    @Override
    public void findViews() {
	super.findViews();
	mSurfaceView = (SurfaceView) findViewById(R.id.take_picture);
	mSurfaceHolder = mSurfaceView.getHolder();
	mSurfaceHolder.addCallback(this);
	mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void onClick(View v) {
	super.onClick(v);
	int id = v.getId();
	if (id == R.id.take_picture_btn_back) {
	    finish();
	} else if (id == R.id.take_picture_btn_sure) {
	    if (!mBlnIsTakePicture) {
		// This activity is the focus callback; setting the flag afterwards makes further presses
		// no-ops until focus fails.
		mCamera.autoFocus(this);
		mBlnIsTakePicture = true;
	    }
	}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
	    int height) {
	// surfaceChanged can run more than once per surface; the null check opens the camera only the
	// first time.
	if (mCamera == null) {
	    // 执行初始化工作
	    try {
		mCamera = Camera.open();
		mCamera.setPreviewDisplay(holder);
		mCamera.startPreview();
		mCamera.autoFocus(null);

		Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片的保存格式
		DisplayMetrics displayMetrics = UtilSystem.getSize(this);
		// Screen height goes in as preview width and screen width as height, matching the
		// 90-degree display rotation set below for the forced portrait screen.
		parameters.setPreviewSize(displayMetrics.heightPixels,
			displayMetrics.widthPixels);// 设置预览图像的尺寸
		mCamera.setDisplayOrientation(90);
		parameters.set("orientation", "portrait");
		parameters.set("rotation", 90);
		mCamera.setParameters(parameters);
	    } catch (Exception e) {
		// The finally block still runs. It shows the toast and finishes only when Camera.open left
		// mCamera null. If a later step threw, the camera stays open and the screen stays up.
		return;
	    } finally {
		if (mCamera == null) {
		    makeToast("打开摄像头失败");
		    finish();
		}
	    }

	}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
	// Clearing mCamera lets a later surfaceChanged open the camera again.
	if (mCamera != null) {
	    mCamera.stopPreview();
	    mCamera.release();
	    mCamera = null;
	    mSurfaceHolder = null;
	    mSurfaceView = null;
	}
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
	// Focus success captures with only the JPEG callback; failure clears the flag so the next
	// press refocuses.
	if (success)
	    mCamera.takePicture(null, null, mPicture);
	else
	    mBlnIsTakePicture = false;// 对焦失败，下次按下重新对焦
    }

    /**
     * 将拍得的JPEG数据保存到mStrJPEGpath，并把路径作为结果返回。
     */
    private PictureCallback mPicture = new PictureCallback() {
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	    // With no path, nothing is written and no result is set, so the caller receives the
	    // default RESULT_CANCELED.
	    if (mStrJPEGpath != null) {
		File pictureFile = new File(mStrJPEGpath);
		File parentFile = pictureFile.getParentFile();
		// Missing parent directories are created; the second exists check catches a failed mkdirs.
		if (!parentFile.exists()) {
		    parentFile.mkdirs();
		}
		if (parentFile.exists()) {
		    // A save failure is only printed, leaving the result unset.
		    try {
			UtilFile.saveFile(data, pictureFile);
			Intent intent = new Intent();
			intent.putExtra(TAKE_PICTURE_PTHA, mStrJPEGpath);
			setResult(RESULT_OK, intent);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		} else {
		    makeToast("文件路径错误，请检查sd卡空间是否足够!");
		}
	    }
	    // Preview stops and the screen closes whatever the save outcome; the camera itself is
	    // released in surfaceDestroyed.
	    mCamera.stopPreview();
	    TakePictureActivity.this.finish();
	}
    };
}
