/*
 * Runs the base library's screens and helpers under Robolectric, most tests starting from a fresh
 * Activity. crash stores an exception through the installed handler's storing method, and the
 * crash tests read the database back and walk the log list to its detail screen. Other tests drive
 * the HTML viewer, the camera screen's surface and focus callbacks, open file handles counted
 * through /proc/self/fd, the ad banner's title and index dots, the keyboard helper, and removal of
 * a destroyed screen from the activity list.
 */
package com.example.baseprojct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.baseprojct.exception.DBExceptionManager;
import com.example.baseprojct.exception.ExceptionCatch;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.interf.AbstractFragmentActivity;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.ImagSelect;
import com.example.baseprojct.util.UtilAdvertisement;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilImage;
import com.example.baseprojct.util.UtilSystem;
import com.example.baseproject.R;
import com.selleno.outplay.adapter.NavigationItemPhotoIndex;

/**
 * The base library's screens: crash record and log (B1, B2), HTML viewer (B3), camera (B4); its image
 * files, ad banner and keyboard helper.
 */
public class BaseJobsTest extends BaseTestSupport {

	/** What the app's crash handler does with a crash before it ends the process. */
	private static Context crash(String message) {
		Context app = RuntimeEnvironment.getApplication();
		// The app installed its handler; uncaughtException would end the test JVM after storing, so
		// the test stores through the same method it calls and stops there.
		assertSame(ExceptionCatch.newInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The wrapper hides the exception the tests look for, so the stored text must include the
		// cause's class and message.
		ExceptionCatch.newInstance().collectionExcetpion(app,
				new RuntimeException("outer", new IllegalStateException(message)));
		return app;
	}

	@Test
	public void b1CrashIsStored() {
		Context app = crash("boom");
		// Reads the table written by the handler directly, with columns in the order checked
		// below.
		Cursor cursor = new DBExceptionManager(app).getReadableDatabase()
				.rawQuery("select EXCEPTION, versionName, versionCode, MODEL from ExceptionModel", null);
		// Robolectric gives each test a fresh application database, so the single crash yields
		// exactly one row.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertTrue(cursor.getString(0).contains("IllegalStateException: boom"));
		assertEquals("1.0", cursor.getString(1));
		assertEquals(1, cursor.getInt(2));
		// The device model is stored as reported by the build.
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
		// Running the looper lets the list fill in from its adapter before the rows are counted.
		idle();
		assertEquals(2, listView.getAdapter().getCount());
		// The second row is the later crash. Its title is the first stack line, which points into
		// crash.
		TextView title = (TextView) listView.getChildAt(1).findViewById(R.id.common_txt_title);
		assertTrue(title.getText().toString().startsWith("at com.example.baseprojct.BaseJobsTest.crash"));

		// Tapping the row starts the detail screen, and its intent carries what is needed to show
		// that record.
		touch(listView.getChildAt(1));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ExceptionDetailActivity.class.getName(), next.getComponent().getClassName());
		ExceptionDetailActivity detail = Robolectric.buildActivity(ExceptionDetailActivity.class, next).setup().get();
		String text = ((TextView) detail.findViewById(R.id.text)).getText().toString();
		// The detail text opens with versionCode, versionName and EXCEPTION lines, in that order.
		assertTrue(text, text.startsWith("versionCode:1\nversionName:1.0\nEXCEPTION:"));
		assertTrue(text.contains("IllegalStateException: second"));
	}

