package com.telroria.ttmy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.telroria.ttmy.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Home tab jobs against the stub server: banner article, category → products → product details. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeJobsTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    /** Idles the main looper (where Volley answers arrive) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static ArticleActivity openArticle(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("articleId", id);
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    static String articleHtml(ArticleActivity a) {
        WebView wv = a.getWebView("article");
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleShowsTheServersText() throws Exception {
        ArticleActivity a = openArticle("2");
        waitFor(() -> articleHtml(a) != null);
        assertTrue(articleHtml(a).contains("三步做一本照片书"));
        assertEquals("照片书制作指南", ((TextView) a.findViewById(R.id.center_text)).getText().toString());
    }

    @Test
    public void unknownArticleLeavesThePageBlank() throws Exception {
        ArticleActivity a = openArticle("999");
        // the server answers the JSON text null: the page shows neither title nor content
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(StubServer.instance().requests().toString().contains("articledetail/id/999"));
        assertNull(articleHtml(a));
        assertEquals("", ((TextView) a.findViewById(R.id.center_text)).getText().toString());
    }
}
