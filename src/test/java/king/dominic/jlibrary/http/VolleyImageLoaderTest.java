package king.dominic.jlibrary.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telroria.ttmy.App;

import java.util.concurrent.atomic.AtomicReference;

import king.dominic.jlibrary.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VolleyImageLoaderTest {

    private static final String FAQ = "https://www.photoprint.example/app/appapi/get_commonquestion";

    @Before
    public void setUp() {
        StubServer.start();
    }

    private static Object[] fetch(VolleyImageLoader loader, String url) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        loader.fetchJson(url, (json, isNew) -> result.set(new Object[]{json, isNew}));
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void answerIsKeptUnderItsUrlAndServesWhenTheServerFails() throws Exception {
        VolleyImageLoader loader = new VolleyImageLoader(App.requestQueue);
        Object[] fresh = fetch(loader, FAQ);
        assertTrue((Boolean) fresh[1]);
        assertTrue(((String) fresh[0]).startsWith("["));
        assertEquals(fresh[0], Config.getInstance().getValue(FAQ));

        Config.getInstance().putValue("http://www.photoprint.example/no/such/page", "kept");
        Object[] fallback = fetch(loader, "http://www.photoprint.example/no/such/page");
        assertFalse((Boolean) fallback[1]);
        assertEquals("kept", fallback[0]);
    }
}
