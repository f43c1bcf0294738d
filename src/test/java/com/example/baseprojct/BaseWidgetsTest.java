package com.example.baseprojct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.baseprojct.adapter.ItemPopWindow;
import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.UtilAdvertisement;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.util.UtilNavigation;
import com.example.baseprojct.widget.CopyOfPullRefreshListView;
import com.example.baseprojct.widget.DialogDateTime;
import com.example.baseprojct.widget.HorizontalScrollViewSelf;
import com.example.baseprojct.widget.ImageViewClick;
import com.example.baseprojct.widget.LinearlayoutDeleteItem;
import com.example.baseprojct.widget.ListViewUpglideRefresh;
import com.example.baseprojct.widget.LoadingNoHead;
import com.example.baseprojct.widget.ScrollViewSelf;
import com.example.baseprojct.widget.DialogDateTimeSys;
import com.example.baseprojct.widget.DialogFactory;
import com.example.baseprojct.widget.LinearlayoutFling;
import com.example.baseprojct.widget.ListViewHorizontalSlide;
import com.example.baseprojct.widget.PopWindowList;
import com.example.baseprojct.widget.PullRefreshListView;
import com.example.baseprojct.widget.PullRefreshScrollView;
import com.example.baseprojct.widget.RelativeyoutFling;
import com.example.baseprojct.widget.RoundProgress;
import com.example.baseproject.R;
import com.selleno.outplay.adapter.NavigationItemPhotoIndex;

/** The library's widgets and dialogs as callers use them (B7), with the error paths they rest on. */
public class BaseWidgetsTest extends BaseTestSupport {
	private Activity activity;

	@Before
	public void openScreen() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private <V extends View> V show(V view) {
		activity.setContentView(view);
		idle();
		return view;
	}

	/** A row that slides left to show a 60 px button, as the app's rows do. */
	public static class SlideRow extends AbstractItemScrollLeft<String> {
		@Override
		public void findView(View view) {
			mView = view;
			mIntMaxScrollX = 60;
			super.findView(view);
		}

		@Override
		public void setData(String t, int index) {
			((TextView) mView.findViewById(R.id.common_txt_title)).setText(t);
		}

		@Override
		public int getLayoutId() {
			return R.layout.item_exception;
		}
	}

	private AdapterNoType<String> rows(String... names) {
		return new AdapterNoType<String>(new ArrayList<String>(Arrays.asList(names)), activity, SlideRow.class);
	}

	@Test
	public void pullRefreshListRefreshesPagesAndSlidesRows() {
		PullRefreshListView list = new PullRefreshListView(activity, null);
		int[] refreshed = new int[1];
		List<Integer> pages = new ArrayList<Integer>();
		list.setPullRefreshListener(() -> refreshed[0]++);
		list.setLoadPage((page, size) -> pages.add(page));
		list.openHorizonFling();
		list.setItemCount(45);
		list.setAdapter(rows("a", "b", "c"));
		show(list);
		// The footer is shown and near the end: the next page is asked for.
		assertEquals(Arrays.asList(1), pages);

		// Pull down from the top: the header passes its height, the list refreshes once.
		drag(list.getChildAt(1), 0, 20, 12);
		assertEquals(1, refreshed[0]);
		list.endRefresh();

		// A sideways swipe that starts on the footer (a row with no item) moves no row.
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals(null, footer.getTag());
		drag(footer, -15, 0, 12);
		assertEquals(0, list.getChildAt(3).getScrollX());

		// A left swipe on a row opens its button.
		View row = list.getChildAt(2);
		drag(row, -15, 0, 12);
		assertEquals(60, row.getScrollX());
		assertTrue(((SlideRow) row.getTag()).isScrollToLeft());

		// Sideways swiping without a refresh, over rows that do not slide: no drag moves a row.
		PullRefreshListView plain = new PullRefreshListView(activity, null);
		plain.openHorizonFling();
		plain.setAdapter(new AdapterNoType<String>(Arrays.asList("甲", "乙"), activity, Page.class));
		show(plain);
		drag(plain.getChildAt(0), 0, 20, 12);
		drag(plain.getChildAt(0), -15, 0, 12);
		assertEquals(0, plain.getChildAt(0).getScrollX());
	}

