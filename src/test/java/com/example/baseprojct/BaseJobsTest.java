package com.example.baseprojct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.baseprojct.exception.DBExceptionManager;
import com.example.baseprojct.exception.ExceptionCatch;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.interf.AbstractFragmentActivity;
import com.example.baseprojct.util.ImagSelect;
import com.example.baseproject.R;

/** The base library's screens: crash record and log (B1, B2), HTML viewer (B3), camera (B4). */
public class BaseJobsTest extends BaseTestSupport {

	/** What the app's crash handler does with a crash before it ends the process. */
	private static Context crash(String message) {
		Context app = RuntimeEnvironment.getApplication();
		// The app installed its handler; uncaughtException would end the test JVM after storing, so
		// the test stores through the same method it calls and stops there.
		assertSame(ExceptionCatch.newInstance(), Thread.getDefaultUncaughtExceptionHandler());
		ExceptionCatch.newInstance().collectionExcetpion(app,
				new RuntimeException("outer", new IllegalStateException(message)));
		return app;
	}

	@Test
	public void b1CrashIsStored() {
		Context app = crash("boom");
		Cursor cursor = new DBExceptionManager(app).getReadableDatabase()
				.rawQuery("select EXCEPTION, versionName, versionCode, MODEL from ExceptionModel", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertTrue(cursor.getString(0).contains("IllegalStateException: boom"));
		assertEquals("1.0", cursor.getString(1));
		assertEquals(1, cursor.getInt(2));
		assertEquals(android.os.Build.MODEL, cursor.getString(3));
		cursor.close();
	}

	@Test
	public void b2CrashLogListAndDetail() {
		crash("first");
		crash("second");
		ExceptionActivity list = Robolectric
				.buildActivity(ExceptionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExceptionActivity.class))
				.setup().get();
		ListView listView = (ListView) list.findViewById(R.id.list);
		idle();
		assertEquals(2, listView.getAdapter().getCount());
		TextView title = (TextView) listView.getChildAt(1).findViewById(R.id.common_txt_title);
		assertTrue(title.getText().toString().startsWith("at com.example.baseprojct.BaseJobsTest.crash"));

		touch(listView.getChildAt(1));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ExceptionDetailActivity.class.getName(), next.getComponent().getClassName());
		ExceptionDetailActivity detail = Robolectric.buildActivity(ExceptionDetailActivity.class, next).setup().get();
		String text = ((TextView) detail.findViewById(R.id.text)).getText().toString();
		assertTrue(text, text.startsWith("versionCode:1\nversionName:1.0\nEXCEPTION:"));
		assertTrue(text.contains("IllegalStateException: second"));
	}

	@Test
	public void b3WebFileShowsHtml() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebFileActivity.class);
		intent.putExtra(WebFileActivity.KEY_TYPE, WebFileActivity.WEB_TYPE_STR);
		intent.putExtra(WebFileActivity.KEY_DATA, "<html><body><p>你好</p></body></html>");
		WebFileActivity activity = Robolectric.buildActivity(WebFileActivity.class, intent).setup().get();
		WebView shown = (WebView) activity.getWindow().getDecorView().findViewById(R.id.web);
		assertTrue(shown.isAttachedToWindow());
		assertEquals("<html><body><p>你好</p></body></html>", shadowOf(shown).getLastLoadData().data);
	}

	@Test
	public void b4TakePictureReturnsThePath() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ImagSelect.IMG_TAKE_PICTURE(caller);
		Intent sent = shadowOf(caller).getNextStartedActivityForResult().intent;
		String path = sent.getStringExtra(TakePictureActivity.TAKE_PICTURE_PTHA);
		TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class, sent).setup().get();
		// The surface comes up: the screen opens the camera into it.
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.take_picture);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		holder.emitSurfaceChanged(0, 480, 800);
		Camera device = ReflectionHelpers.getField(camera, "mCamera");
		assertTrue(shadowOf(device).isPreviewing());

		// A failed focus takes no picture; the next press focuses again.
		touch(camera.findViewById(R.id.take_picture_btn_sure));
		shadowOf(device).invokeAutoFocusCallback(false, device);
		assertFalse(camera.isFinishing());
		touch(camera.findViewById(R.id.take_picture_btn_sure));
		assertTrue(shadowOf(device).hasRequestedAutoFocus());
		shadowOf(device).invokeAutoFocusCallback(true, device);
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(path, shadowOf(camera).getResultIntent().getStringExtra("path"));
		assertTrue(new File(path).isFile());
	}

	/** A screen of the app's kind built on AbstractFragmentActivity. */
	public static class FragmentScreen extends AbstractFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState, new FrameLayout(this));
		}
	}

	@Test
	public void destroyedFragmentScreenLeavesTheList() {
		ActivityController<FragmentScreen> controller = Robolectric.buildActivity(FragmentScreen.class).setup();
		assertSame(controller.get(), AbstractActivity.findActivity(FragmentScreen.class));
		controller.pause().stop().destroy();
		assertNull(AbstractActivity.findActivity(FragmentScreen.class));
	}
}
