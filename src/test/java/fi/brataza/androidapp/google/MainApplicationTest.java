/*
 * Checks what the app start leaves behind. First it reads the remote-config defaults back through
 * SharedPrefManager. Then it turns on the service-page switch before MainActivity is built, so the
 * activity sees the switch when it starts. Last it waits for the device id that the start saves
 * later. The first test reads the defaults before it writes the switch, so the assertion on the
 * switch checks its default value.
 */
package fi.brataza.androidapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.standin.ApiStandIn;
import fi.brataza.androidapp.google.standin.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** The remote-config defaults reach the preferences; service page mode hides the action bar and shows the service page. */
    @Test
    public void remoteConfigDefaultsAndServicePage() {
        SharedPrefManager prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
        assertEquals("+358100100", prefs.getString(SharedPrefManager.TAXI_NUMBER));
        assertEquals("{\"promocodes\":[{\"name\":\"HELSINKI2026\",\"product\":\"discover_helsinki_week\"}]}",
                prefs.getString(SharedPrefManager.PROMO_CODES));
        assertEquals("discover_helsinki_month", prefs.getString(SharedPrefManager.DEFAULT_PURCHASE_PRODUCT));
        assertFalse(prefs.getBoolean(SharedPrefManager.SERVICE_PAGE));

        ApiStandIn.start().reset();
        prefs.putBoolean(SharedPrefManager.SERVICE_PAGE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper work queued during setup, so UI changes posted there are applied
        // before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewServicePage).getVisibility());
    }

    /** The application start saves a device id. */
    @Test
    public void startSavesDeviceId() throws Exception {
        SharedPrefManager prefs = new SharedPrefManager(RuntimeEnvironment.getApplication());
        // The supplier gives null while the saved id is still empty, which keeps await polling;
        // any non-empty id ends the wait.
        StartApp.await("the device id", () -> prefs.getString(SharedPrefManager.DEVICE_ID).isEmpty() ? null : "saved");
    }
}
