package com.telroria.ttmy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.dao.DatabaseHelper;
import com.telroria.ttmy.dao.TtmyDbHelper;
import com.telroria.ttmy.database.WorksOpenHelper;
import com.telroria.ttmy.util.DBHelper2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Editor, works and cloud-disk jobs against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Form POST to the stub server, as the app's calls send them; returns the body. */
    static String post(String url, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String login(String phone) {
        App.sessionToken = StubServer.instance().addUser(phone, "secret1", null);
        return App.sessionToken;
    }

    @Test
    public void cloudDiskListsTheUsersFolders() throws Exception {
        String uid = login("13800000101");
        post("https://www.photobook.example/app/works/save_photo/", "uid", uid, "photos", "[\"p1.png\",\"p2.png\"]");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudDiskActivity.class)).setup().get();
        ListView folders = a.findViewById(R.id.lv_path);
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        assertEquals("作品照片", ((TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.tv_name)).getText());
        assertTrue(((TextView) a.findViewById(R.id.tv_volume)).getText().toString().endsWith("1024M"));
    }

    /** The old and the current helper share ttmy.db and iworks.db: either may open the file first. */
    @Test
    public void oldAndCurrentHelpersShareTheirFiles() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        new TtmyDbHelper(c).getWritableDatabase().close();
        new DBHelper2(c, 1, "42").getWritableDatabase().close();
        new TtmyDbHelper(c).getReadableDatabase().rawQuery("SELECT * FROM work42, cloud_photo", null).close();

        c.deleteDatabase("ttmy.db");
        new DBHelper2(c).getWritableDatabase().close();
        new TtmyDbHelper(c).getReadableDatabase().rawQuery("SELECT * FROM works, work_not_upload, text_font WHERE cover IS NULL", null).close();

        new WorksOpenHelper(c, 1, null).getWritableDatabase().close();
        new DatabaseHelper(c).getReadableDatabase().rawQuery("SELECT line_height FROM j_mould, works, over_works", null).close();
        c.deleteDatabase("iworks.db");
        new DatabaseHelper(c).getWritableDatabase().close();
        new WorksOpenHelper(c, 1, "").getReadableDatabase().rawQuery("SELECT * FROM works, j_page", null).close();
    }
}
