/*
 * Tests of the app's start: the tab row built from the server's module list, the uid kept in
 * MyApplication, the empty layout and its reload when the module list is refused, and delivery of
 * an HTTP answer while garbage collection runs. A final test calls the private parseData of both
 * activity base classes by reflection. tabTitles is also used by Start to print the tab titles.
 */
package com.tallelin.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallelin.base.BaseFragmentActvity;
import com.tallelin.base.BaseFragmentActvity1;
import com.tallelin.base.MyApplication;
import com.tallelin.base.utils.HttpClientUtils;
import com.tallelin.common.Urls;
import com.tallelin.ding.fragmentActivity.CollectFragmentActivity;

import dingcms.DingCms;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start and the home screen. */
public class StartTest extends AppHost {

	/**
	 * Only LinearLayout children of the tab row count as tabs, and each tab's first child is read
	 * as its title. Any other children of the row are skipped.
	 */
	static List<String> tabTitles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.ll_main_tab);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i) instanceof LinearLayout) {
				titles.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void homeShowsATabPerModuleAndKeepsTheUid() throws Exception {
		final Activity activity = launch();
		idleUntil(() -> activity.findViewById(R.id.ll_main_tab) != null
				&& ((MyApplication) activity.getApplication()).getUid() != 0);
		List<String> modules = new ArrayList<String>();
		for (DingCms.Module module : server.modules) {
			modules.add(module.title);
		}
		assertEquals(modules, tabTitles(activity));
		// The server numbers device tokens by arrival, uids.size() + 1, so the first token seen
		// gets 1.
		assertEquals(1, ((MyApplication) activity.getApplication()).getUid());
	}

	@Test
	public void refusedModuleListShowsEmptyLayoutAndTapLoadsAgain() throws Exception {
		// The module list is copied before it is cleared. With the list empty, the server refuses
		// the module request with an error answer, which makes the app show its empty layout. The
		// copy is restored before the reload tap.
		List<DingCms.Module> modules = new ArrayList<DingCms.Module>(server.modules);
		server.modules.clear();
		final Activity activity = launch();
		idleUntil(() -> activity.findViewById(R.id.load_empty_content) != null);
		server.modules.addAll(modules);
		activity.findViewById(R.id.load_empty_content).performClick();
		idleUntil(() -> activity.findViewById(R.id.ll_main_tab) != null);
		assertEquals(modules.size(), tabTitles(activity).size());
	}

	@Test
	public void answerReachesItsHandlerThoughMemoryIsCollectedMeanwhile() throws Exception {
		final String[] answer = new String[1];
		HttpClientUtils.get(Urls.MODULE_LIST, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				answer[0] = json;
			}
		});
		// Runs System.gc on every idle round. If nothing but the pending request kept the
		// anonymous handler reachable and it were collected, answer[0] would stay null and the
		// wait would not end.
		idleUntil(() -> {
			System.gc();
			return answer[0] != null;
		});
	}

	@Test
	public void keyedDataOfAnAnswerWithoutADataObjectIsNull() throws Exception {
		// The launched main activity is used for BaseFragmentActvity and a CollectFragmentActivity
		// for BaseFragmentActvity1. invoke needs an instance of the declaring class.
		Activity[] activities = { launch(), Robolectric.buildActivity(CollectFragmentActivity.class).setup().get() };
		Class<?>[] bases = { BaseFragmentActvity.class, BaseFragmentActvity1.class };
		for (int i = 0; i < 2; i++) {
			Method parseData = bases[i].getDeclaredMethod("parseData", String.class, String.class, Type.class);
			parseData.setAccessible(true);
			// Two cases must give null for the key "list": an error answer, and a successful
			// answer whose data is an array rather than an object.
			assertNull(parseData.invoke(activities[i], "{\"error\":1,\"msg\":\"no\"}", "list", null));
			assertNull(parseData.invoke(activities[i], "{\"error\":0,\"data\":[]}", "list", null));
		}
	}
}
