package com.synera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

/** MainActivity's WebView jobs, playing the web engine through the clients MainActivity set. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://travel-portal.example/";
    private static final String EXIT_TOAST = "برای خروج ، دوباره کلیک کنید لطفا";
    private static final String[] MAPS = {"https://www.google.com/maps/place/Tehran", "com.google.android.apps.maps"};
    /** Links that go to their app, and the app's package. */
    private static final String[][] SOCIAL = {{"https://instagram.com/shop", "com.instagram.android"},
            {"https://t.me/shop", "org.telegram.messenger"}, {"https://chat.whatsapp.com/shop", "com.whatsapp"}};
    private final Context app = RuntimeEnvironment.getApplication();

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView web(MainActivity main) {
        return main.findViewById(R.id.webview);
    }

    private static WebViewClient client(MainActivity main) {
        return shadowOf(web(main)).getWebViewClient();
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets an app with this package, or any app when it is null, view links of these schemes. */
    private void install(String pkg, String... schemes) throws Exception {
        ComponentName viewer = new ComponentName(pkg == null ? "viewer" : pkg, "Viewer");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void startLoadsHomeDropsTheSplashAfterItsTimeAndShowsProgress() {
        MainActivity main = start();
        WebView web = web(main);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(main, R.id.frontview));
        assertNotEquals(View.VISIBLE, web.getVisibility());
        idle(3500);
        assertEquals(View.GONE, visibility(main, R.id.frontview));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        client(main).onPageStarted(web, HOME + "shop/", null);
        assertEquals(View.VISIBLE, visibility(main, R.id.progressBar));
        client(main).onPageFinished(web, HOME + "shop/");
        assertEquals(View.GONE, visibility(main, R.id.progressBar));
    }

    @Test
    public void offlineStartShowsTheOverlayUntilRetryFindsTheNetwork() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = start();
        assertEquals(View.VISIBLE, visibility(main, R.id.no_internet_lay));

        main.findViewById(R.id.retry_btn).performClick();
        assertEquals("هنوز اینترنت قطع میباشد", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(main, R.id.no_internet_lay));
        assertEquals(0, shadowOf(web(main)).getReloadInvocations());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.findViewById(R.id.retry_btn).performClick();
        assertEquals(View.GONE, visibility(main, R.id.no_internet_lay));
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());
    }

    @Test
    public void linksAreRoutedToTheirAppOrAViewerAndPagesStayInTheWebView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install(null, "http", "https", "tel");
        MainActivity main = start();
        WebView web = web(main);
        for (String[] link : new String[][] {MAPS, SOCIAL[0], SOCIAL[1], SOCIAL[2]}) {
            for (boolean appInstalled : new boolean[] {false, true}) {
                if (appInstalled) install(link[1], "https");
                web.loadUrl(HOME + "page");
                assertTrue(client(main).shouldOverrideUrlLoading(web, link[0]));
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(link[0], started.getDataString());
                assertEquals(appInstalled ? link[1] : null, started.getPackage());
                assertEquals(link == MAPS ? HOME + "page" : HOME, shadowOf(web).getLastLoadedUrl());
            }
        }

        assertTrue(client(main).shouldOverrideUrlLoading(web, "https://payment.zarinpal.com/pg/StartPay/1"));
        assertTrue(shadowOf(main).getNextStartedActivity().hasExtra(CustomTabsIntent.EXTRA_SESSION));

        for (String outside : new String[] {"https://trustseal.samandehi.ir/logo", "tel:02112345678"}) {
            assertTrue(client(main).shouldOverrideUrlLoading(web, outside));
            assertEquals(outside, shadowOf(main).getNextStartedActivity().getDataString());
        }

        assertFalse(client(main).shouldOverrideUrlLoading(web, HOME + "product/1"));
        assertEquals(HOME + "product/1", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageStartHandsOtherSchemesAndSocialLinksOutside() {
        MainActivity main = start();
        WebView web = web(main);
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(HOME + "contact");
        client(main).onPageStarted(web, "tel:02112345678", null);
        assertEquals("tel:02112345678", shadowOf(main).getNextStartedActivity().getDataString());
        client(main).onPageFinished(web, "tel:02112345678");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        idle(2000);
        main.onBackPressed();
        assertEquals(EXIT_TOAST, ShadowToast.getTextOfLatestToast());

        for (String[] link : SOCIAL) {
            web.loadUrl(HOME + "page");
            client(main).onPageStarted(web, link[0], null);
            assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
            assertEquals(link[1], shadowOf(main).getNextStartedActivity().getPackage());
        }

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client(main).onPageStarted(web, "about:blank", null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void error(MainActivity main, String description, boolean mainFrame) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(HOME) : mainFrame);
        client(main).onReceivedError(web(main), request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_UNKNOWN;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        });
    }

    @Test
    public void errorsShowTheirOverlaysAndTheOverlayButtonsRecover() {
        MainActivity main = start();
        error(main, "net::ERR_CONNECTION_RESET", false);
        assertEquals(View.GONE, visibility(main, R.id.no_404_lay));
        String[][] cases = {
                {"net::ERR_INTERNET_DISCONNECTED", "internet"}, {"net::ERR_CONNECTION_RESET", "internet"},
                {"net::ERR_NAME_NOT_RESOLVED", "vpn"}, {"net::ERR_CLEARTEXT_NOT_PERMITTED", "none"}};
        for (String[] c : cases) {
            for (int id : new int[] {R.id.no_internet_lay, R.id.no_vpn_lay, R.id.no_404_lay}) {
                main.findViewById(id).setVisibility(View.GONE);
            }
            error(main, c[0], true);
            assertEquals(c[0], c[1].equals("internet"), visibility(main, R.id.no_internet_lay) == View.VISIBLE);
            assertEquals(c[0], c[1].equals("vpn"), visibility(main, R.id.no_vpn_lay) == View.VISIBLE);
            assertEquals(View.VISIBLE, visibility(main, R.id.no_404_lay));
        }

        shadowOf(web(main)).pushEntryToHistory(HOME);
        shadowOf(web(main)).pushEntryToHistory(HOME + "missing");
        main.findViewById(R.id.i404_btn).performClick();
        assertEquals(View.GONE, visibility(main, R.id.no_404_lay));
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());

        main.findViewById(R.id.no_vpn_lay).setVisibility(View.VISIBLE);
        main.findViewById(R.id.ivpn_btn).performClick();
        assertEquals(View.GONE, visibility(main, R.id.no_vpn_lay));
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());
    }

    @Test
    public void backGoesThroughHistoryThenClosesOnASecondPressWithinTwoSeconds() {
        MainActivity main = start();
        shadowOf(web(main)).pushEntryToHistory(HOME);
        shadowOf(web(main)).pushEntryToHistory(HOME + "shop/");
        main.onBackPressed();
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        main.onBackPressed();
        assertEquals(EXIT_TOAST, ShadowToast.getTextOfLatestToast());
        idle(2000);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fullscreenVideoCoversTheWindowOneViewAtATime() {
        MainActivity main = start();
        WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();
        boolean[] hidden = new boolean[2];
        View video = new View(main);
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(main.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, web(main).getVisibility());

        View second = new View(main);
        chrome.onShowCustomView(second, () -> hidden[1] = true);
        assertTrue(hidden[1]);
        assertNull(second.getParent());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web(main).getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void notificationPromptAfterTheSplashOpensSettingsOrCloses() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        for (boolean yes : new boolean[] {true, false}) {
            MainActivity main = start();
            idle(3500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(yes ? R.id.yes_btn : R.id.no_btn).performClick();
            assertFalse(dialog.isShowing());
            Intent started = shadowOf(main).getNextStartedActivity();
            if (yes) {
                assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
                assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void recreatedActivityRestoresTheHistoryInsteadOfLoadingHome() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(web(first.get())).pushEntryToHistory(HOME + "cart/");
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);

        WebView restored = web(Robolectric.buildActivity(MainActivity.class).setup(saved).get());
        assertEquals(HOME + "cart/", shadowOf(restored).getLastLoadedUrl());
    }
}
