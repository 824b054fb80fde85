/*
 * Drives the app from SplashActivity through the first-run guide into MainActivity against the
 * stub server and writes a PNG of each screen under target/screens. The test grants storage, waits
 * for the guide's last-page button, passes the guide and opens the MainActivity that Splash
 * started. It then shows the four tabs in index order, letting each settle for three seconds
 * before drawing it. shot lays the decor view out at a fixed pixel size and draws it into a
 * bitmap.
 */
package com.telroria.ttmy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start command: the app from its launcher (SplashActivity, first-run guide) into MainActivity,
 * against the stub server, with a picture of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static void shot(Activity activity, String name) throws IOException {
        Start.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // 720 × 1280 px is the configured w360dp-h640dp at xhdpi's scale of 2, so the picture
        // covers the whole screen the qualifiers describe.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }

    @Test
    public void start() throws IOException {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // visible() attaches the window, so the decor view has content to draw.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        shot(splash, "0-splash");
        Start.waitFor(() -> Start.findText(splash.getWindow().getDecorView(), "立即体验") != null);
        shot(splash, "1-guide");
        Start.passGuide(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Start.nextStarted())
                .setup().visible().windowFocusChanged(true).get();
        // Names are indexed like the tabs: index i is passed to setCurrentPage and names the
        // picture of that page.
        String[] tabs = {"2-home", "3-works", "4-orders", "5-mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.setCurrentPage(i);
            long end = System.currentTimeMillis() + 3000;
            // The condition stays false until three seconds have passed, so waitFor pumps the main
            // looper for that long and lets the tab's network answers render.
            Start.waitFor(() -> System.currentTimeMillis() > end);
            shot(main, tabs[i]);
        }
    }
}
