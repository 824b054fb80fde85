/*
 * Covers the settings page, fragment 4 of BaseFragmentActivity. openSettings opens it, and click
 * finds a row by the string-resource id kept in each row's tag. With the server's version set to
 * 2, the update check must show a dialog whose positive button downloads the file, starts a view
 * intent on it and posts a completed notification. With the version left unchanged, a toast says
 * nothing is newer. The last test checks the About row and that log-out clears the session token
 * and finishes with a result code.
 */
package com.telroria.ttmy.mine;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.Start;
import com.telroria.ttmy.activity.AboutActivity;
import com.telroria.ttmy.activity.BaseFragmentActivity;
import com.telroria.ttmy.activity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings (fragment 4): its rows, the update check with the download, log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private Activity settings;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        // Reset per test so a version set with setVersion does not carry into the next test.
        server = MineSupport.freshServer();
    }

    private void openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class).putExtra("fragment", 4);
        settings = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        // Sets the fields that click and the assertions read.
        rows = settings.findViewById(R.id.lv_setting);
    }

    /** Clicks the row whose title is the string id (the row's tag). */
    private void click(int title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Each row's tag must be an Integer for this cast, and == compares the unboxed value.
            if (((Integer) row.getTag()) == title) {
                rows.performItemClick(row, i, 0);
                return;
            }
        }
        // Fails the test with the id when no row carries that title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void updateCheckFindsTheNewerVersionAndDownloadsIt() throws Exception {
        // The version is set before the page opens so the check sees version 2.
        server.setVersion("2");
        openSettings();
        click(R.string.update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs asynchronously; it is done once the install intent has been started.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        // The file goes under the app's folder in external storage, named after the server's
        // version.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.telroria.ttmy/ttmy-2.apk"), apk);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) { // the server's stand-in update file
            assertEquals("README.txt", zip.getNextEntry().getName());
            // The downloaded file is read as a zip whose first entry is README.txt and names the
            // apk path.
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("apk/ttmy-2.apk"));
        }
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the app posts it under.
        Notification n = shadowOf(nm).getNotification(12170109);
        assertEquals("更新完成", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The start keeps the app's version to compare with, whatever the network (here Wi-Fi). */
    @Test
    public void afterTheStartOnWifiTheUpdateCheckFindsTheNewerVersion() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Wi-Fi is set as the active network before launch, because the app's version is kept at
        // start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.setVersion("2");
        MainActivity main = Start.launch();
        main.findViewById(R.id.left_button).performClick();
        // The left button of MainActivity starts settings; that intent is opened to reach the
        // rows.
        settings = Start.open(BaseFragmentActivity.class, shadowOf(main).getNextStartedActivity());
        rows = settings.findViewById(R.id.lv_setting);
        click(R.string.update);
        // The test passes once the update dialog appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        openSettings();
        click(R.string.update);
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // With no newer version, no dialog is ever shown.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rowsOpenTheirPagesAndLogOutEndsTheSession() throws Exception {
        // Logging in first makes the log-out row visible.
        MineSupport.login(server);
        openSettings();
        click(R.string.about_we);
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        View logout = settings.findViewById(R.id.ll_setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Logging out leaves the session token as an empty string, not null.
        assertEquals("", App.sessionToken);
        assertTrue(settings.isFinishing());
        assertEquals(109117, shadowOf(settings).getResultCode());
    }
}
