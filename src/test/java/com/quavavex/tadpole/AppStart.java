package com.quavavex.tadpole;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): runs the app under Robolectric as Android would — the manifest's application, then its
 * launcher activity — lets the splash run, and prints each screen it reaches, writing a PNG of each to target/screens.
 * Run it with the stand-ins up: bash stubs/stack.sh app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Device d = new Device();
		d.launch();
		Activity shown = null;
		File dir = new File("target/screens");
		dir.mkdirs();
		long end = System.currentTimeMillis() + Integer.getInteger("tadpole.start.seconds", 20) * 1000L;
		int n = 0;
		while (System.currentTimeMillis() < end) {
			d.step();
			Thread.sleep(100);
			if (d.top() != shown) {
				shown = d.top();
				d.until("the screen to settle", () -> true, 1);
				Thread.sleep(1000);
				d.step();
				System.out.println("SCREEN " + d.screen());
				View root = shown.getWindow().getDecorView();
				Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bmp));
				File png = new File(dir, (++n) + "-" + shown.getClass().getSimpleName() + ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("PNG " + png.getPath());
			}
		}
	}
}
