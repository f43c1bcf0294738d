/*
 * Robolectric tests of ActivitiesCreateActivitiy filling its form, adding photos and friends, and
 * handing the submit to ProgressService. Gallery is a ContentProvider registered under authority
 * "media". It maps content uris to files it was given and answers path queries and scan calls, so
 * gallery picks and camera output resolve to real JPEGs written by photo. Robolectric does not run
 * a started service itself, so each test builds ProgressService from the recorded intent and
 * starts it. The results are then checked in the stub server's store and in the text of upload
 * notification 1.
 */
package com.selleno.outplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.baseprojct.widget.PullRefreshListView;
import com.selleno.outplay.service.ProgressService;

import stubserver.Store;

/** Creating an activity with photos and friends, uploaded by ProgressService (job A30). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolCreateTest extends AppTestCase {

	/**
	 * The system's picture store (authority "media"): the files of its pictures under "_data", and
	 * a new entry for each file it is asked to scan (as a camera intent's file output is).
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared by every instance and cleared only in onCreate. It is never shrunk otherwise, so
		 * size + 1 gives each added file a fresh number.
		 */
		static final Map<Uri, String> files = new HashMap<>();

		static Uri add(File file) {
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri, file.getAbsolutePath());
			return uri;
		}

		@Override
		public boolean onCreate() {
			files.clear();
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The method name and extras are ignored; arg is taken as a file path, and its new uri
			// comes back under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection and selection are ignored; the cursor always has one row with one _data
			// column, which is null for an uri never added.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { files.get(uri) });
			return cursor;
		}

		/** The file behind a picture's uri. */
		static File file(Uri uri) {
			// The uri must have been added; otherwise the map gives null, and the File constructor
			// throws a NullPointerException.
			return new File(files.get(uri));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo as a camera writes it: a JPEG of noise. */
	static void photo(File file, int seed) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		Random random = new Random(seed);
		int[] pixels = new int[320 * 240];
		for (int i = 0; i < pixels.length; i++) {
			// The alpha bits keep each pixel opaque; nextInt(0xffffff) gives 0 to 0xfffffe. A
			// different seed gives different bytes, so the uploaded file can be matched to one
			// photo.
			pixels[i] = 0xff000000 | random.nextInt(0xffffff);
		}
		bitmap.setPixels(pixels, 0, 320, 0, 0, 320, 240);
		// Creates missing directories so the stream can be opened under a fresh cache path.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Picks a photo from the gallery through the add button, as the system answers the pick. */
	static void pickFromGallery(Activity create) throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		photo(picked, 1);
		create.findViewById(R.id.activities_create_img_add_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_btn_gallery).performClick();
		// The pick is answered with RESULT_OK and an uri Gallery knows, so a query on it yields
		// the file's path.
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Gallery.add(picked)));
	}

	/** The text of an upload notification. */
	static String notice(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when no notification with this id is posted or it was cancelled, which is how the
		// tests see it removed.
		Notification notification = shadowOf(manager).getNotification(id);
		if (notification == null) {
			return null;
		}
		// The notification's RemoteViews is inflated with no parent just to read its title text.
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
		return ((TextView) view.findViewById(R.id.notification_txt_title)).getText().toString();
	}

	@Test
	public void createWithPhotosAndFriends() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		loginAs("13800000001", "123456");
		Activity create = Robolectric.buildActivity(ActivitiesCreateActivitiy.class).setup().get();
		settle(300);
		type(create, R.id.activities_create_edt_title, "湖边烧烤");
		type(create, R.id.activities_create_edt_description, "周末一起去湖边烧烤，自带食材");
		type(create, R.id.activities_create_edt_address, "西湖边");

		// the start time through its dialog
		create.findViewById(R.id.activities_create_txt_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((DatePicker) time.findViewById(R.id.date_picture_date)).updateDate(2099, 5, 1);
		((TimePicker) time.findViewById(R.id.date_picture_time)).setCurrentHour(9);
		((TimePicker) time.findViewById(R.id.date_picture_time)).setCurrentMinute(5);
		time.findViewById(R.id.date_picture_sure).performClick();
		// DatePicker months are zero-based, so updateDate(2099, 5, 1) shows as month 6. Fields are
		// unpadded here (9:5), while the server later gets 2099-06-01 09:05:00.
		assertEquals("2099-6-1 9:5:00",
				((TextView) create.findViewById(R.id.activities_create_txt_time)).getText().toString());

		// the access limit from its list
		TextView limit = create.findViewById(R.id.activities_create_txt_limit);
		limit.performClick();
		PullRefreshListView limits = (PullRefreshListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		waitFor("the limits", () -> limits.getAdapter().getCount() == 4);
		settle(100);
		// Entry 2 of the four is expected to read 仅好友可见 and is sent as access 2.
		SchoolListTest.tap(limits, 2);
		assertEquals("仅好友可见", limit.getText().toString());

		// a photo from the gallery and one from the camera
		pickFromGallery(create);
		create.findViewById(R.id.activities_create_img_add_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_btn_shot).performClick();
		Intent shot = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera's output uri must resolve through Gallery. The file is written after the
		// intent and before the result, as a camera would, and the result carries no data.
		File taken = Gallery.file((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		photo(taken, 2);
		shadowOf(create).receiveResult(shot, Activity.RESULT_OK, null);
		LinearLayout photos = create.findViewById(R.id.activities_create_lly_img);
		assertEquals(2, photos.getChildCount());

		// the photo manager: the gallery one is removed
		photos.getChildAt(0).performClick();
		Activity manager = Robolectric.buildActivity(PhotoActivity.class, shadowOf(create).getNextStartedActivity())
				.setup().get();
		manager.findViewById(R.id.head_img_detail).performClick();
		assertEquals(1, photos.getChildCount());
		assertTrue(!manager.isFinishing());

		// friends: bob from the friend picker
		create.findViewById(R.id.activities_create_img_add_friends).performClick();
		Intent pickFriends = shadowOf(create).getNextStartedActivityForResult().intent;
		Activity friends = Robolectric.buildActivity(UserFriendsList.class, pickFriends).setup().get();
		ListView friendList = friends.findViewById(R.id.list);
		waitFor("the friends", () -> friendList.getAdapter().getCount() >= 3);
		settle(100);
		// Adapter position 1 is expected to be bob, as the assertion below checks.
		SchoolListTest.tap(friendList, 1);
		// The result code is read after finish, so the picker has set it.
		friends.finish();
		shadowOf(create).receiveResult(pickFriends, shadowOf(friends).getResultCode(), null);
		LinearLayout invited = create.findViewById(R.id.activities_create_lly_friend);
		assertEquals(1, invited.getChildCount());
		assertEquals("bob", ((TextView) invited.getChildAt(0).findViewById(R.id.school_activities_txt_title)).getText()
				.toString());

		// submit, and the upload service does the rest
		int before = server.store.activities.size();
		create.findViewById(R.id.activities_create_btn_create).performClick();
		Intent service = shadowOf(create).getNextStartedService();
		assertEquals(ProgressService.class.getName(), service.getComponent().getClassName());
		// The service runs only because it is built and started here.
		Robolectric.buildService(ProgressService.class, service).create().startCommand(0, 1);
		waitFor("the new activity", () -> server.store.activities.size() == before + 1);
		Store.Activity made = null;
		// The loop keeps the last activity the store's values yield, which is taken as the new
		// one.
		for (Store.Activity activity : server.store.activities.values()) {
			made = activity;
		}
		assertEquals("湖边烧烤", made.name);
		assertEquals("西湖边", made.addr);
		assertEquals("2099-06-01 09:05:00", made.begin_time);
		assertEquals(2, made.access);
		assertEquals(1, made.creator);
		assertEquals(1, made.imgs.size());
		// Only the camera photo (seed 2) remains, and its bytes must arrive unchanged.
		assertArrayEquals(Files.readAllBytes(taken.toPath()), server.store.file(made.imgs.get(0)));
		Store.Dynamic invitation = server.store.dynamics.get(server.store.dynamics.size() - 1);
		// The invitation goes to bob (uid 2) as a dynamic of type 1000, whose handle is the new
		// activity's id.
		assertEquals(2, invitation.uid);
		assertEquals(1000, invitation.type);
		assertEquals(String.valueOf(made.id), invitation.handle);
		// The result text must show before the notification is removed; the second wait depends on
		// the first having passed.
		waitFor("the result notice", () -> "活动发布成功".equals(notice(1)));
		waitFor("the notice removed", () -> notice(1) == null);
		// the dialog said so at once; its "go" button leaves the form
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
		assertTrue(create.isFinishing());
	}

	@Test
	public void missingTitleOrTimeIsSaid() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		loginAs("13800000001", "123456");
		Activity create = Robolectric.buildActivity(ActivitiesCreateActivitiy.class).setup().get();
		settle(300);
		type(create, R.id.activities_create_edt_description, "周末一起去湖边烧烤");
		type(create, R.id.activities_create_edt_address, "西湖边");
		pickFromGallery(create);
		create.findViewById(R.id.activities_create_btn_create).performClick();
		// An empty title is refused on the client: a toast, and no service is started.
		assertEquals("活动标题不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(create).getNextStartedService());

		// no start time: the server refuses, and the notification says why
		type(create, R.id.activities_create_edt_title, "湖边烧烤");
		int before = server.store.activities.size();
		// The time is still unset; it is not checked on the client, so the service starts and the
		// server's refusal reaches notification 1.
		create.findViewById(R.id.activities_create_btn_create).performClick();
		Robolectric.buildService(ProgressService.class, shadowOf(create).getNextStartedService()).create()
				.startCommand(0, 1);
		waitFor("the refusal", () -> "请选择活动开始时间".equals(notice(1)));
		// A refused submit adds no activity to the store.
		assertEquals(before, server.store.activities.size());
	}
}
