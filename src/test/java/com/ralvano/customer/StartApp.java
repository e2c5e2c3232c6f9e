package com.ralvano.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command (see README): launches the manifest's launcher against the server, lets the app
 * go on as it does, then prints the screen reached and saves it as target/screen.png. The app's
 * preferences are kept in target/start/ from one start to the next, as a phone keeps them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
	private static final File KEPT = new File("target/start");

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File prefs = new File(context.getDataDir(), "shared_prefs");
		copy(KEPT, prefs);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		for (int quiet = 0; quiet < 200; quiet++) {
			idle(50);
			Thread.sleep(20);
			if (shadowOf(screen).peekNextStartedActivity() != null) {
				screen = next(screen);
				quiet = 0;
			}
		}
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		copy(prefs, KEPT);
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (target/screen.png)");
	}

	private static void copy(File from, File to) throws IOException {
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		to.mkdirs();
		for (File file : files) {
			Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
