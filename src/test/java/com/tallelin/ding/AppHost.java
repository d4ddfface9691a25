/*
 * Base for the app's Robolectric tests. Before each test it starts a DingCms server, grants
 * phone-state access, sets a device id and registers media info for the raw video. After each test
 * it stops the server and resets ImageLoader. Helpers let tests launch the manifest's launcher,
 * pump the main looper until a condition holds or all queued requests finish, find pager
 * fragments, read drawable resources and private fields, and make plain HTTP calls.
 */
package com.tallelin.ding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelin.base.utils.HttpClientUtils;
import com.tallelin.common.Urls;

import dingcms.DingCms;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Hosts the app as a device would: the dingCMS stand-in on this machine, a device id, the clip's
 * media info, and the launcher activity that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected DingCms server;

	@Before
	public void startHost() throws Exception {
		// A fresh server per test, kept in a field so that a test which restarts it leaves
		// stopHost stopping the newest one.
		server = DingCms.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		// The media info gives the clip a length of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.video), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopHost() {
		server.stop();
		// Destroying the ImageLoader singleton lets the next test's app configure it again.
		ImageLoader.getInstance().destroy();
	}

	/** Starts the manifest's launcher activity. */
	protected Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the launcher class is not an Activity; setup drives the activity to
		// resumed and visible.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		// A condition that is already true returns at once, without idling.
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Idling runs posted work, and the short sleep gives background threads time to post
			// more. Each round fails the test once the 15 s deadline has passed.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until every request made so far is answered: they run one at a time. */
	protected static void idleUntilAnswered() throws Exception {
		final boolean[] answered = new boolean[1];
		// Only onSuccess sets the flag, so a failing request runs out the 15 s and fails the test.
		HttpClientUtils.get(Urls.MODULE_LIST, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				answered[0] = true;
			}
		});
		idleUntil(() -> answered[0]);
	}

	/** The fragment that the FragmentPagerAdapter of the pager pagerId shows at position. */
	protected static Fragment pagerFragment(FragmentActivity activity, int pagerId, int position) {
		// FragmentPagerAdapter tags each fragment with this name by default; the lookup gives null
		// until the adapter has created that page.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	/** The resource a drawable was made from; 0 for none. */
	protected static int resId(Drawable drawable) {
		// getCreatedFromResId reads the resource id Robolectric recorded when the drawable was
		// created.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** A plain request to the stand-in, as another device would make it; form makes it a POST. */
	protected static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// The \A delimiter makes the whole body a single token, and the try closes both the
		// scanner and the stream.
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	/** Reads a private field, as a person reads the screen. */
	protected static Object field(Object object, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown needs the view and every ancestor to be visible, so a view inside a hidden
		// parent counts as not shown.
		return view != null && view.isShown();
	}
}
