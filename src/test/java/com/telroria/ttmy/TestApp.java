package com.telroria.ttmy;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import king.dominic.jlibrary.config.Config;

/**
 * Robolectric runs this in place of App (it looks for Test + the manifest's application class): each test
 * gets a new application and data folder, so the process-wide state of the one before is dropped first.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field instance = Config.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // ButterKnife turns clicks off until its re-enable message runs; the last test's looper dropped it
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
            // The works DAO singletons keep the previous test's database open
            for (String name : new String[]{"instance", "sharedInstance"}) {
                Field dao = com.telroria.ttmy.dao.WorkDao2.class.getDeclaredField(name);
                dao.setAccessible(true);
                dao.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        App.sessionToken = "";
        App.categoriesLoaded = false;
        super.onCreate();
    }
}
