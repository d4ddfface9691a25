/*
 * Drives the collections screen end to end against the DingCms server. Tests add collections over
 * HTTP, open the screen from home's button the way a user would, and check tabs, pages, list rows,
 * pull-to-refresh paging, removal and recovery from failure. Helpers build the home activity and
 * start the collect activity from the intent home sends. Others find each pager page's fragment
 * view and list, and fake finger drags in pixels.
 */
package com.tallelin.ding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.tallelin.base.MyApplication;
import com.tallelin.base.widgets.PullToRefreshView;
import com.tallelin.ding.adapter.CollectAdapter;
import com.tallelin.ding.entity.CollectEntity;
import com.tallelin.ding.fragmentActivity.CollectFragmentActivity;
import com.tallelin.ding.fragmentActivity.MainFragmentActivity;

import dingcms.DingCms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The collections screen, opened from home's btn_right2. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CollectTest extends AppHost {
	/**
	 * Base of the collect endpoints; add and lists are appended to it.
	 */
	private static final String API = "http://cms.example:8080/dingCMS/api/collect/";
	/**
	 * Kept so that open can reuse home and pause it, and so a test can resume it later.
	 */
	private ActivityController<MainFragmentActivity> home;

	static void collect(int from, int to) throws Exception {
		for (int id = from; id <= to; id++) {
			// Each idea from from to to, inclusive, becomes a collection of uid 1, and the server
			// must accept it.
			assertTrue(http(API + "add", "idea_id=" + id + "&uid=1").contains("\"error\":0"));
		}
	}

	MainFragmentActivity home() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(MainFragmentActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// Waits for the tab bar and for a non-zero uid, which the app obtains after start.
		idleUntil(() -> home.get().findViewById(R.id.ll_main_tab) != null && ((MyApplication) app).getUid() != 0);
		return home.get();
	}

	/** Taps home tab homeTab (unless 0), then btn_right2, and starts what it asks for. */
	CollectFragmentActivity open(int homeTab) throws Exception {
		Activity h = home == null ? home() : home.get();
		if (homeTab > 0) {
			// The tab is found by an Integer tag equal to homeTab.
			h.findViewById(R.id.ll_main_tab).findViewWithTag(homeTab).performClick();
		}
		h.findViewById(R.id.btn_right2).performClick();
		Intent intent = shadowOf(h).getNextStartedActivity();
		// Home passes its current tab in the extra ftagment_tag; when no tab was tapped, it must
		// be 0.
		assertEquals(homeTab, intent.getIntExtra("ftagment_tag", -1));
		// Pausing home mirrors the hand-over to the new activity.
		home.pause();
		CollectFragmentActivity c = Robolectric.buildActivity(CollectFragmentActivity.class, intent).setup().get();
		idleUntil(() -> c.findViewById(R.id.vp_main_fragment) != null);
		return c;
	}

	static View page(FragmentActivity a, int pager, int position) {
		Fragment f = pagerFragment(a, pager, position);
		// Gives null until the page's fragment exists and has built its view.
		return f == null ? null : f.getView();
	}

	static View page(FragmentActivity c, int position) {
		return page(c, R.id.vp_main_fragment, position);
	}

	/** The list of collect page position, once loaded and laid out. */
	static ListView list(FragmentActivity c, int position) throws Exception {
		idleUntil(() -> page(c, position) != null
				&& ((ListView) page(c, position).findViewById(R.id.lv_collect_listview)).getAdapter() != null);
		// One more idle lays out the rows, so getChildAt can find them.
		idle();
		return (ListView) page(c, position).findViewById(R.id.lv_collect_listview);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(ListView lv, int i) {
		// i counts visible rows, not adapter positions.
		return ((TextView) lv.getChildAt(i).findViewById(R.id.tv_collect_item)).getText().toString();
	}

	/** A drag of dy px from y = 200 in four moves: the widget follows the last three by half. */
	static void drag(View v, int dy) {
		// The widget's intercept takes the first move without applying it, so the header margin
		// moves 3/8 of dy. A 400 px drag moves it 150 px, and a drag of twice the header height
		// moves it 3/4 of that height.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	static void assertHighlight(ViewGroup tabs, int selected) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The selected tab has the tab drawable as its background; every other tab must give 0
			// from resId.
			assertEquals("tab " + i, i == selected ? R.drawable.tab : 0, resId(tabs.getChildAt(i).getBackground()));
		}
	}

	@Test
	public void opensAtLastHomeTabPagesOnTapAndSwipeAndCloses() throws Exception {
		// Home's tab 2 is passed on, so the pager opens on page 2 with tab 2 highlighted.
		CollectFragmentActivity c = open(2);
		ViewPager vp = (ViewPager) c.findViewById(R.id.vp_main_fragment);
		ViewGroup tabs = (ViewGroup) c.findViewById(R.id.ll_main_tab);
		// One tab per module the server lists.
		assertEquals(server.modules.size(), tabs.getChildCount());
		assertEquals("文案", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertEquals(2, vp.getCurrentItem());
		assertHighlight(tabs, 2);
		// A tap moves the pager and the highlight together.
		tabs.getChildAt(0).performClick();
		assertEquals(0, vp.getCurrentItem());
		assertHighlight(tabs, 0);
		vp.setCurrentItem(1); // a swipe's page change
		assertHighlight(tabs, 1);
		c.findViewById(R.id.ib_left2).performClick();
		// The left button finishes the screen.
		assertTrue(c.isFinishing());
	}

	@Test
	public void listsTheModulesCollectionsOrShowsEmpty() throws Exception {
		// Three collections, all in the first module's list.
		collect(101, 103);
		CollectFragmentActivity c = open(0);
		ListView lv = list(c, 0);
		assertTrue(lv.getAdapter() instanceof CollectAdapter);
		assertEquals(3, lv.getCount());
		// Rows come highest id first, so row 0 is idea 103.
		assertEquals("早睡", row(lv, 0));
		assertEquals(View.GONE, page(c, 0).findViewById(R.id.tv_collect_empty).getVisibility());
		// The second module has no collections, so its list is empty and its empty text shows.
		assertEquals(0, list(c, 1).getCount());
		assertTrue(page(c, 1).findViewById(R.id.tv_collect_empty).isShown());
	}

	@Test
	public void pullUpAppendsPageTwoPullDownReloadsWithTime() throws Exception {
		// Twelve collections in the second module: the first page holds ten, the second two.
		collect(201, 212);
		CollectFragmentActivity c = open(1);
		View p = page(c, 1);
		ListView lv = list(c, 1);
		PullToRefreshView prv = (PullToRefreshView) p.findViewById(R.id.prv_collect_pullandrefresh);
		View loading = p.findViewById(R.id.pull_to_load_progress);
		assertEquals(10, lv.getCount());
		// Selecting the last row brings the list's end into view, which pull-up needs.
		lv.setSelection(9);
		idle();
		// A 400 px drag up lifts the margin 150 px, past the footer, so loading starts at once.
		drag(prv, -400);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Page two appends its two rows, and the complete call hides the spinner.
		idleUntil(() -> lv.getCount() == 12 && loading.getVisibility() == View.GONE);
		assertEquals("设计灵感1", ((CollectEntity) lv.getItemAtPosition(11)).getTitle());
		lv.setSelection(11);
		idle();
		drag(prv, -400); // has_more was 0: no more to offer
		// No load starts, so the spinner stays hidden.
		assertEquals(View.GONE, loading.getVisibility());
		lv.setSelection(0);
		idle();
		// At the top, a 400 px pull-down opens the header and reloads page one.
		drag(prv, 400);
		TextView time = (TextView) p.findViewById(R.id.pull_to_refresh_updated_at);
		idleUntil(() -> time.getVisibility() == View.VISIBLE);
		// The refresh time is written as yyyy-MM-dd HH:mm:ss.
		assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The reload replaces the twelve rows with page one's ten.
		assertEquals(10, list(c, 1).getCount());
		assertTrue(time.getHeight() > 0); // not clipped by the header
	}

	@Test
	public void rowTapOpensTheIdeaPopup() throws Exception {
		collect(102, 102);
		ListView lv = list(open(0), 0);
		// Tapping a row opens a popup, whose title arrives after a load.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView title = (TextView) popup.getContentView().findViewById(R.id.tv_popupwindow_title);
		idleUntil(() -> "读书".equals(title.getText().toString()));
	}

	@Test
	public void removeAsksDeletesAndHomeShowsNotCollected() throws Exception {
		collect(101, 102);
		// Home's first page, taken from the pager ivp_main_fragment.
		View homePage = page(home(), R.id.ivp_main_fragment, 0);
		View heart = homePage.findViewById(R.id.iv_main_fragment_collect);
		homePage.findViewById(R.id.tv_main_fragment_ding).performClick(); // picks 101, collected
		// xin1 is the collected heart.
		idleUntil(() -> resId(heart.getBackground()) == R.drawable.xin1);
		CollectFragmentActivity c = open(0);
		ListView lv = list(c, 0);
		// Row 1 holds idea 101, below the higher 102.
		assertEquals("晨跑", row(lv, 1));
		lv.getChildAt(1).findViewById(R.id.iv_collect_close).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消收藏", shadowOf(dialog).getTitle().toString());
		assertEquals("是否取消收藏？", shadowOf(dialog).getMessage().toString());
		// Cancel keeps the row.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, lv.getCount());
		lv.getChildAt(1).findViewById(R.id.iv_collect_close).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming deletes on the server, and the row goes once the answer comes.
		idleUntil(() -> lv.getCount() == 1);
		assertEquals("读书", row(lv, 0));
		// The server's list for module 1 must still hold 102 and no longer 101.
		String left = http(API + "lists?module_id=1&page=1&uid=1", null);
		assertTrue(left.contains("\"id\":102") && !left.contains("\"id\":101"));
		c.findViewById(R.id.ib_left2).performClick();
		home.resume();
		// Back on home, the heart shows as xin, not collected.
		assertEquals(R.drawable.xin, resId(heart.getBackground()));
	}

	@Test
	public void twoRemovalsInFlightEachDropTheirOwnRow() throws Exception {
		collect(101, 103);
		ListView lv = list(open(0), 0);
		for (int row = 0; row < 2; row++) { // the second is confirmed before the first is answered
			lv.getChildAt(row).findViewById(R.id.iv_collect_close).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idleUntil(() -> lv.getCount() == 1);
		// Each answer removed its own row, which leaves idea 101.
		assertEquals(101, ((CollectEntity) lv.getItemAtPosition(0)).getId());
		// The application's id list at index 0 holds the removed ids as strings, in the order they
		// were confirmed.
		assertEquals(java.util.Arrays.asList("103", "102"),
				((MyApplication) RuntimeEnvironment.getApplication()).getmListId().get(0));
	}

	@Test
	public void recreatedListsKeepTheirModule() throws Exception {
		collect(201, 201);
		((MyApplication) RuntimeEnvironment.getApplication()).setUid(1);
		// The screen is started directly, without home, so the uid that home would fetch is set by
		// hand on the line before.
		ActivityController<CollectFragmentActivity> c = Robolectric.buildActivity(CollectFragmentActivity.class).setup();
		list(c.get(), 1);
		// After recreation, page 1 must still load its own module's list, which holds idea 201.
		assertEquals(1, list(c.recreate().get(), 1).getCount());
	}

	@Test
	public void listAnswerAfterLeavingIsDropped() throws Exception {
		collect(101, 101);
		((MyApplication) RuntimeEnvironment.getApplication()).setUid(1);
		ActivityController<CollectFragmentActivity> c = Robolectric.buildActivity(CollectFragmentActivity.class).setup();
		list(c.get(), 0);
		drag(page(c.get(), 0).findViewById(R.id.prv_collect_pullandrefresh), 400); // asks for page 1 again
		// The activity is torn down before the answer arrives.
		c.pause().stop().destroy();
		// Waits until that answer has been handled; the test passes if handling it after destroy
		// raises nothing.
		idleUntilAnswered();
	}

	@Test
	public void widgetRefreshesOnlyPastItsViewsAndWhileEnabled() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The collect layout on its own, with a two-row list, tests the widget apart from any
		// fragment.
		a.setContentView(R.layout.activity_collect_fragment);
		((ListView) a.findViewById(R.id.lv_collect_listview)).setAdapter(new ArrayAdapter<String>(a,
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		PullToRefreshView prv = (PullToRefreshView) a.findViewById(R.id.prv_collect_pullandrefresh);
		int[] calls = new int[2];
		prv.setOnHeaderRefreshListener(v -> calls[0]++);
		prv.setOnFooterRefreshListener(v -> calls[1]++);
		// Layout comes first, so the header's height is known.
		idle();
		int headerHeight = a.findViewById(R.id.pull_to_refresh_header).getHeight();
		assertTrue(headerHeight > 0);
		drag(prv, 2 * headerHeight); // shows 3/4 of the header
		// The drag falls short of the threshold, so no header refresh starts.
		assertEquals(0, calls[0]);
		prv.setFooterRefreshEnable(false);
		// With the footer disabled, the pull-up is refused.
		drag(prv, -400);
		assertEquals(0, calls[1]);
		prv.setFooterRefreshEnable(true);
		drag(prv, -400);
		assertEquals(1, calls[1]);
		// This clears mRefreshing; without it the next pull-down would be refused.
		prv.onFooterRefreshComplete();
		drag(prv, 400);
		// A 400 px pull-down opens the header fully, so the header listener runs once.
		assertEquals(1, calls[0]);
	}

	@Test
	public void listLoadFailureShowsEmptyLayoutAndTapLoadsAgain() throws Exception {
		CollectFragmentActivity c = open(0);
		// Page 1's load finishes first, so only page 2, created when the pager moves to it, meets
		// the stopped server.
		list(c, 1);
		server.stop();
		((ViewPager) c.findViewById(R.id.vp_main_fragment)).setCurrentItem(2);
		idleUntil(() -> page(c, 2) != null && page(c, 2).findViewById(R.id.include_load_empty).isShown());
		// The new server is stored in the field, so stopHost stops it.
		server = DingCms.start();
		collect(301, 301);
		// Tapping the failure layout loads again and now finds one row.
		page(c, 2).findViewById(R.id.load_empty_content).performClick();
		assertEquals(1, list(c, 2).getCount());
		assertFalse(page(c, 2).findViewById(R.id.include_load_empty).isShown());
	}
}
