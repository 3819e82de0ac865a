/*
 * Shows a four-card onboarding walkthrough, then hands off to MainActivity, and skips the cards on
 * later launches. The intro counts as done when the "finishedIntro" preferences hold a "yes" under
 * "end". Only onFinishButtonPressedEnd writes that flag; the other two finish callbacks just open
 * MainActivity. onCreate reads the flag first, then styles the window and builds the cards, and
 * every exit path goes through openMainActivity.
 */
package com.synera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.shashank.sony.fancywalkthroughlib.FancyWalkthroughActivity;
import com.shashank.sony.fancywalkthroughlib.FancyWalkthroughCard;

import java.util.ArrayList;
import java.util.List;

public class MainIntro extends FancyWalkthroughActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {

            // The check uses contains("yes") rather than equals, so any stored string holding
            // "yes" counts. A missing key gives null and the walkthrough shows. When the flag is
            // set, finish() is only requested, so the rest of onCreate still runs.
            SharedPreferences sp = getSharedPreferences("finishedIntro", Context.MODE_PRIVATE);
            String intro = sp.getString("end", null);
            if (intro != null && intro.contains("yes")) {
                try {
                    openMainActivity();
                } catch (Exception e) {
                    Log.e("TAG", "onCreate: " + e);
                }

            }
        } catch (Exception e) {

        }

        // setStatusBarColor and setNavigationBarColor exist from API 21. The translucent flag is
        // cleared and the system-bar-background flag added so the window paints both bars itself
        // in the chosen color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each card takes a title, a description and a drawable icon, in that order.
        FancyWalkthroughCard fancyWalkthroughCard = new FancyWalkthroughCard("کیفیت و قیمت عالی","خرید بهترین ها بدون واسطه",R.drawable.gheymat);
        FancyWalkthroughCard fancyWalkthroughCard2 = new FancyWalkthroughCard("ضمانت مرجوعی"," تا 7 روز ضمانت مرجوعی کالا",R.drawable.akhbar);
        FancyWalkthroughCard fancyWalkthroughCard3 = new FancyWalkthroughCard("ارسال سریع"," ارسال با پست، تیپاکس و چاپار به تمام نقاط کشور",R.drawable.tahlil);
        FancyWalkthroughCard fancyWalkthroughCard4 = new FancyWalkthroughCard("پشتیبانی","پشتیبانی 24 ساعته حتی در روز های تعطیل",R.drawable.signal);

        fancyWalkthroughCard.setBackgroundColor(R.color.colorPrimaryDark);
        // Each icon is sized 800 by 800 with the remaining four values at zero.
        fancyWalkthroughCard.setIconLayoutParams(800,800,0,0,0,0);
        // Skip is enabled on the first three cards only; the fourth card leaves it unset.
        fancyWalkthroughCard.setDisplaySkip(true);

        fancyWalkthroughCard2.setBackgroundColor(R.color.colorPrimaryDark);
        fancyWalkthroughCard2.setIconLayoutParams(800,800,0,0,0,0);
        fancyWalkthroughCard2.setDisplaySkip(true);

        fancyWalkthroughCard3.setBackgroundColor(R.color.colorPrimaryDark);
        fancyWalkthroughCard3.setIconLayoutParams(800,800,0,0,0,0);
        fancyWalkthroughCard3.setDisplaySkip(true);

        fancyWalkthroughCard4.setBackgroundColor(R.color.colorPrimaryDark);
        fancyWalkthroughCard4.setIconLayoutParams(800,800,0,0,0,0);

        List<FancyWalkthroughCard> pages = new ArrayList<>();
        pages.add(fancyWalkthroughCard);
        pages.add(fancyWalkthroughCard2);

        pages.add(fancyWalkthroughCard3);

        pages.add(fancyWalkthroughCard4);

        // Title and description colors are applied in one pass over all four cards as resource
        // IDs.
        for (FancyWalkthroughCard page : pages) {
            page.setTitleColor(R.color.colorTitle);
            page.setDescriptionColor(R.color.colorDescr);
        }
        setFinishButtonTitle("   بزن بریم!  ");

        // FONT
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/IRYekanBold.ttf");

        // The typeface is loaded from the app assets outside any try block, so a missing font file
        // makes createFromAsset throw and onCreate fail.
        setFont(font);
        showNavigationControls(true);
        setColorBackground(R.color.colorPrimary);
        setInactiveIndicatorColor(R.color.grey_600);
        setActiveIndicatorColor(R.color.colorTitle);
        // The list order sets the page order, first card to fourth.
        setOnboardPages(pages);
    }

    private void openMainActivity(){
        final Intent intent = new Intent(this, MainActivity.class);
        // The zero transition is set both before startActivity and after finish(), so neither the
        // opening nor the closing screen animates.
        this.overridePendingTransition(0, 0);

        // MainActivity gets a fixed link under the extra key "link".
        intent.putExtra("link", "https://demo-host.example/demo/wood/");
        startActivity(intent);
        finish();
        this.overridePendingTransition(0, 0);
    }

    private boolean isValidUrl(String url) {

        try {

                Uri  uri = Uri.parse(url);

            String scheme = uri.getScheme();
            if (scheme != null) {
                if (scheme.equals("http") || scheme.equals("https") )
                    return  true;
               else
                    return  false;

            } else {
                return  false;
            }
        } catch (Exception e) {
            

            return  false;
        }
    }


    @Override
    public void onFinishButtonPressed() {
        try {
            openMainActivity();
        } catch (Exception e) {
            Log.e("TAG", "onCreate: " + e);
        }
    }

    @Override
    public void onFinishShowDialog() {
        try {
            openMainActivity();
        } catch (Exception e) {
            Log.e("TAG", "onCreate: " + e);
        }
    }

    @Override
    public void onFinishButtonPressedEnd() {

        try {
            SharedPreferences sharedpreferences = getSharedPreferences("finishedIntro", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the flag is already visible when openMainActivity runs. A stored
            // "yes" makes later launches go straight to MainActivity from onCreate.
            editor.putString("end", "yes");
            editor.apply();
        } catch (Exception e) {

        }

        try {
            openMainActivity();
        } catch (Exception e) {
            Log.e("TAG", "onCreate: " + e);
        }
    }
}
