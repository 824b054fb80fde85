/*
 * Tests VolleyImageLoader against the stub server. fetchJson hands each answer to its callback
 * with a flag that is true when the answer came from the network, and keeps it in Config under its
 * URL; when a request gets no answer, the kept copy is returned with the flag false. Showing a
 * local file must leave the DisplayOptions passed in with their width and height unchanged.
 */
package king.dominic.jlibrary.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.Start;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import king.dominic.jlibrary.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // The callback may arrive through the main looper, so the loop idles it and sleeps 10 ms,
        // up to 1000 times (about ten seconds). If no answer has come by then, null is returned.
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
        // true marks a fresh network answer; the FAQ answer is a JSON array.
        assertTrue((Boolean) fresh[1]);
        assertTrue(((String) fresh[0]).startsWith("["));
        // The answer is kept in Config under its exact URL.
        assertEquals(fresh[0], Config.getInstance().getValue(FAQ));

        // A value is kept under a URL the server has no page for, so the fetch must fall back to
        // it with the flag false.
        Config.getInstance().putValue("http://www.photoprint.example/no/such/page", "kept");
        Object[] fallback = fetch(loader, "http://www.photoprint.example/no/such/page");
        assertFalse((Boolean) fallback[1]);
        assertEquals("kept", fallback[0]);
    }

    @Test
    public void aLocalPictureLeavesTheSharedOptionsAsTheyWere() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        // A 1200 by 900 JPEG is written to app storage so there is a real picture to decode.
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        VolleyImageLoader loader = new VolleyImageLoader(App.requestQueue);
        DisplayOptions shared = new DisplayOptions();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        loader.display(photo.getPath(), view, shared);
        Start.waitFor(() -> view.getDrawable() != null);
        // Width and height stay 0 after the picture is shown.
        assertEquals(0, shared.width);
        assertEquals(0, shared.height);
    }
}
