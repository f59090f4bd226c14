package com.quanevan.radioapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import statusserver.StatusServer;

/**
 * The start: Robolectric, the app's host, creates the application from the manifest; this opens the launcher
 * screen (or the screen named by -Dscreen, as "am start -n" does), lets its station lookup finish against the
 * status server stand-in and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.statusServer(StatusServer.DEFAULT_STATIONS);
		Host.android();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String screenName = System.getProperty("screen", launcher.getComponent().getClassName());
		Activity screen = Host.open(Class.forName(screenName).asSubclass(Activity.class)).get();

		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(screen.getClass().getSimpleName() + " started; picture of its screen: " + file.getAbsolutePath());
	}
}
