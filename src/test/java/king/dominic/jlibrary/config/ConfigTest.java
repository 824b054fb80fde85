/*
 * Tests Config's singleton store. Each test first clears the static instance field through
 * reflection, so init starts fresh and getInstance without init throws. Values survive a new
 * instance made from the same context.
 */
package king.dominic.jlibrary.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resetInstance();
    }

    private static void resetInstance() throws Exception {
        // Relies on Config's static field being named instance.
        Field instance = Config.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void valuePutIsReadBackAlsoAfterANewInstance() throws Exception {
        Config config = Config.init(context);
        config.putValue("phone", "13800000000");
        // A second put under the same key replaces the first value.
        config.putValue("phone", "13900000000");
        assertEquals("13900000000", config.getValue("phone"));

        // After the instance is cleared, the value must come back from storage, not from the old
        // object.
        resetInstance();
        assertEquals("13900000000", Config.init(context).getValue("phone"));
    }

    @Test
    public void missingKeyGivesNullAndNullValueIsStoredEmpty() {
        Config config = Config.init(context);
        assertNull(config.getValue("absent"));
        // A null value is stored as an empty string, unlike a missing key, which reads as null.
        config.putValue("cleared", null);
        assertEquals("", config.getValue("cleared"));
    }

    @Test(expected = RuntimeException.class)
    public void getInstanceBeforeInitThrows() {
        // setUp has cleared the instance and nothing calls init, so this call must throw.
        Config.getInstance();
    }
}
