/*
 * Starts either a camera capture or a gallery image pick from an Activity or a support Fragment,
 * so the result comes back to that caller's onActivityResult. Capture launches use request code
 * RESULT_TAKE_PICTURE and picks use RESULT_SELECT_IMG. The capture methods each name a new jpg
 * under UtilFile.CACH_IMG_PATH from the current time in milliseconds.
 */
package com.example.baseprojct.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.example.baseprojct.TakePictureActivity;

import java.io.File;

public class ImagSelect {

	public static final int RESULT_TAKE_PICTURE = 0;
	public static final int RESULT_SELECT_IMG = 1;

	public static void IMG_TAKE_PICTURE(Fragment fragment){
		// The path goes to TakePictureActivity only as the "path" extra, since this method returns
		// nothing.
		String path = String.format(UtilFile.CACH_IMG_PATH + "/%s.jpg", System.currentTimeMillis());
		Intent it = new Intent(fragment.getActivity(), TakePictureActivity.class);
		it.putExtra("path", path);
		fragment.startActivityForResult(it, RESULT_TAKE_PICTURE);
	}
	
	public static void IMG_TAKE_PICTURE(Activity activity){
		String path = String.format(UtilFile.CACH_IMG_PATH + "/%s.jpg", System.currentTimeMillis());
		Intent it = new Intent(activity, TakePictureActivity.class);
		it.putExtra("path", path);
		activity.startActivityForResult(it, RESULT_TAKE_PICTURE);
	}	
	
	public static void IMG_SELECT(Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_PICK);
		}
		activity.startActivityForResult(intent, RESULT_SELECT_IMG);
	}
	
	public static void IMG_SELECT(Fragment fragment) {
		Intent intent = new Intent();
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_PICK);
		}
		// The Fragment overload sends the result to the fragment's own onActivityResult, not to
		// its activity's.
		fragment.startActivityForResult(intent, RESULT_SELECT_IMG);
	}

	/**
	 * @Description: 拍照
	 */
	public static File IMG_CAPTURE(Activity activity) {
		final Intent imagecapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File imgsource = new File(String.format(UtilFile.CACH_IMG_PATH
				+ "/%s.jpg", System.currentTimeMillis()));
		UtilFile.checkIsExist(imgsource);
		File path = imgsource.getParentFile();
		// When the parent folder is missing, the method shows a hint, skips the launch and returns
		// null, so callers must check for null.
		if (path.exists()) {
			Uri source = Uri.fromFile(imgsource);
			imagecapture.putExtra(MediaStore.EXTRA_OUTPUT, source);
			imagecapture.putExtra("orientation", 0);
			activity.startActivityForResult(imagecapture,
					RESULT_TAKE_PICTURE);
		} else {
			UtilMessage.hintMessage(activity, "打开摄像头失败，请重新拍照");
			imgsource = null;
		}
		// The caller has to keep this file, because the camera writes its output to the
		// EXTRA_OUTPUT location.
		return imgsource;

	}

}