	@Test
	public void tabNavigationFlings() {
		List<String> said = new ArrayList<String>();
		List<UtilNavigation.ItemNavigation> tabs = new ArrayList<UtilNavigation.ItemNavigation>();
		for (int i = 0; i < 3; i++) {
			int tab = i;
			tabs.add(new UtilNavigation.ItemNavigation() {
				public Object setUnSelected() {
					said.add("off " + tab);
					return "left " + tab;
				}

				public void setSelected(int orientaFlag, Object arg) {
					said.add("on " + tab + " " + orientaFlag + " " + arg);
				}
			});
		}
		UtilNavigation navigation = new UtilNavigation(tabs);
		// With none selected a fling selects the first tab; the next moves on, leaving the old one once.
		assertTrue(navigation.onFling(-1));
		assertTrue(navigation.onFling(-1));
		assertEquals(1, navigation.getNowIndex());
		assertEquals(Arrays.asList("on 0 0 null", "off 0", "on 1 1 left 0"), said);
	}


	/** A RelativeyoutFling over one child, shown on the screen; each close is added to finished. */
	private RelativeyoutFling relativeFling(List<Boolean> finished) {
		RelativeyoutFling relative = new RelativeyoutFling(activity);
		View inner = new View(activity);
		relative.addView(inner, new ViewGroup.LayoutParams(-1, -1));
		relative.setOntuchView(inner);
		relative.setFlingListener(new RelativeyoutFling.OnFlingFinishListener() {
			public void scrollFinish(boolean finish) {
				finished.add(finish);
			}

			public void scrollIng(int posit) {
			}
		});
		return show(relative);
	}

	/** A LinearlayoutFling over one child, shown on the screen; each close is added to finished. */
	private LinearlayoutFling linearFling(List<Boolean> finished) {
		LinearlayoutFling linear = new LinearlayoutFling(activity);
		View list = new View(activity);
		linear.addView(list, new ViewGroup.LayoutParams(-1, -1));
		linear.setOntuchView(list);
		linear.setFlingListener(new LinearlayoutFling.OnFlingFinishListener() {
			public void scrollFinish(boolean finish) {
				finished.add(finish);
			}

			public void scrollIng(int top) {
			}
		});
		return show(linear);
	}

	@Test
	public void swipeRightClosesWhenMostlySideways() {
		// 30 px right and 12 px down per event: sideways, with a little drift.
		List<Boolean> finished = new ArrayList<Boolean>();
		RelativeyoutFling relative = relativeFling(finished);
		View inner = relative.getChildAt(0);
		ViewGroup screen = (ViewGroup) relative.getParent();
		drag(inner, 30, 12, 10);
		frames(relative, 1000);
		assertEquals(Arrays.asList(true), finished);
		assertTrue(screen.getScrollX() < -relative.getWidth() / 2);

		openScreen();
		LinearlayoutFling linear = linearFling(finished);
		View list = linear.getChildAt(0);
		// Mostly down: a scroll of the content, the screen stays.
		drag(list, 12, 30, 10);
		assertEquals(0, ((View) linear.getParent()).getScrollX());
		drag(list, 30, 12, 10);
		frames(linear, 1000);
		assertEquals(Arrays.asList(true, true), finished);
	}

	@Test
	public void swipeRightClosesWhenOneMoveSlowsDown() {
		// Right and down, one short move among them, then on to the right: a sideways swipe.
		float[] steps = { 10, 6, 10, 6, 2, 4, 10, 6, 10, 6, 40, 0, 40, 0, 40, 0, 40, 0 };
		List<Boolean> finished = new ArrayList<Boolean>();
		RelativeyoutFling relative = relativeFling(finished);
		finger(relative.getChildAt(0), MotionEvent.ACTION_UP, steps);
		frames(relative, 1000);
		assertEquals(Arrays.asList(true), finished);

		openScreen();
		LinearlayoutFling linear = linearFling(finished);
		finger(linear.getChildAt(0), MotionEvent.ACTION_UP, steps);
		frames(linear, 1000);
		assertEquals(Arrays.asList(true, true), finished);
	}

