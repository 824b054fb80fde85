package com.telroria.ttmy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.SplashActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Test helper: the app's start as the launcher runs it, against the stub server. */
public final class Start {

    private Start() {
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app started, once it has started one. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** From the launcher through Splash (permission granted, past the first-run guide) into MainActivity. */
    public static MainActivity launch() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        app.getSharedPreferences("first_pref", 0).edit().putInt(App.versionName, App.versionCode).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextStarted();
        return open(MainActivity.class, main);
    }

    /** Pages the first-run guide to its last page and taps its button. */
    public static void passGuide(Activity splash) {
        android.view.ViewGroup content = splash.findViewById(R.id.splash_content);
        android.support.v4.view.ViewPager pager = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof android.support.v4.view.ViewPager) {
                pager = (android.support.v4.view.ViewPager) content.getChildAt(i);
            }
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        findText(content, "立即体验").performClick();
    }

    /** The first view under root whose text contains the given text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof android.widget.TextView
                && ((android.widget.TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
