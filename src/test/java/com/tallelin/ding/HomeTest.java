/*
 * Robolectric tests of the home screen and its HomeFragment pages. Each test launches the main
 * activity through AppHost, waits until the tabs are built, then clicks views, idles the main
 * looper and reads back texts, drawable ids, toasts and private fields. The in-memory DingCms
 * server in `server` answers every request. Its seeded modules supply the expected titles, and its
 * per-idea view counter checks what the popup records. Pick, tab and ding clicks all go through
 * the helpers below. Tests that need to pause, destroy or recreate the activity build it with an
 * ActivityController instead of home().
 */
package com.tallelin.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelin.base.utils.UpdateUtils;
import com.tallelin.ding.fragment.HomeFragment;
import com.tallelin.ding.fragmentActivity.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page. */
public class HomeTest extends AppHost {

	/**
	 * Waits for both the tab row and a fetched config whose hate count is 6. Tests that count
	 * picks then start with the threshold already loaded, rather than racing the config request.
	 */
	private FragmentActivity home() throws Exception {
		final FragmentActivity activity = (FragmentActivity) launch();
		idleUntil(() -> activity.findViewById(R.id.ll_main_tab) != null
				&& UpdateUtils.getInstance().getmConfig().getHate_count() == 6);
		return activity;
	}

	/**
	 * Pager positions follow tab order: clicking tab 2 leaves the pager on item 2 in the tab test,
	 * so page(activity, n) is the page behind tab n.
	 */
	private static HomeFragment page(FragmentActivity activity, int position) {
		return (HomeFragment) pagerFragment(activity, R.id.ivp_main_fragment, position);
	}

	/**
	 * Throws a NullPointerException if the fragment's view has not been created yet, for example
	 * for a pager page that was never instantiated.
	 */
	private static View view(HomeFragment page, int id) {
		return page.getView().findViewById(id);
	}

	/** Taps the view and waits until the pick it starts has come back. */
	private static void pick(final HomeFragment page, int id) throws Exception {
		// The ding view is looked up before the click. The wait only ends once ding is enabled, so
		// it truly waits for the answer only when the click disables ding synchronously. If ding
		// is already enabled after the click, pick returns at once.
		final View ding = view(page, R.id.tv_main_fragment_ding);
		view(page, id).performClick();
		idleUntil(() -> ding.isEnabled());
	}

