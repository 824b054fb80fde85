package com.telroria.ttmy;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.SplashActivity;
import com.telroria.ttmy.service.TelroriaService;
import com.telroria.ttmy.service.UpdateUserInfoService;
import com.telroria.ttmy.service.UploadPictureService;

import java.io.File;

import king.dominic.jlibrary.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The program's start: launcher → Splash → Main's four tabs, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherReachesMainWithTheServersCategoriesAndStartsTheServices() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // first run: the guide, whose last page's button goes on
        waitFor(() -> Start.findText(splash.getWindow().getDecorView(), "立即体验") != null);
        assertTrue(new File(App.fontDir).isDirectory());
        assertNotNull(Config.getInstance().getValue("TEXT_COLOR_LIST"));
        for (Class<?> service : new Class<?>[]{TelroriaService.class, UploadPictureService.class, UpdateUserInfoService.class}) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(service.getName(), started.getComponent().getClassName());
        }
        Robolectric.buildService(TelroriaService.class).create();
        Robolectric.buildService(UploadPictureService.class).create();
        Robolectric.buildService(UpdateUserInfoService.class).create();

        Start.passGuide(splash);
        MainActivity main = Start.open(MainActivity.class, Start.nextStarted());
        ListView home = main.findViewById(R.id.lv_home);
        waitFor(() -> Start.findText(home, "照片书") != null);
    }

    private static void storeAccount(String phone, String password) {
        Config.getInstance().putValue("UserInfoUtilPhone", phone);
        Config.getInstance().putValue("UserInfoUtilPassword", password);
    }

    @Test
    public void startLogsInTheStoredAccountOnlyWithTheRightPassword() {
        String phone = "139" + (System.nanoTime() % 100000000);
        server.addUser(phone, "right1", "小明");
        storeAccount(phone, "wrong1");
        Start.launch();
        assertEquals("", App.sessionToken);

        storeAccount(phone, "right1");
        MainActivity main = Start.launch();
        assertEquals(server.user(phone).uid, App.sessionToken);
        main.setCurrentPage(3);
        waitFor(() -> Start.findText(main.getWindow().getDecorView(), "小明") != null);
    }
}
