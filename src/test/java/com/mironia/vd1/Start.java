/*
 * Holds the launcher shared by all tests and one test that renders the freshly launched window to
 * a PNG.
 */
package com.mironia.vd1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a launcher does and saves its first screen as target/start.png:
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Launches the manifest's MAIN/LAUNCHER activity, resolved by the package manager. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch() throws Exception {
		// Null when the manifest declares no MAIN/LAUNCHER activity, and the next line would then
		// throw.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mironia.vd1");
		Class<? extends Activity> activity = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so views are laid
		// out and clickable.
		return (ActivityController<Activity>) Robolectric.buildActivity(activity, intent).setup();
	}

	@Test
	public void start() throws Exception {
		// The decor view covers the whole window, title bar included, sized by the layout that
		// setup ran.
		View window = launch().get().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// Relative to the working directory; the target folder must already exist.
		FileOutputStream out = new FileOutputStream(new File("target", "start.png"));
		// PNG is lossless, so the quality value has no effect.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
