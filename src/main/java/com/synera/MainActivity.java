/*
 * Wraps one web site in a full-screen WebView, with a timed splash screen, error overlays and
 * hand-off of certain links to other apps. onCreate sets up the view and its two clients, then
 * either restores saved state or loads the home page. When a network is up, onCreate calls
 * setConfig, which gathers device data into static fields, starts Firebase, subscribes to topics
 * and reveals the WebView after 3.5 s. Those static fields feed a registration post, whose
 * response chains further posts or getCityName, and also an update check that runs 8 s after
 * start. The page callbacks share ValidUrl and showNotif, so a page with a non-web scheme is
 * handed out and then stepped back from without the exit toast.
 */
package com.synera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import im.delight.android.webview.AdvancedWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as the AdvancedWebView listener, so the listener methods below receive
 * the view's page, error and download events.
 */
public class MainActivity extends Activity implements AdvancedWebView.Listener {

    /**
     * Set by the first back press that finds no WebView history and cleared by a 2 s timer; a
     * second press while it is still true leaves the activity.
     */
    boolean doubleBackToExitPressedOnce;

    private AdvancedWebView mWebView;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_READ_PHONE_STATE = 2;
    private static final int AUTO_HIDE_DELAY_MILLIS = 0;
    private View frontview;
    private ProgressBar progressBar;

    /**
     * Filled by getDeviceInfo during setConfig and read by sendDataBefor and CheckUpdate. Until
     * then they are null, and JSONObject.put with a null value leaves that key out of the posted
     * body.
     */
    public static String device_model;
    public static String app_version;
    public static String user_imei;

    /**
     * True only while onPageFinished runs its automatic back step, so onBackPressed skips the exit
     * toast for that step.
     */
    private boolean showNotif;
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView titleTextView2;


    /**
     * Overlay layouts drawn over the page: one for a lost connection, one for load errors and one
     * for unresolved host names. Each button below hides its own overlay.
     */
    private RelativeLayout no_internet_lay;
    private RelativeLayout no_404_lay;
    private RelativeLayout no_vpn_lay;
    private TextView retry_btn;
    private TextView i404_btn;
    private TextView ivpn_btn;

    private TextView titlenointernet;
    private TextView title404;
    private TextView titlevpn;
    private Typeface custom_font;
    private Typeface custom_font2;
    /**
     * Written by the listener's onPageStarted from isValidUrl and read by onPageFinished. It
     * starts true, so a finish with no earlier start does nothing special.
     */
    public boolean ValidUrl = true;

    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 123;


    private static final int AUDIO_PERMISSION_REQUEST_CODE = 101;


    public static final int FILECHOOSER_RESULTCODE = 101;

    private ValueCallback<Uri[]> mFilePathCallback;

    private WebChromeClient.FileChooserParams mFileChooserParams;

    private PermissionRequest currentPermissionRequest;
    /**
     * Delay before the splash fade-out starts; the WebView itself is revealed separately by
     * setConfig after 3500 ms.
     */
    private static final int SPLASH_DELAY = 3000;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 102;

    /**
     * Timing for the splash entrance: the icon starts at STARTUP_DELAY and the titles 250 ms
     * later, each running 1500 ms. With these values the titles settle at 1750 ms.
     */
    public static final int STARTUP_DELAY = 0;
    public static final int ANIM_ITEM_DURATION = 1500;
    public static final int ITEM_DELAY = 250;

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any network call, since sendDataBefor passes General.context to the Volley
        // queue.
        General.context =this;
        setContentView(R.layout.activity_main);


