package com.synera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private MainIntro launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainIntro.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainIntro.class, launch).setup().get();
    }

    private static View find(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Intent opened(Activity intro) {
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        return next;
    }

    @Test
    public void finishingTheIntroOpensTheShopAndLaterLaunchesGoStraightThere() {
        MainIntro intro = launch();
        for (String title : new String[] {"کیفیت و قیمت عالی", "ضمانت مرجوعی", "ارسال سریع"}) {
            assertNotNull(find(intro, title));
            find(intro, "Next").performClick();
        }
        assertNotNull(find(intro, "پشتیبانی"));
        assertNull(find(intro, "Skip"));
        find(intro, "بزن بریم!").performClick();

        assertEquals("yes", app.getSharedPreferences("finishedIntro", Context.MODE_PRIVATE).getString("end", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened(intro)).setup().get();
        assertEquals("https://travel-portal.example/", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.GONE, main.findViewById(R.id.frontview).getVisibility());

        opened(launch());
    }

    @Test
    public void skipOpensTheShopButTheIntroShowsAgainNextTime() {
        MainIntro intro = launch();
        find(intro, "Skip").performClick();
        opened(intro);

        MainIntro again = launch();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNotNull(find(again, "کیفیت و قیمت عالی"));
    }
}
