/*
 * Drives the app from its launcher activity until the login screen MainmActivity is on top or a
 * time limit runs out, printing each screen's texts and saving a numbered PNG of it. One Device
 * holds all the state. launch starts the first activity, and each turn of the loop steps the
 * device and compares the top activity with the one last shown. When the top activity changes, the
 * loop waits for the screen to settle and captures it through show. On the welcome screen it also
 * clicks the login button, and a later step turns that click into a new activity.
 */
package com.quavavex.tadpole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quavavex.tadpole.activity.MainmActivity;
import com.quavavex.tadpole.activity.WelcomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): runs the app under Robolectric as Android would — the manifest's application, then its
 * launcher activity — lets the splash run, and prints each screen it reaches, writing a PNG of each to target/screens.
 * With nothing saved it goes Welcome → WelcomeAct, where it taps 登录, and stops at the login screen MainmActivity.
 * Run it with the stand-ins up: bash stubs/stack.sh app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Device d = new Device();
		File dir = new File("target/screens");
		dir.mkdirs();
		// the splash as it opens: its timer moves on after 2 seconds, so it is shown before the device steps
		Activity shown = d.launch();
		// Runs only the main-looper work that is already due, so the splash is laid out and drawn
		// before its first capture.
		shadowOf(Looper.getMainLooper()).idle();
		int n = show(d, shown, dir, 0);
		// The limit defaults to 20 seconds and comes from the tadpole.start.seconds system
		// property. Running out of time ends the loop quietly, without a failure.
		long end = System.currentTimeMillis() + Integer.getInteger("tadpole.start.seconds", 20) * 1000L;
		while (System.currentTimeMillis() < end && !(shown instanceof MainmActivity)) {
			d.step();
			Thread.sleep(100);
			if (d.top() != shown) {
				shown = d.top();
				// With an always-true condition this amounts to one step. The sleep and the second
				// step then give the new screen's posted work time to run before it is drawn.
				d.until("the screen to settle", () -> true, 1);
				Thread.sleep(1000);
				d.step();
				n = show(d, shown, dir, n);
				if (shown instanceof WelcomeAct) {
					// with nothing saved: the user taps 登录, as a person would
					System.out.println("TAP 登录");
					shown.findViewById(R.id.login).performClick();
				}
			}
		}
	}

	// prints the screen and writes its PNG
	private static int show(Device d, Activity shown, File dir, int n) throws Exception {
		System.out.println("SCREEN " + d.screen());
		View root = shown.getWindow().getDecorView();
		// A view that is not yet laid out has zero width or height, and a bitmap can't be made
		// with a zero side, so each side is at least 1 pixel.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The counter is incremented before use, so files are numbered from 1 in the order screens
		// appear, for example 1-<splash class>.png and then 2-WelcomeAct.png. The new count is
		// returned for the next call.
		File png = new File(dir, (++n) + "-" + shown.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG " + png.getPath());
		return n;
	}
}