	@Test
	public void dialogsPickersAndPopups() {
		// Date and time from the platform pickers.
		int[] chosen = new int[5];
		new DialogDateTimeSys(activity, (y, m, d, h, min) -> chosen[0] = y * 10000 + m * 100 + d);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		touch(picker.getWindow().findViewById(R.id.date_picture_sure));
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH), chosen[0]);
		assertFalse(picker.isShowing());

		// The loading dialog.
		assertTrue(UtilMessage.showLoadingDialog(activity).isShowing());

		// The wheel dialog starts on 29 February 2000.
		DialogDateTime wheels = new DialogDateTime(activity);
		wheels.prepar();
		wheels.show();
		idle();
		// The day read is the one in the middle of the three shown.
		ListView days = (ListView) wheels.findViewById(R.id.dialog_datetime_picture_day);
		assertEquals(3, days.getChildCount());
		assertEquals(String.valueOf(wheels.getNowDay()), ((TextView) days.getChildAt(1)).getText().toString());

		// The picture-source sheet: gallery, then camera.
		ShadowActivity screen = shadowOf(activity);
		new DialogFactory().createImgSelect(activity);
		Dialog sheet = ShadowDialog.getLatestDialog();
		touch(sheet.getWindow().findViewById(R.id.select_btn_gallery));
		assertFalse(sheet.isShowing());
		Intent gallery = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// The device's media store: a camera intent for a file has the file scanned on its way.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		DialogFactory camera = new DialogFactory();
		camera.createImgSelect(activity);
		touch(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.select_btn_shot));
		Intent capture = screen.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(camera.getTakePhotoFile().isFile());

		// The drop-down list under an anchor, a row chosen by a tap.
		TextView anchor = show(new TextView(activity));
		List<PopWindowList.PopWindowIcon> items = Arrays.asList(new PopWindowList.PopWindowIcon("全部", R.drawable.base_index_on),
				new PopWindowList.PopWindowIcon("我的"));
		PopWindowList pop = new PopWindowList(activity,
				new AdapterNoType<PopWindowList.PopWindowIcon>(items, activity, ItemPopWindow.class));
		int[] tapped = { -1 };
		pop.setOnItemClickListener((parent, view, position, id) -> tapped[0] = position);
		pop.showAsDropDown(anchor);
		idle();
		ListView popList = (ListView) pop.getContentView();
		assertEquals("我的", ((TextView) popList.getChildAt(1).findViewById(R.id.popwindow_txt_title)).getText().toString());
		touch(popList.getChildAt(1));
		assertEquals(1, tapped[0]);
	}

	/** The device's media store, as far as a camera intent needs it: a scanned file gets a content address. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A banner page: the page's text. */
	public static class Page extends AbstractItem<String> {
		private TextView text;

		@Override
		public void findView(View view) {
			text = (TextView) view.findViewById(R.id.popwindow_txt_title);
		}

		@Override
		public void setData(String t, int index) {
			text.setText(t);
		}

		@Override
		public int getLayoutId() {
			return R.layout.item_popwindow;
		}
	}

	@Test
	public void bannerScrollViewsAndSlideList() throws Exception {
		// The ad banner: pages, one dot each, the current one selected, the title following.
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		ViewPager pager = new ViewPager(activity);
		LinearLayout dots = new LinearLayout(activity);
		TextView title = new TextView(activity);
		screen.addView(pager, new LinearLayout.LayoutParams(-1, 200));
		screen.addView(dots);
		screen.addView(title);
		show(screen);
		List<String> ads = new ArrayList<String>();
		UtilAdvertisement<String> banner = new UtilAdvertisement<String>(pager, ads, Page.class);
		banner.setAdvIndex(dots, NavigationItemPhotoIndex.class);
		banner.setAdvTitle(title, index -> ads.get(index));
		banner.prepare();
		ads.addAll(Arrays.asList("一", "二", "三"));
		banner.noteDataChange();
		long end = System.currentTimeMillis() + 5000;
		while (dots.getChildCount() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		pager.setCurrentItem(2);
		idle();
		assertTrue(dots.getChildAt(2).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		assertEquals("三", title.getText().toString());

		// A scrolling page pulled down refreshes.
		PullRefreshScrollView scroll = new PullRefreshScrollView(activity, null);
		TextView content = new TextView(activity);
		content.setText("内容");
		scroll.addView(content);
		// A second child goes under the first.
		TextView more = new TextView(activity);
		scroll.addView(more);
		assertEquals(content.getParent(), more.getParent());
		int[] refreshed = new int[1];
		scroll.setPullRefreshListener(() -> refreshed[0]++);
		show(scroll);
		drag(content, 0, 20, 12);
		assertEquals(1, refreshed[0]);

		// The list whose rows slide without being asked to.
		ListViewHorizontalSlide slide = new ListViewHorizontalSlide(activity, null);
		slide.setAdapter(rows("甲", "乙"));
		show(slide);
		drag(slide.getChildAt(0), -15, 0, 12);
		assertEquals(60, slide.getChildAt(0).getScrollX());
	}

	private static MotionEvent event(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void olderListsAndSmallViews() throws Exception {
		// The older pull list with the text-only header.
		View spinner = new View(activity);
		spinner.setVisibility(View.GONE);
		CopyOfPullRefreshListView copy = new CopyOfPullRefreshListView(activity, null);
		copy.setPullRefreshView(new LoadingNoHead(activity, spinner));
		int[] refreshed = new int[1];
		copy.setPullRefreshListener(() -> refreshed[0]++);
		copy.setAdapter(rows("a"));
		show(copy);
		drag(copy.getChildAt(1), 0, 20, 12);
		assertEquals(1, refreshed[0]);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Rows that do not slide stay put under a sideways swipe.
		CopyOfPullRefreshListView plain = new CopyOfPullRefreshListView(activity, null);
		plain.openLeftFling();
		plain.setAdapter(new AdapterNoType<String>(Arrays.asList("甲"), activity, Page.class));
		show(plain);
		drag(plain.getChildAt(0), -15, 0, 12);
		assertEquals(0, plain.getChildAt(0).getScrollX());

		// The list that loads its pages and its refresh on threads of its own.
		List<String> data = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		ListViewUpglideRefresh upglide = new ListViewUpglideRefresh(activity, null);
		upglide.setRefreshNow(() -> 2);
		upglide.setLoadingMore(4, data, (page, count) -> Arrays.asList("p" + page));
		upglide.setAdapter(new AdapterNoType<String>(data, activity, SlideRow.class));
		show(upglide);
		long end = System.currentTimeMillis() + 5000;
		while (data.size() < 4 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(Arrays.asList("a", "b", "c", "p1"), data);
		upglide.enterRefreshIng();
		end = System.currentTimeMillis() + 5000;
		while (data.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(Arrays.asList("p1", "p2"), data);
		// A pull taken over by a parent (a cancel, not a release) closes the header as a release does.
		View header = upglide.getChildAt(0);
		int hidden = header.getPaddingTop();
		finger(upglide.getChildAt(1), MotionEvent.ACTION_CANCEL, 0, 15, 0, 15);
		assertEquals(hidden, header.getPaddingTop());

		// A refresh while a page is still loading: that page is not shown, the refresh loads its own.
		CountDownLatch loading = new CountDownLatch(1);
		List<String> again = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		ListViewUpglideRefresh refresh = new ListViewUpglideRefresh(activity, null);
		refresh.setRefreshNow(() -> 2);
		refresh.setLoadingMore(4, again, (page, count) -> {
			if (loading.getCount() > 0) {
				try {
					loading.await();
				} catch (InterruptedException e) {
				}
				return Arrays.asList("old");
			}
			return Arrays.asList("p" + page);
		});
		refresh.setAdapter(new AdapterNoType<String>(again, activity, SlideRow.class));
		show(refresh);
		refresh.enterRefreshIng();
		Thread.sleep(200);
		idle();
		loading.countDown();
		end = System.currentTimeMillis() + 5000;
		while (!again.equals(Arrays.asList("p1", "p2")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(Arrays.asList("p1", "p2"), again);

		// The row that slides itself, and the image that dims while pressed.
		LinearlayoutDeleteItem item = show(new LinearlayoutDeleteItem(activity));
		item.scrollHorizontal(80, 0);
		frames(item, 500);
		assertEquals(80, item.getScrollX());
		// The round progress keeps a max it can divide by, and draws.
		RoundProgress round = show(new RoundProgress(activity));
		assertThrows(Exception.class, () -> round.setMax(0));
		round.setNowProgress(30);
		frames(round, 32);
		assertEquals(100, round.getMax());
		ImageViewClick image = show(new ImageViewClick(activity));
		image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		assertEquals(125, image.getImageAlpha());
		image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
		assertEquals(255, image.getImageAlpha());

		// Scroll views that leave a move across their axis to their parent.
		HorizontalScrollViewSelf across = new HorizontalScrollViewSelf(activity);
		across.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
		assertFalse(across.onTouchEvent(event(MotionEvent.ACTION_MOVE, 12, 60)));
		ScrollViewSelf down = new ScrollViewSelf(activity);
		down.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
		assertFalse(down.onTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 12)));
	}
}