	@Test
	public void b3WebFileShowsHtml() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebFileActivity.class);
		// The type extra marks KEY_DATA as markup, and the exact markup must reach the WebView's
		// last loadData.
		intent.putExtra(WebFileActivity.KEY_TYPE, WebFileActivity.WEB_TYPE_STR);
		intent.putExtra(WebFileActivity.KEY_DATA, "<html><body><p>你好</p></body></html>");
		WebFileActivity activity = Robolectric.buildActivity(WebFileActivity.class, intent).setup().get();
		// Found through the window's decor view, which also proves the WebView was placed in the
		// screen.
		WebView shown = (WebView) activity.getWindow().getDecorView().findViewById(R.id.web);
		assertTrue(shown.isAttachedToWindow());
		assertEquals("<html><body><p>你好</p></body></html>", shadowOf(shown).getLastLoadData().data);
	}

	@Test
	public void b4TakePictureReturnsThePath() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ImagSelect.IMG_TAKE_PICTURE(caller);
		Intent sent = shadowOf(caller).getNextStartedActivityForResult().intent;
		// The target path is read from the request before the camera screen runs, so the result
		// can be compared with it.
		String path = sent.getStringExtra(TakePictureActivity.TAKE_PICTURE_PTHA);
		TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class, sent).setup().get();
		// The surface comes up: the screen opens the camera into it.
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.take_picture);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// A surface change of 480×800 is what makes the screen open the camera and start its
		// preview.
		holder.emitSurfaceChanged(0, 480, 800);
		// mCamera is read by reflection because the screen exposes no getter for the device it
		// opened.
		Camera device = ReflectionHelpers.getField(camera, "mCamera");
		assertTrue(shadowOf(device).isPreviewing());
		// The screen goes to the background and back: the camera opens again into the new surface.
		camera.surfaceDestroyed(holder);
		holder.emitSurfaceChanged(0, 480, 800);
		device = ReflectionHelpers.getField(camera, "mCamera");
		assertSame(holder, shadowOf(device).getPreviewDisplay());

		// A failed focus takes no picture; the next press focuses again.
		touch(camera.findViewById(R.id.take_picture_btn_sure));
		// A failed focus must neither take the picture nor finish the screen.
		shadowOf(device).invokeAutoFocusCallback(false, device);
		assertFalse(camera.isFinishing());
		touch(camera.findViewById(R.id.take_picture_btn_sure));
		// The second press must request focus again rather than shoot without it.
		assertTrue(shadowOf(device).hasRequestedAutoFocus());
		shadowOf(device).invokeAutoFocusCallback(true, device);
		// A successful focus takes the picture, and the screen finishes with RESULT_OK, the same
		// path, and a file on disk.
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(path, shadowOf(camera).getResultIntent().getStringExtra("path"));
		assertTrue(new File(path).isFile());
	}

	/** How many times this process holds the file open. */
	private static int opened(File file) throws IOException {
		// Canonical form, because the /proc links resolve to absolute paths with symlinks
		// followed.
		Path path = file.getCanonicalFile().toPath();
		int count = 0;
		// Each entry under /proc/self/fd is a link to a file this process holds open, so this
		// count only works on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor can close between the listing and the link read; that IOException
				// is skipped.
				if (path.equals(Files.readSymbolicLink(fd.toPath())))
					count++;
			} catch (IOException closed) {
			}
		}
		return count;
	}

	@Test
	public void savedAndCompressedImagesLeaveNoFileOpen() throws Exception {
		// After saving and after each compression variant (file, parameters, content Uri, URL), no
		// descriptor on the image may remain open.
		File image = UtilFile.saveFile(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		assertEquals(0, opened(image));
		UtilImage.CompressionImage(image, 40, 30);
		assertEquals(0, opened(image));
		UtilImage.CompressionImageByParamater(image, 40, 30, new ImageViewParameter());
		assertEquals(0, opened(image));
		UtilImage.CompressionImage(Uri.fromFile(image), RuntimeEnvironment.getApplication().getContentResolver(), 40, 30);
		assertEquals(0, opened(image));
		UtilImage.CompressionImage(image.toURI().toURL(), 40, 30);
		assertEquals(0, opened(image));
	}

	/** The ad banner over the given pages, with a title under it, shown on a screen. */
	private static UtilAdvertisement<String> banner(ViewPager pager, TextView title, List<String> ads) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(activity);
		// A 200×200 pager gets a real size, so its pages are laid out and selection changes fire.
		screen.addView(pager, new LinearLayout.LayoutParams(200, 200));
		screen.addView(title);
		activity.setContentView(screen);
		UtilAdvertisement<String> banner = new UtilAdvertisement<String>(pager, ads, BaseWidgetsTest.Page.class);
		// The title for each page index is taken from the same list the banner shows.
		banner.setAdvTitle(title, index -> ads.get(index));
		return banner;
	}

	@Test
	public void bannerTitleFollowsPagesWithoutIndexMarks() {
		ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
		TextView title = new TextView(RuntimeEnvironment.getApplication());
		UtilAdvertisement<String> banner = banner(pager, title, new ArrayList<String>(Arrays.asList("一", "二", "三")));
		banner.prepare();
		idle();
		assertEquals("一", title.getText().toString());
		// Moving to index 2 must update the title to the third ad.
		pager.setCurrentItem(2);
		idle();
		assertEquals("三", title.getText().toString());
	}

	@Test
	public void bannerGrowingTwiceShowsEachIndexMarkOnce() throws Exception {
		ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
		TextView title = new TextView(RuntimeEnvironment.getApplication());
		LinearLayout dots = new LinearLayout(RuntimeEnvironment.getApplication());
		List<String> ads = new ArrayList<String>();
		UtilAdvertisement<String> banner = banner(pager, title, ads);
		// Index marks go into dots, one NavigationItemPhotoIndex per ad.
		banner.setAdvIndex(dots, NavigationItemPhotoIndex.class);
		banner.prepare();
		// The second batch comes right after the first, while its marks are still being built.
		ads.addAll(Arrays.asList("一", "二", "三"));
		banner.noteDataChange();
		ads.addAll(Arrays.asList("四", "五"));
		banner.noteDataChange();
		long end = System.currentTimeMillis() + 5000;
		// Marks are built off the main thread, so this polls for up to 5 seconds.
		while (dots.getChildCount() < 5 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		// A further 100 ms lets any duplicate marks from the first notice arrive before the count
		// is checked.
		Thread.sleep(100);
		idle();
		assertEquals(5, dots.getChildCount());
		// After the rebuild the first mark stays selected for the first page.
		assertTrue(dots.getChildAt(0).isSelected());
	}

	@Test
	public void keyboardAskedHiddenStaysHidden() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The false argument asks the helper to hide the keyboard; it must not be shown
		// afterwards.
		UtilSystem.SoftInputManager(activity, false);
		InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(shadowOf(input).isSoftInputVisible());
	}

	/** A screen of the app's kind built on AbstractFragmentActivity. */
	public static class FragmentScreen extends AbstractFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// A bare FrameLayout serves as the content, so the base class's lifecycle runs without
			// a layout file.
			super.onCreate(savedInstanceState, new FrameLayout(this));
		}
	}

	@Test
	public void destroyedFragmentScreenLeavesTheList() {
		ActivityController<FragmentScreen> controller = Robolectric.buildActivity(FragmentScreen.class).setup();
		// While the screen is live, findActivity returns that instance. After destroy it must
		// return null, so the list drops the screen.
		assertSame(controller.get(), AbstractActivity.findActivity(FragmentScreen.class));
		controller.pause().stop().destroy();
		assertNull(AbstractActivity.findActivity(FragmentScreen.class));
	}
}
