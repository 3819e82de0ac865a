package com.synera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopsite.ShopSite;

/** The device report and the update check, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {

    @BeforeClass
    public static void startSite() throws Exception {
        ShopSite.start();
    }

    private static MainActivity start(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper while the network threads work; false when it did not happen in time. */
    private static boolean within(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Volley's network threads now alive. */
    private static long volleyWorkers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void unknownDeviceIsRecordedWithThePlaceOfItsAddress() throws Exception {
        start("unknown-device");
        assertTrue(within(10, () -> ShopSite.device("unknown-device") != null));
        JSONObject device = ShopSite.device("unknown-device");
        assertEquals("Tehran, Iran", device.getString("location"));
        assertEquals("13338", device.getString("app_version"));
    }

    @Test
    public void knownDeviceKeepsItsPlaceInIranAndIsLookedUpAgainElsewhere() throws Exception {
        ShopSite.record(new JSONObject().put("user_imei", "in-iran").put("app_version", "1").put("location", "Shiraz, Iran"));
        ShopSite.record(new JSONObject().put("user_imei", "abroad").put("app_version", "1").put("location", "Berlin, Germany"));

        start("in-iran");
        assertTrue(within(10, () -> ShopSite.device("in-iran").optString("app_version").equals("13338")));
        assertEquals("Shiraz, Iran", ShopSite.device("in-iran").getString("location"));
        long workers = volleyWorkers();

        start("abroad");
        assertTrue(within(10, () -> ShopSite.device("abroad").optString("app_version").equals("13338")));
        assertEquals("Tehran, Iran", ShopSite.device("abroad").getString("location"));
        assertEquals(workers, volleyWorkers());
    }

    /** Publishes the release, starts the app and runs its clock to the update check. */
    private static MainActivity startWithRelease(String release) throws Exception {
        Path file = Files.createTempFile("release", ".json");
        Files.writeString(file, release);
        file.toFile().deleteOnExit();
        ShopSite.release = file;
        MainActivity main = start("update-check");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        return main;
    }

    private static Dialog shownDialog() throws InterruptedException {
        assertTrue(within(10, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void forcedUpdateStaysUntilItsButtonOpensTheRelease() throws Exception {
        MainActivity main = startWithRelease("{\"new_app_version\": 13339, \"isForce\": true, "
                + "\"url\": \"https://shop-host.example/shop.apk\", \"description\": \"نسخه تازه آماده است\"}");
        Dialog dialog = shownDialog();
        assertEquals("نسخه تازه آماده است", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.yes_btn).performClick();
        assertFalse(dialog.isShowing());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://shop-host.example/shop.apk", open.getDataString());
    }

    @Test
    public void currentReleaseShowsNoDialogAndAnOptionalUpdateClosesOnBack() throws Exception {
        startWithRelease("{\"new_app_version\": 13338, \"isForce\": true, \"url\": \"u\", \"description\": \"d\"}");
        assertFalse(within(3, () -> ShadowDialog.getLatestDialog() != null));

        startWithRelease("{\"new_app_version\": 13400, \"isForce\": false, \"url\": \"u\", \"description\": \"d\"}");
        Dialog dialog = shownDialog();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
