package com.telroria.ttmy;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telroria.ttmy.activity.BaseFragmentActivity;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.MessageActivity;
import com.telroria.ttmy.activity.SplashActivity;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.dao.OverWorkDao;
import com.telroria.ttmy.dao.WorkDao2;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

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
        assertTrue(server.secureRequests().stream().anyMatch(r -> r.contains("/appapi/checkupdate/")));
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

        // the top bar opens Messages and Settings; logged out, the orders tab asks for a login
        main.findViewById(R.id.right_button).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.left_button).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(4, settings.getIntExtra("fragment", -1));
        Start.open(BaseFragmentActivity.class, settings);
        main.setCurrentPage(2);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.on_login).getVisibility());
    }

    @Test
    public void aStartAfterARefusalAsksForStorageAgain() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(12, shadowOf(splash).getLastRequestedPermission().requestCode);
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

    /** An ordered work waits while there is neither Wi-Fi nor leave for mobile data, and uploads once Wi-Fi comes. */
    @Test
    public void waitingOrderUploadsOnceWifiComes() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        OverWorkDao.getInstance(app);
        Config.getInstance().putValue("has_order", "1");
        Config.getInstance().putValue("isMobile", "false");
        Robolectric.buildService(TelroriaService.class).create();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("后台上传作品中，请勿退出App..."));
        // the check runs on a worker thread: its answer must land in this test, not the next
        waitFor(() -> ShadowToast.showedToast("上传作品完成..."));
    }

    /** An ordered work whose photo slot has no matrix yet gets past its photo to sending its pages. */
    @Test
    public void orderedWorkWithoutAMatrixSendsItsPages() throws Exception {
        queueOrderedWork("w1", "photo".getBytes());
        startUploadsOverWifi();
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getBooleanExtra("isComplete", false)));
    }

    /** An ordered work whose photo is no longer on the phone still goes on to sending its pages. */
    @Test
    public void orderedWorkWithoutItsPhotoFileSendsItsPages() throws Exception {
        queueOrderedWork("w3", new byte[0]);
        new File(app.getCacheDir(), "w3.jpg").delete();
        startUploadsOverWifi();
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getBooleanExtra("isComplete", false)));
    }

    /** An ordered work whose photo the upload refuses (an empty file) is tried once, not again and again. */
    @Test
    public void orderedWorkWhosePhotoIsRefusedIsTriedOnce() throws Exception {
        long before = tokenRequests();
        queueOrderedWork("w2", new byte[0]);
        startUploadsOverWifi();
        waitFor(() -> tokenRequests() > before);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, tokenRequests());
    }

    /** An ordered work whose photo is refused stays queued: a later trigger tries it again. */
    @Test
    public void orderedWorkWhosePhotoIsRefusedIsTriedAgainLater() throws Exception {
        long before = tokenRequests();
        queueOrderedWork("w4", new byte[0]);
        startUploadsOverWifi();
        waitFor(() -> triggered() && tokenRequests() > before + 1);
    }

    /** An ordered work whose pages the server does not take stays queued: a later trigger sends them again. */
    @Test
    public void orderedWorkWhosePagesAreNotTakenIsTriedAgainLater() throws Exception {
        queueOrderedWork("w5", new byte[0]);
        new File(app.getCacheDir(), "w5.jpg").delete();
        // with the server stopped, the upload runs as far as the pages, which fail to go
        StubServer.stop();
        startUploadsOverWifi();
        // each run of the upload starts with a toast
        waitFor(() -> triggered() && ShadowToast.shownToastCount() > 1);
    }

    /**
     * An ordered work passes over a first page with no slots, a slot of no type and, after its photo, a photo slot with
     * no picture; it takes its scale from a later page and sends its pages, so a later trigger runs again.
     */
    @Test
    public void orderedWorkWithOddSlotsSendsItsPages() throws Exception {
        queueOrderedWork("w6", "photo".getBytes(), "[{id:'1',moulds:[]},{id:'2',moulds:[%s,{mouldid:'2'},{mouldid:'3',type:'0'}]}]");
        startUploadsOverWifi();
        waitFor(() -> triggered() && ShadowToast.shownToastCount() > 1);
    }

    /** Sends the broadcast that asks the upload service to look for ordered works. */
    private boolean triggered() {
        app.sendBroadcast(new Intent("com.telroria.ttmy.service_receiver"));
        return true;
    }

    /** A work as an order leaves it for upload: one page whose photo slot holds this picture and no matrix. */
    private void queueOrderedWork(String id, byte[] photo) throws Exception {
        queueOrderedWork(id, photo, "[{id:'1',moulds:[%s]}]");
    }

    /** The same with these pages, in which %s stands for that photo slot. */
    private void queueOrderedWork(String id, byte[] photo, String pages) throws Exception {
        File file = new File(app.getCacheDir(), id + ".jpg");
        java.nio.file.Files.write(file.toPath(), photo);
        String slot = "{mouldid:'1',type:'0',image:'" + file.getPath() + "'}";
        String json = "{id:'" + id + "',page_w:'800',page_h:'800',edit_w:'800',pages:" + String.format(pages, slot) + "}";
        WorkDao2.getInstance(app).saveWork2(new Gson().fromJson(json, JWork.class));
        WorkDao2.getInstance(app).getDatabase2().execSQL("INSERT INTO over_works(work_id) VALUES(?)", new Object[]{id});
        Config.getInstance().putValue("has_order", "1");
    }

    private void startUploadsOverWifi() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(TelroriaService.class).create();
    }

    private long tokenRequests() {
        return server.requests().stream().filter(r -> r.contains("get_qiniu_token")).count();
    }
}
