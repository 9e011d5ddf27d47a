/*
 * Two Robolectric tests that drive a full cold start through TestApp and save what the screen
 * draws. Each test resets the backend server and prefs through TestApp.backend and may log a
 * partner in. It then follows the launcher's chain of activities and passes the last one to show.
 * Native graphics and a fixed 411x891 dp size give PNGs that can be compared between runs.
 */
package com.selrezo.partner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;

/**
 * The start example (README): starts the app from its launcher intent with the backend stand-in running, once as a
 * fresh install and once for a logged-in partner, prints the Activity on top and writes a PNG of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartExample {

    @Test
    public void freshInstall() throws IOException {
        TestApp.backend();
        show(TestApp.launch(), "target/start-fresh-install.png");
    }

    @Test
    public void loggedInPartner() throws IOException {
        BackendServer server = TestApp.backend();
        // Must come after backend(), since the session comes from the server it started, and
        // before launch, so the first screen already sees it.
        TestApp.logIn(server, "P1001", "9000000001");
        show(TestApp.launch(), "target/start-logged-in.png");
    }

    private static void show(Activity top, String png) throws IOException {
        // The decor view covers the whole window and must already be laid out. A width or height
        // of 0 makes createBitmap throw.
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Top activity: " + top.getClass().getName() + ", screen written to " + png);
    }
}
