/*
 * Launches the app as the launcher would and reports the first screen: the login activity if one
 * is started, otherwise the signed-in main activity. It prints the front activity's name, its
 * texts and any showing dialog, then draws its window into target/start.png. Native graphics mode
 * makes that drawing produce real pixels.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start (README): the app as the launcher starts it, against the stand-in game
 * server. Prints the screen in front and writes target/start.png. Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		BoomPlayNGoActivity main = launch();
		// Either the main activity starts another one, the login screen, or it signs in by itself;
		// the wait ends at whichever comes first.
		waitFor("the first screen", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null || main.loggedIn);
		Activity front = main;
		if (org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null) {
			front = follow(main, BoomPlayNGoLoginView.class);
		}
		settle(500);
		System.out.println("activity in front: " + front.getClass().getSimpleName());
		System.out.println("texts: " + screen(front));
		Dialog d = latestDialog();
		System.out.println("dialog: " + (d != null && d.isShowing() ? String.join(" | ", texts(d.getWindow().getDecorView())) : "none"));
		View root = front.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero width or
		// height if the window has not been laid out.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(target("start.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot: target/start.png");
	}
}