        mWebView = findViewById(R.id.webview);
        mWebView.setListener(this, this);
        mWebView.setMixedContentAllowed(false);
        this.frontview = findViewById(R.id.frontview);
        this.progressBar = findViewById(R.id.progressBar);
        this.iconImageView = findViewById(R.id.iconImageView);
        this.titlenointernet = findViewById(R.id.titlenointernet);
        this.title404 = findViewById(R.id.title404);
        this.titlevpn = findViewById(R.id.titlevpn);
        this.i404_btn = findViewById(R.id.i404_btn);
        this.ivpn_btn = findViewById(R.id.ivpn_btn);
        this.retry_btn = findViewById(R.id.retry_btn);
        this.no_internet_lay = findViewById(R.id.no_internet_lay);
        this.no_404_lay = findViewById(R.id.no_404_lay);
        this.no_vpn_lay = findViewById(R.id.no_vpn_lay);


        this.titleTextView = findViewById(R.id.titleTextView);
        this.titleTextView2 = findViewById(R.id.titleTextView2);

        // Both fonts come from the app assets: the first is used for overlays and dialogs, the
        // second for the two splash titles.
        this.custom_font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/yekan.ttf");
        this.custom_font2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/YekanBakh-Black.ttf");


        this.titlenointernet.setTypeface(this.custom_font);
        this.retry_btn.setTypeface(this.custom_font);
        this.title404.setTypeface(this.custom_font);
        this.titlevpn.setTypeface(this.custom_font);
        this.ivpn_btn.setTypeface(this.custom_font);
        this.titleTextView.setTypeface(this.custom_font2);
        this.titleTextView2.setTypeface(this.custom_font2);


        // Colors both system bars with the dark primary color; a failure here only prints a stack
        // trace, so startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        WebSettings webSettings = mWebView.getSettings();
        // JavaScript plus DOM and database storage are on, so the site can run its scripts and
        // keep local data between pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false); // Disable zooming
        webSettings.setBuiltInZoomControls(false); // Disable zoom controls
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Overview mode together with the wide viewport set below scales the page to fit the
        // screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.setMixedContentAllowed(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.getSettings().setAllowContentAccess(true);

        // Enable viewport support for consistent styling
        webSettings.setUseWideViewPort(true);

        // Set cookies
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView, so embedded content from other hosts
        // can keep its sessions.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);


        // Cache and history are cleared on every creation, before any saved state is restored
        // below, so each launch starts without the disk cache.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        // Sent with every request, so the site serves the layout it gives a desktop browser on
        // Windows rather than a mobile one.
        String desktopUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
        webSettings.setUserAgentString(desktopUserAgent);


        // اضافه کردن WebChromeClient برای نمایش ویدیو تمام صفحه
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Holds the full-screen video view while it is shown; null means no video is full
            // screen.
            private View customView;
            private WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Only one full-screen view is allowed at a time: a second request is ended at
                // once through its own callback and nothing is added.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;

                // The video covers the whole window by being added to the decor view, and the
                // WebView is hidden so only the video shows.
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                decorView.addView(customView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                if (customView == null) return;

                // Undoes onShowCustomView in order: remove the overlay, show the WebView again,
                // then tell the page through the saved callback that full screen has ended.
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                decorView.removeView(customView);
                customView = null;

                mWebView.setVisibility(View.VISIBLE);
                customViewCallback.onCustomViewHidden();
            }