	/**
	 * Takes child position * 2 of the tab row, so tab 2 is child 4. The first child of that child
	 * is cast to TextView, and performClick on its parent is what selects the tab.
	 */
	private static TextView tab(FragmentActivity activity, int position) {
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.ll_main_tab);
		return (TextView) ((ViewGroup) tabs.getChildAt(position * 2)).getChildAt(0);
	}

	/**
	 * Checks that tapping a tab switches pages and restyles the tabs. It then checks that a
	 * horizontal drag leaves the pager where it is.
	 */
	@Test
	public void tabTapShowsItsPageAndSwipeDoesNot() throws Exception {
		FragmentActivity activity = home();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity
				.findViewById(R.id.ivp_main_fragment);
		((View) tab(activity, 2).getParent()).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.btn_tab, resId(tab(activity, 2).getBackground()));
		assertEquals(Color.WHITE, tab(activity, 2).getCurrentTextColor());
		assertEquals(Color.BLACK, tab(activity, 0).getCurrentTextColor());
		long now = SystemClock.uptimeMillis();
		// The three events share downTime now and drag from x=300 to x=20, a 280 px leftward swipe
		// in 100 ms. Even so, the current item must stay 2, so the pager must not follow swipes.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 20, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20, 200, 0));
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
	}

	/**
	 * The server answers a pick with ideas.get(clicks % size). Expecting idea 0 therefore means
	 * the first pick reaches it with clicks 0, or a multiple of module 0's idea count.
	 */
	@Test
	public void pickShowsTheIdeaAndPlaysTheClip() throws Exception {
		HomeFragment page = page(home(), 0);
		pick(page, R.id.include_loading);
		assertEquals(server.modules.get(0).ideas.get(0).title,
				((TextView) view(page, R.id.tv_main_fragment_title)).getText().toString());
		assertEquals("再点一次试试", ((TextView) view(page, R.id.tv_main_fragment_prompt2)).getText().toString());
		assertEquals(R.drawable.xin, resId(view(page, R.id.iv_main_fragment_collect).getBackground()));
		// mp is read by reflection. The clip must already be playing when pick returns, with no
		// further idling.
		assertTrue(((android.media.MediaPlayer) field(page, "mp")).isPlaying());
		final ImageView image = (ImageView) view(page, R.id.iv_main_fragment_image);
		// The thumbnail loads separately from the pick answer. This waits until the image holds a
		// drawable other than the no-content placeholder.
		idleUntil(() -> image.getDrawable() != null && resId(image.getDrawable()) != R.drawable.icon_nocontent_big);
	}

	/**
	 * Makes seven picks: the first through the loading view, six more through ding. The circle
	 * drawable is recorded after each one.
	 */
	@Test
	public void circleTurnsYellowAtWarningCountAndRedAfterHateCount() throws Exception {
		HomeFragment page = page(home(), 0);
		List<Integer> circles = new ArrayList<Integer>();
		pick(page, R.id.include_loading);
		circles.add(resId(((ImageView) view(page, R.id.iv_main_fragment_circle)).getDrawable()));
		for (int i = 1; i < 7; i++) {
			pick(page, R.id.tv_main_fragment_ding);
			circles.add(resId(((ImageView) view(page, R.id.iv_main_fragment_circle)).getDrawable()));
		}
		int green = R.drawable.circle_green, yellow = R.drawable.circle_yellow, red = R.drawable.circle_red;
		// Picks 1 to 3 show green, picks 4 to 6 yellow and pick 7 red, with home() having ensured
		// the hate count is 6.
		assertEquals(java.util.Arrays.asList(green, green, green, yellow, yellow, yellow, red), circles);
	}

	/**
	 * Tab 3 opens a page whose module the server refuses with an error answer for having no ideas.
	 * That refusal must show the toast and the empty layout.
	 */
	@Test
	public void moduleWithoutIdeasShowsEmptyLayoutAndRetries() throws Exception {
		FragmentActivity activity = home();
		((View) tab(activity, 3).getParent()).performClick();
		shadowOf(activity.getMainLooper()).idle();
		HomeFragment page = page(activity, 3);
		pick(page, R.id.include_loading);
		assertEquals("该类型下无数据", ShadowToast.getTextOfLatestToast());
		assertTrue(view(page, R.id.include_load_empty).isShown());
		view(page, R.id.ll_main_fragment_ll).performClick(); // nothing picked: no popup, no request
		view(page, R.id.iv_main_fragment_collect).performClick();
		assertFalse(((PopupWindow) field(page, "mPwIdea")).isShowing());
		// The toast record is cleared here, so the second assertion proves that tapping the empty
		// layout sent a new pick that was refused again, not that the old toast is still there.
		ShadowToast.reset();
		pick(page, R.id.load_empty_content);
		assertEquals("该类型下无数据", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opening the popup fetches the idea's info, which fills the title, and later posts a view
	 * record. Closing and reopening, then closing at once, must stop the timer thread before it
	 * records.
	 */
	@Test
	public void popupShowsInfoAndRecordsAViewAfterTenSeconds() throws Exception {
		final HomeFragment page = page(home(), 0);
		pick(page, R.id.include_loading);
		final int id = server.modules.get(0).ideas.get(0).id;
		final PopupWindow popup = (PopupWindow) field(page, "mPwIdea");
		view(page, R.id.ll_main_fragment_ll).performClick();
		final TextView title = (TextView) popup.getContentView().findViewById(R.id.tv_popupwindow_title);
		idleUntil(() -> title.getText().length() > 0);
		assertTrue(popup.isShowing());
		assertEquals(server.modules.get(0).ideas.get(0).title, title.getText().toString());
		// Waits until the server has counted exactly one view for this idea, the record sent after
		// the popup's delay.
		idleUntil(() -> server.views(id) == 1);
		popup.getContentView().findViewById(R.id.iv_popupwindow_close).performClick();
		assertFalse(popup.isShowing());
		view(page, R.id.ll_main_fragment_ll).performClick();
		popup.getContentView().findViewById(R.id.iv_popupwindow_close).performClick();
		// timerThread is read by reflection. It must be dead right after the close, and the count
		// must still be 1, so an early close cancels the pending record.
		assertFalse(((Thread) field(page, "timerThread")).isAlive());
		assertEquals(1, server.views(id));
	}

	/**
	 * Collects through the page's heart, then uncollects through the popup's heart. Afterwards
	 * both hearts must show the uncollected drawable, so one change updates both views.
	 */
	@Test
	public void heartsCollectAndUncollect() throws Exception {
		final HomeFragment page = page(home(), 0);
		pick(page, R.id.include_loading);
		final View heart = view(page, R.id.iv_main_fragment_collect);
		heart.performClick();
		idleUntil(() -> heart.isEnabled());
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xin1, resId(heart.getBackground()));
		PopupWindow popup = (PopupWindow) field(page, "mPwIdea");
		view(page, R.id.ll_main_fragment_ll).performClick();
		final View popupHeart = popup.getContentView().findViewById(R.id.iv_popupwindow_collect);
		popupHeart.performClick();
		idleUntil(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.xin, resId(heart.getBackground()));
		assertEquals(R.drawable.xin, resId(popupHeart.getBackground()));
		popup.dismiss();
	}

	@Test
	public void refusedCollectToastsAndKeepsTheHeart() throws Exception {
		HomeFragment page = page(home(), 0);
		pick(page, R.id.include_loading);
		// Collects the idea for uid 1 directly, before the app tries. The server then refuses the
		// app's add because the idea is already collected. uid 1 is what the server gives the
		// first device token, as StartTest asserts.
		http("http://cms.example:8080/dingCMS/api/collect/add", "idea_id=" + server.modules.get(0).ideas.get(0).id + "&uid=1");
		final View heart = view(page, R.id.iv_main_fragment_collect);
		heart.performClick();
		idleUntil(() -> heart.isEnabled());
		assertEquals("收藏失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xin, resId(heart.getBackground()));
	}

	/**
	 * After the activity is recreated, page 1 must still pick from module 1. The title must match
	 * module 1's first idea, not module 0's.
	 */
	@Test
	public void recreatedPagesKeepTheirModule() throws Exception {
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		idleUntil(() -> page(controller.get(), 1) != null);
		FragmentActivity activity = controller.recreate().get();
		idleUntil(() -> activity.findViewById(R.id.ll_main_tab) != null);
		HomeFragment page = page(activity, 1);
		pick(page, R.id.include_loading);
		assertEquals(server.modules.get(1).ideas.get(0).title,
				((TextView) view(page, R.id.tv_main_fragment_title)).getText().toString());
	}

	@Test
	public void pickAnswerAfterLeavingIsDropped() throws Exception {
		// Starts a pick, then pauses, stops and destroys the activity before the answer arrives.
		// The test passes if the late answer reaching the destroyed page throws nothing while
		// idleUntilAnswered waits for it.
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		idleUntil(() -> page(controller.get(), 0) != null);
		view(page(controller.get(), 0), R.id.include_loading).performClick();
		controller.pause().stop().destroy();
		idleUntilAnswered();
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		FragmentActivity activity = home();
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void locationTakesOneFixThenStops() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainFragmentActivity activity = (MainFragmentActivity) home();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(31.23, (Double) field(activity, "latitude"), 0.0001);
		assertEquals(121.47, (Double) field(activity, "lontitude"), 0.0001);
		// Page 0 also holds the fix even though it was built before the fix arrived, so the
		// activity passes the coordinates on to its existing pages.
		assertEquals(31.23, (Double) field(page(activity, 0), "latitude"), 0.0001); // built before the fix
		// The client is dropped once the single fix has been received.
		assertEquals(null, activity.mLocationClient);
	}

	@Test
	public void noFixToastsThatItCannotLocate() throws Exception {
		MainFragmentActivity activity = (MainFragmentActivity) home();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("无法定位"));
	}
}
