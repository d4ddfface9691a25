/*
 * Runs the app once and records what the home screen shows, for a person to look at rather than
 * for assertions. It launches, waits for the tabs, taps the first loading view findViewById finds,
 * and waits for the title and a real thumbnail. It then draws the decor view into a bitmap. Native
 * graphics and the fixed 360x640dp mdpi qualifiers, at density 1, make the saved PNG 360 by 640
 * pixels.
 */
package com.tallelin.ding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app as Robolectric hosts it against the dingCMS stand-in, taps the
 * first home page once, prints what home shows and saves a screenshot. It asserts nothing and is
 * left out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start extends AppHost {

	@Test
	public void start() throws Exception {
		final Activity home = launch();
		idleUntil(() -> home.findViewById(R.id.ll_main_tab) != null);
		System.out.println("Tabs: " + StartTest.tabTitles(home));
		home.findViewById(R.id.include_loading).performClick();
		final TextView title = (TextView) home.findViewById(R.id.tv_main_fragment_title);
		idleUntil(() -> title.getText().length() > 0);
		final ImageView image = (ImageView) home.findViewById(R.id.iv_main_fragment_image);
		idleUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.icon_nocontent_big);
		System.out.println("Idea: " + title.getText());
		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory. If target does not exist,
		// FileOutputStream throws FileNotFoundException and no screenshot is saved.
		File file = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
