package com.calbedor.dealers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calbedor.dealers.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the README's start command (not part of the test run): starts the backend replacement,
 * launches SplashActivity (the manifest's launcher), runs the main looper, follows each activity started, and
 * prints which screen is showing with a screenshot of it in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void launch() throws Exception {
		stubserver.Backend.start();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int screen = 1; activity != null; screen++) {
			Intent next = null;
			for (int i = 0; i < 50 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
				next = shadowOf(activity).getNextStartedActivity();
			}
			save(activity, screen);
			if (next == null || next.getComponent() == null) {
				break;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
		}
	}

	private static void save(Activity activity, int screen) throws Exception {
		View view = activity.getWindow().getDecorView();
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing: " + activity.getClass().getName() + " (screenshot " + file + ")");
	}
}
