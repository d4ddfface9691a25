/*
 * Exercises the date, cache, picker-dialog and image helpers through their public calls under
 * Robolectric, with AppHost supplying the running server and the application for each test. Each
 * test drives a helper the way app code would and checks what a user or caller sees. That covers
 * strings from the formatters, objects read back from the cache, TextView text after a dialog
 * button, and drawables delivered by the image loader on the main thread.
 */
package com.tallelin.base.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tallelin.ding.AppHost;
import com.tallelin.ding.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The library parts, called as a caller would. */
public class LibraryTest extends AppHost {
	/**
	 * Base url of the thumbnails; the image test appends a file name to it.
	 */
	static final String THUMB = "http://cms.example:8080/dingCMS/thumb/";

	@Test
	public void datesAndTimestampsRoundTrip() {
		Date date = DateTimeUtils.getDateTime("2026-03-05 09:05:00");
		assertEquals("2026-03-05 09:05:00", DateTimeUtils.getDateTimeString(date));
		assertEquals("2026-03-05", DateTimeUtils.getDateString(DateTimeUtils.getDate("2026-03-05")));
		// An unpadded date is accepted and comes back zero-padded; an empty string gives null.
		assertEquals("2026-03-05", DateTimeUtils.getDateString("2026-3-5"));
		assertNull(DateTimeUtils.getDateString(""));
		// A date with no time part does not parse as a date-time, so the result is null.
		assertNull(DateTimeUtils.getDateTimeString("2026-03-05"));
		// The timestamp helpers take seconds as a string, so the milliseconds are divided by 1000
		// first.
		String seconds = String.valueOf(date.getTime() / 1000);
		assertEquals("2026-03-05 09:05:00", DateTimeUtils.getDateTimeStringOfTimestamp(seconds));
		// The variants drop first the seconds and then the year as well.
		assertEquals("2026-03-05 09:05", DateTimeUtils.getDateTimeStringOfTimestamp2(seconds));
		assertEquals("03-05 09:05", DateTimeUtils.getDateTimeStringOfTimestamp3(seconds));
	}

	@Test
	public void timestamp4DropsOnlyTheCurrentYear() {
		long now = System.currentTimeMillis() / 1000;
		// Spaces around the number are accepted. A timestamp in the current year drops its year;
		// one from another year keeps it.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(now * 1000)),
				DateTimeUtils.getDateTimeStringOfTimestamp4(" " + now + " "));
		long old = DateTimeUtils.getDateTime("2001-02-03 04:05:00").getTime() / 1000;
		assertEquals("2001-02-03 04:05", DateTimeUtils.getDateTimeStringOfTimestamp4(String.valueOf(old)));
		assertNull(DateTimeUtils.getDateTimeStringOfTimestamp4(""));
		assertNull(DateTimeUtils.getDateTimeStringOfTimestamp4(null));
	}

	@Test
	public void cacheWritesAndReadsBackAndMissingIsNull() {
		// The cache needs the application before any write or read.
		FileUtils.getInstance().init(RuntimeEnvironment.getApplication());
		ConfigEntity config = new ConfigEntity();
		config.setWarning_count(3);
		config.setHate_count(6);
		FileUtils.getInstance().writeCache(config, "config");
		ConfigEntity back = FileUtils.getInstance().readCache("config", ConfigEntity.class);
		// A different object comes back, so a pass shows both counts made the trip through the
		// cache.
		assertNotSame(config, back);
		assertEquals(3, back.getWarning_count());
		assertEquals(6, back.getHate_count());
		// A key never written reads back as null.
		assertNull(FileUtils.getInstance().readCache("missing", ConfigEntity.class));
	}

	/** Shows the dialog, sets its pickers to 2026-03-05 09:05 and clicks the button. */
	static void pick(Dialog dialog, int button) {
		dialog.show();
		((DatePicker) dialog.findViewById(R.id.dialog_datetime_dp)).updateDate(2026, 2, 5);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.dialog_datetime_tp);
		// The null check lets the same helper serve a dialog without a time picker.
		if (time != null) {
			time.setHour(9);
			time.setMinute(5);
		}
		((AlertDialog) dialog).getButton(button).performClick();
		// Runs what the click posted to the main looper before the caller checks the text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickersWriteOnOkAndCancelLeavesText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView text = new TextView(activity);
		text.setText("none");
		// Cancel leaves the text untouched. OK writes the date, or the date-time with :00 seconds.
		pick(TimePickerUtils.createDateDialog(activity, text), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("none", text.getText().toString());
		pick(TimePickerUtils.createDateDialog(activity, text), DialogInterface.BUTTON_POSITIVE);
		assertEquals("2026-03-05", text.getText().toString());
		pick(TimePickerUtils.createDateTimeDialog(activity, text), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2026-03-05", text.getText().toString());
		pick(TimePickerUtils.createDateTimeDialog(activity, text), DialogInterface.BUTTON_POSITIVE);
		assertEquals("2026-03-05 09:05:00", text.getText().toString());

		final Object[] got = new Object[2];
		// The listener overload is handed the dialog itself and the button that was pressed.
		Dialog dialog = TimePickerUtils.createDateDialog(activity, (d, which) -> {
			got[0] = d;
			got[1] = which;
		});
		pick(dialog, DialogInterface.BUTTON_POSITIVE);
		assertSame(dialog, got[0]);
		assertEquals(DialogInterface.BUTTON_POSITIVE, got[1]);
	}

	@Test
	public void imagesLoadLaterOnMainThreadThenFromHoldAndAtOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Object[] got = new Object[2];
		// A first request returns null and delivers later. The callback records whether it ran on
		// the main looper.
		assertNull(AsyncImageUtils.loadDrawable(app, THUMB + "101.png", (drawable, url) -> {
			got[0] = drawable;
			got[1] = Looper.myLooper() == Looper.getMainLooper();
		}));
		idleUntil(() -> got[1] != null);
		assertNotNull(got[0]);
		assertEquals(true, got[1]);
		// The second request is served from the hold: it returns the same drawable, and its
		// callback must not run.
		assertSame(got[0], AsyncImageUtils.loadDrawable(app, THUMB + "101.png", (d, u) -> fail("loaded again")));

		// The direct load blocks and returns the decoded image; the check expects a bitmap 64 px
		// wide.
		Drawable now = AsyncImageUtils.loadImageFromUrl(app, THUMB + "102.png");
		assertEquals(64, ((BitmapDrawable) now).getBitmap().getWidth());
	}
}