            // Gives the WebView a centered spinner to show while a video buffers.
            @Override
            public View getVideoLoadingProgressView() {
                // نمایش نشانگر پیشرفت هنگام بارگذاری ویدیو
                ProgressBar progressBar = new ProgressBar(MainActivity.this);
                progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
                return progressBar;
            }
        });


        // Routes link clicks. A few hosts go to other apps or a Custom Tab, other http and https
        // links stay in this view, and any other scheme goes to an outside app.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Map links try the maps app first. If starting it throws, the same URL is opened
                // with no package set, so the system chooser or browser takes it; when no app can,
                // the link is dropped.
                if (url.startsWith("https://www.google.com/maps") || url.startsWith("geo:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                        }
                        return true;
                    }
                } else if (url.startsWith("https://payment.zarinpal.com")) {
                    // Payment pages open in a Custom Tab tinted with the primary color; if
                    // building or launching it throws, a plain view intent for the same URL is
                    // started instead.
                    try {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                        builder.setSecondaryToolbarColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
                        return true;
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } else if (url.contains("instagram.com/")) {

                    // For this social link the WebView first goes back to the home page, so the
                    // link's page is not shown inside the app. The matching app is then tried by
                    // package and, when it is missing, the same URL is opened with any app.
                    mWebView.loadUrl("https://travel-portal.example/");
                    Uri uri = Uri.parse(url);
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    instagramIntent.setPackage("com.instagram.android");

                    try {
                        startActivity(instagramIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(webIntent);
                    }
                    return true;
                } else if (url.contains("https://t.me/")) {

                    // Same pattern as the branch above, with the messaging app's package.
                    mWebView.loadUrl("https://travel-portal.example/");
                    Uri uri = Uri.parse(url);
                    Intent telegramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    telegramIntent.setPackage("org.telegram.messenger");

                    try {
                        startActivity(telegramIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(webIntent);
                    }

                    return true;
                } else if (url.contains("whatsapp.com")) {

                    // Same pattern again, with this messaging app's package.
                    mWebView.loadUrl("https://travel-portal.example/");
                    Uri uri = Uri.parse(url);
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
                    whatsappIntent.setPackage("com.whatsapp");

                    try {
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(webIntent);
                    }

                    return true;
                } else if (url.contains("samandehi.ir")) {
                    // Links to this host always leave the WebView; a failure to start an app is
                    // only logged, and the link is still consumed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Log.e("WebView", "Error opening samandehi link: " + e.getMessage());
                        return true;
                    }
                } else if (isValidUrl(url)) {
                    // بارگذاری URL در WebView
                    view.loadUrl(url);
                    // Links with an http or https scheme that match none of the hosts above are
                    // loaded in this view.
                    return false;
                } else {
                    // باز کردن URL در مرورگر خارجی
                    try {
                        // Any other scheme, such as tel: or mailto:, is given to the system. If no
                        // app can take it, the error is logged and the link is still consumed, so
                        // the WebView does not try to load it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Log.e("WebView", "Error opening URL: " + e.getMessage());
                        return true;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar stays visible until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);


            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the error overlay; a failed image or script inside
                // a loaded page leaves the overlay hidden.
                if (request.isForMainFrame()) {
                    no_404_lay.setVisibility(View.VISIBLE);
                }
            }

        });

        // A saved Bundle from onSaveInstanceState brings back the page and its back history, for
        // example after rotation; otherwise the home page is loaded fresh.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl("https://travel-portal.example/");
        }


        try {
            // With no network at start, setConfig is skipped entirely. The splash views are then
            // never removed by it, no device data is gathered, and the no-internet overlay is
            // shown instead.
            if (isNetworkAvailable()) {
                setConfig();
            } else {
                this.no_internet_lay.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Retry reloads only when a network is now available, then hides the overlay; otherwise a
        // toast says the connection is still down and the overlay stays.
        this.retry_btn.setOnClickListener(view -> {
            try {
                if (isNetworkAvailable()) {
                    mWebView.reload();
                    no_internet_lay.setVisibility(View.GONE);
                } else {
                    Toast.makeText(MainActivity.this, "هنوز اینترنت قطع میباشد", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Closing the error overlay also runs the back handling, so the user returns to the
        // previous page or, with no history left, gets the double-press exit behaviour.
        this.i404_btn.setOnClickListener(view -> {
            this.no_404_lay.setVisibility(View.GONE);
            onBackPressed();
        });
        // Closing the host-resolution overlay retries the current page by reloading it.
        this.ivpn_btn.setOnClickListener(view -> {
            this.no_vpn_lay.setVisibility(View.GONE);
            mWebView.reload();
        });


        new AlphaAnimation(0f, 1f).setDuration(1000);

        Animation iconFadeIn = new AlphaAnimation(0f, 1f);
        iconFadeIn.setDuration(1000);
        iconFadeIn.setStartOffset(500);

        // The fade-out waits 1500 ms after it is attached and lasts 1000 ms. It is attached 3000
        // ms after onCreate, so it runs from about 4500 to 5500 ms.
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(1000);
        fadeOut.setStartOffset(1500);


        // شروع نمایش
        iconImageView.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView2.setVisibility(View.VISIBLE);


        // تنظیم زمان‌بندی
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            iconImageView.startAnimation(fadeOut);
            titleTextView.startAnimation(fadeOut);
            titleTextView2.startAnimation(fadeOut);
            frontview.startAnimation(fadeOut);
        }, SPLASH_DELAY);

        // انیمیشن‌های نمایش
        ViewCompat.animate(iconImageView)
                .translationY(-300)
                .setStartDelay(STARTUP_DELAY)
                .setDuration(ANIM_ITEM_DURATION)
                .setInterpolator(new DecelerateInterpolator(1.2f))
                .start();

        // The icon above rises 300 px starting at 0 ms. Each title moves 220 px down and fades to
        // full opacity, starting 250 ms after the icon.
        ViewCompat.animate(titleTextView)
                .translationY(220)
                .alpha(1)
                .setStartDelay((ITEM_DELAY * 1) + STARTUP_DELAY)
                .setDuration(ANIM_ITEM_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        ViewCompat.animate(titleTextView2)
                .translationY(220)
                .alpha(1)
                .setStartDelay((ITEM_DELAY * 1) + STARTUP_DELAY)
                .setDuration(ANIM_ITEM_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .start();


        // The update check waits 8 s, which is after the WebView reveal at 3.5 s, and any error is
        // only printed. It runs even when setConfig was skipped.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                CheckUpdate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 8000);
    }


    /**
     * The order matters here. getDeviceInfo must fill the static fields before its post is built,
     * and Firebase must be initialised before subscribeToTopic uses FirebaseMessaging. A failure
     * rethrown here reaches onCreate's catch, and the remaining steps are skipped, including the
     * delayed reveal.
     */
    private void setConfig() {
        progressBar.setVisibility(View.VISIBLE);

        try {
            getDeviceInfo();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }


        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try {
            subscribeToTopic("appsite");
            subscribeToTopic("tourlider.com");
            subscribeToTopic("siteowner");

        } catch (Exception e) {
            throw new RuntimeException(e);
        }


        // After 3.5 s the splash views and spinner are removed and the WebView is shown. On API 26
        // and above, the notification prompt follows if notifications are off for the app.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.GONE);
                frontview.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                iconImageView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                titleTextView2.setVisibility(View.GONE);


                // درخواست مجوزها در صورت نیاز
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!isNotificationPermissionGranted()) {
                            showNotificationDialog();
                        }
                    }


                } catch (Exception e) {
                }

            }
        }, 3500);

    }


    /**
     * Asks whether to turn on notifications, using the dialog_exit_profile layout. Yes opens the
     * app's notification settings and closes the dialog; no only closes it.
     */
    private void showNotificationDialog() {
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_exit_profile, null);
        final TextView text = dialogView.findViewById(R.id.text);
        final TextView yes_btn = dialogView.findViewById(R.id.yes_btn);
        final TextView no_btn = dialogView.findViewById(R.id.no_btn);
        text.setTypeface(this.custom_font);
        yes_btn.setTypeface(this.custom_font);
        no_btn.setTypeface(this.custom_font);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("").setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        yes_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    requestNotificationPermission();
                    alertDialog.cancel();
                } catch (Exception e) {
                }
            }
        });
        no_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    alertDialog.cancel();
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Shows the server's update text with one button that opens link in whichever app handles it.
     */
    private void showUpdateDialog(final String link, boolean isForce, String txt) {
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_update, null);
        final TextView text = dialogView.findViewById(R.id.text);
        text.setText(txt);
        final TextView yes_btn = dialogView.findViewById(R.id.yes_btn);
        text.setTypeface(this.custom_font);
        yes_btn.setTypeface(this.custom_font);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("").setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // isForce comes from the server. When it is true, the dialog cannot be dismissed by back or
        // an outside tap.
        if (isForce) {
            alertDialog.setCancelable(false);
        }

        yes_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    alertDialog.cancel();
                    // The dialog is cancelled first, so it is gone even when starting the activity
                    // throws; that failure is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "")));
                } catch (Exception e) {
                    Log.e("TAG", "Exception: " + e);
                }
            }
        });
    }


    /**
     * Offers a retry after a lost connection: its one button closes the dialog and runs setConfig
     * again.
     */
    private void showInternetChekerDialog() {
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_chek_internet, null);
        final TextView text = dialogView.findViewById(R.id.text);
        final TextView yes_btn = dialogView.findViewById(R.id.yes_btn);
        text.setTypeface(this.custom_font);
        yes_btn.setTypeface(this.custom_font);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("").setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        yes_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    alertDialog.cancel();
                    setConfig();

                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle so the WebView pauses and resumes with the activity; pause runs
        // before super and resume runs after it.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // destroy runs after super, and only when onCreate got as far as finding the view.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Back is handled in order: the view's own onBackPressed first, where a false return ends the
     * handling; then WebView history; then the double-press exit. Any exception is swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!mWebView.onBackPressed()) {
                return;
            }
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // Example: a first press at t=0 sets the flag and shows the toast, and a second
                // press at t=1.5 s finishes the activity. A press at t=2.5 s starts over instead,
                // because the timer cleared the flag at 2 s.
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                } else {
                    this.doubleBackToExitPressedOnce = true;
                    // The toast shows only for presses made while showNotif is false;
                    // onPageFinished sets it true around its own call, so that step stays silent.
                    if (!showNotif) {
                        showNotif = false;
                        Toast.makeText(this, "برای خروج ، دوباره کلیک کنید لطفا", Toast.LENGTH_LONG).show();
                    }
                }
                // A new 2 s reset timer is posted on every press that reaches this point,
                // including the press that exits.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            doubleBackToExitPressedOnce = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses areNotificationsEnabled, which reports whether the user currently allows notifications
     * for this app.
     */
    private boolean isNotificationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return NotificationManagerCompat.from(this).areNotificationsEnabled();
        }
        return true; // برای نسخه‌های زیر اندروید 8 همیشه true برگردانید
    }

    private void requestNotificationPermission() {
        // Does nothing below API 26 or when notifications are already on; otherwise it opens the
        // system screen for this app's notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isNotificationPermissionGranted()) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivityForResult(intent, NOTIFICATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Runs on each page start. Besides showing the progress bar, it hands non-web schemes and
     * social links to other apps, in the same way as shouldOverrideUrlLoading.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);

        // The result is kept in ValidUrl so onPageFinished can step back off a page whose scheme
        // is not http or https after it has been handed to another app, if one handles it.
        this.ValidUrl = isValidUrl(url);
        // Example: for a tel: URL, isValidUrl returns false and the system receives the URL. An
        // ActivityNotFoundException is dropped, and ValidUrl stays false either way.
        if (!ValidUrl) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
        }

        // These host checks are separate ifs rather than else-ifs, so a URL matching several hosts
        // triggers each matching hand-off.
        if (url.contains("instagram.com/")) {
            mWebView.loadUrl("https://travel-portal.example/");
            Uri uri = Uri.parse(url);
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
            instagramIntent.setPackage("com.instagram.android");

            try {
                startActivity(instagramIntent);
            } catch (ActivityNotFoundException e) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webIntent);
            }
        }

        if (url.contains("https://t.me/")) {
            mWebView.loadUrl("https://travel-portal.example/");
            Uri uri = Uri.parse(url);
            Intent telegramIntent = new Intent(Intent.ACTION_VIEW, uri);
            telegramIntent.setPackage("org.telegram.messenger");
            try {
                startActivity(telegramIntent);
            } catch (ActivityNotFoundException e) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webIntent);
            }
        }
        if (url.contains("whatsapp.com")) {
            mWebView.loadUrl("https://travel-portal.example/");
            Uri uri = Uri.parse(url);
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
            whatsappIntent.setPackage("com.whatsapp");

            try {
                startActivity(whatsappIntent);
            } catch (ActivityNotFoundException e) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webIntent);
            }
        }

        try {
            // Hides the progress bar 2 s after any page start, even if onPageFinished has not
            // arrived yet.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } catch (Exception e) {
        }


    }

    @Override
    public void onPageFinished(String url) {
        progressBar.setVisibility(View.GONE);

        // With showNotif true, onBackPressed skips the exit toast. The flag is reset right after,
        // because onBackPressed runs synchronously here.
        if (!ValidUrl) {
            this.showNotif = true;
            onBackPressed();
            this.showNotif = false;
        }
    }

    /**
     * Hides the spinner, then picks an overlay by substring of the error text.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        progressBar.setVisibility(View.GONE);

        // On API 23 and above, disconnected or reset errors show the no-internet overlay, and an
        // unresolved host shows the other overlay; cleartext errors return early and show nothing.
        // Below API 23, the error overlay appears only when a network is up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // for api 23 or above

            if (description.contains("net::ERR_CLEARTEXT_NOT_PERMITTED")) {
                return;
            }

            // نمایش برای اینترنت
            if (description.contains("net::ERR_INTERNET_DISCONNECTED") || description.contains("net::ERR_CONNECTION_RESET")) {
                this.no_internet_lay.setVisibility(View.VISIBLE);
            }

            // نمایش برای VPN
            else if (description.contains("net::ERR_NAME_NOT_RESOLVED") || description.contains("net::ERR_CLEARTEXT_NOT_PERMITTED")) {
                this.no_vpn_lay.setVisibility(View.VISIBLE);
            }

        } else {

            if (isNetworkAvailable()) {
                this.no_404_lay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the three static fields from ANDROID_ID, the model string and the version code. The
     * model string is model, maker and OS release joined by dashes, for example ModelA-MakerB-13.
     * It then posts to check-user-exist/; any exception stops the rest and is ignored.
     */
    private void getDeviceInfo() {
        try {
            String uniqueDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String DeviceModel = Build.MODEL + "-" + Build.MANUFACTURER + "-" + Build.VERSION.RELEASE;
            // Comes from getAppVersionCode, so it is "1" when the package lookup fails.
            String versioncode = getAppVersionCode() + "";
            device_model = DeviceModel;
            app_version = versioncode;
            user_imei = uniqueDeviceId;
            String serialNumber = Build.SERIAL;
            String buildId = Build.ID;
            String packageName = getPackageName();
            int versionCode = getAppVersionCode();
            String versionName = getAppVersionName();

            Log.e("TAG", "serialNumber: " + serialNumber);
            Log.e("TAG", "buildId: " + buildId);
            Log.e("TAG", "packageName: " + packageName);
            Log.e("TAG", "versionCode: " + versionCode);
            Log.e("TAG", "versionName: " + versionName);

            sendDataBefor("check-user-exist/");


        } catch (Exception ignored) {
        }
    }


    /**
     * Subscription is asynchronous; the result is only logged, and a failure neither retries nor
     * stops startup.
     */
    private void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("TAG", "Subscribed to " + topic);
                        } else {
                            Log.e("TAG", "Failed to subscribe to " + topic, task.getException());
                        }
                    }
                });
    }

    // Function to get the app version code
    public int getAppVersionCode() {
        // Reads the installed package's own info and returns 1 when the lookup throws.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1; // Return 1 as default if unable to fetch version code
    }


    /**
     * Reached from the branches of sendDataToServer's response that do not post update-app-log,
     * and from its error paths.
     */
    public void getCityName() {
        // Start the AsyncTask to get the public IP address
        new GetPublicIpTask().execute();
    }

    /**
     * The location is always sent as an empty string, and endpoint is the path appended to the API
     * base.
     */
    public void sendDataBefor(String endpoint) {
        // The endpoint is appended as given, so "check-user-exist/" must keep its trailing slash.
        // A JSONException here is swallowed and nothing is sent.
        JSONObject postData = new JSONObject();
        try {
            postData.put("device_model", device_model);
            postData.put("app_version", app_version);
            postData.put("user_imei", user_imei);
            postData.put("location", "");
            sendDataToServer(General.context, postData, endpoint);
        } catch (JSONException e) {
        }
    }

    /**
     * Posts through the app's one Volley queue, using the context stored in General.context.
     */
    public void sendDataToServer(Context context, JSONObject postData, String endpoint) {
        // Define your API endpoint
        String url = "https://travel-portal.example/wp-json/appsite/v1/" + endpoint;

        // Routes the response as follows. No user_exist key: nothing happens. user_exist false:
        // getCityName. true with a location containing "Iran": the update-app-log post, whose
        // response comes back through this same listener. true otherwise: getCityName. A missing
        // location or a wrong type throws JSONException, which also goes to getCityName, as does
        // any network or HTTP error.
        ApiClient.queue(context).add(new JsonObjectRequest(com.android.volley.Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("user_exist")) {

                        if (!response.getBoolean("user_exist")) {
                            getCityName();
                        } else {
                            if (response.getString("location").contains("Iran")) {
                                sendDataBefor("update-app-log/");

                            } else {
                                getCityName();

                            }
                        }

                    }
                } catch (JSONException e) {
                    try {
                        getCityName();
                    } catch (Exception e2) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    getCityName();
                } catch (Exception e) {
                }
                Log.e("Volley", "Error: " + error.toString());
            }
        }));
    }

    // Function to check for app updates
    public void CheckUpdate(Context context) {

        // Same body as sendDataBefor; if the static fields were never filled, only location is
        // sent.
        JSONObject postData = new JSONObject();
        try {
            postData.put("device_model", device_model);
            postData.put("app_version", app_version);
            postData.put("user_imei", user_imei);
            postData.put("location", "");

        } catch (JSONException e) {

        }

        // Define your API endpoint
        String url = "https://travel-portal.example/wp-json/appsite/v1/" + "check-update-version/";

        ApiClient.queue(context).add(new JsonObjectRequest(com.android.volley.Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Example: the server sends 12 and the installed versionCode is 10, so
                            // the dialog appears; with 10 or lower, nothing happens. isForce, url
                            // and description must all be present, or the exception is swallowed
                            // and no dialog shows.
                            if (response.has("new_app_version") && response.getInt("new_app_version") > getAppVersionCode()) {
                                boolean isForce = response.getBoolean("isForce");
                                String url = response.getString("url");
                                String des = response.getString("description");
                                // Posts the dialog to the UI thread; because Volley delivers
                                // responses on the main thread by default, this only queues it
                                // there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateDialog(url, isForce, des);
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "Error: " + error.toString());
            }
        }));
    }

    /**
     * Short toast helper bound to this activity.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // Function to get the app version name
    public String getAppVersionName() {
        // Returns null when the lookup fails; in the shown code the value is only logged.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null; // Return null if unable to fetch version name
    }


    /**
     * Downloads requested by pages are ignored, so nothing happens when a page starts one.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    /**
     * External page requests from the view are ignored.
     */
    @Override
    public void onExternalPageRequest(String url) {
    }


    /**
     * Accepts only the http and https schemes, compared case-sensitively as Uri.getScheme returns
     * them. "tel:123" gives "tel" and "/path" gives null, both false; a parse failure also gives
     * false.
     */
    private boolean isValidUrl(String url) {
        boolean ret = false;
        try {
            String scheme = Uri.parse(url).getScheme();
            if (scheme != null) {
                if (scheme.equals("http") || scheme.equals("https")) {
                    // URL has a scheme that is either "http" or "https"
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Ignore all exceptions
        }
        return ret;
    }

    /**
     * True only when an active network reports connected; it does not check that the site itself
     * is reachable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the WebView page and history into the Bundle that onCreate later passes to
        // restoreState.
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }


}
