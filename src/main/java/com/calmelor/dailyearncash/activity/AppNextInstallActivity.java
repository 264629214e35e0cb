/*
 * Screen with a swipeable tutorial pager over an earn-points panel; that panel launches one
 * external app, or opens its store page when the app is absent. The boolean extra under
 * key_is_fyber sets both the pager adapter's mode and the panel texts. Whether the tutorial shows
 * depends on llPager's visibility. It opens at start unless the Remember tutorial flag is true,
 * llTutorial toggles it, and Back closes it before Back can finish the activity. showTutorial and
 * nextPage both touch viewPager, so they need onCreate to have found it first.
 */
package com.calmelor.dailyearncash.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.rd.PageIndicatorView;
import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.adapter.CustomPagerAdapter;
import com.tumblr.remember.Remember;

public class AppNextInstallActivity extends AppCompatActivity {

    private ImageView ivBack;
    private ViewPager viewPager;
    private LinearLayout llPager;
    private LinearLayout llTutorial;
    private CustomPagerAdapter customPagerAdapter;
    private LinearLayout llEarnPoints;
    private TextView tvAdPoints;
    private TextView tvAdDesc;
    private boolean isFyber = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_app_next_install);


        // With no extras the flag keeps its default false; it must be read before the adapter is
        // built below.
        if (getIntent().getExtras() != null) {
            isFyber = getIntent().getBooleanExtra(getString(R.string.key_is_fyber), false);
        }


        ivBack = (ImageView) findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // The adapter receives the flag at construction, so a later change to isFyber would not
        // reach it.
        customPagerAdapter = new CustomPagerAdapter(AppNextInstallActivity.this, isFyber);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(customPagerAdapter);

        PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        // The indicator is bound after setAdapter so it can read the page count from the pager's
        // adapter.
        pageIndicatorView.setViewPager(viewPager);

        llPager = (LinearLayout) findViewById(R.id.llPager);
        llTutorial = (LinearLayout) findViewById(R.id.llTutorial);
        llTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llPager.getVisibility() == View.VISIBLE)
                    hideTutorial();
                else
                    showTutorial();
            }
        });


        // This must come after llPager and viewPager are looked up, because both branches use
        // them. Nothing in this class writes the flag.
        if (Remember.getBoolean(getString(R.string.tutorial_shared_pref), false)) {

            hideTutorial();

        } else {

            showTutorial();

        }


        llEarnPoints = (LinearLayout) findViewById(R.id.llEarnPoints);
        tvAdPoints = (TextView) findViewById(R.id.tvAdpoints);
        tvAdDesc = (TextView) findViewById(R.id.tvAdDesc);

        // Only the fyber mode overrides the layout's default texts; otherwise the panel keeps what
        // the layout sets.
        if (isFyber) {

            tvAdPoints.setText(getString(R.string.earn_coins));
            tvAdDesc.setText(getString(R.string.earn_coins_letters));

        }

        llEarnPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launchable activity.
                Intent intent = getPackageManager().getLaunchIntentForPackage("fr.meilleurlogiciel.wordandletters");
                if (intent != null) {
                    // We found the activity now start the activity
                    startActivity(intent);
                } else {
                    // App not installed: open its store page
                    startActivity("fr.meilleurlogiciel.wordandletters");
                }


            }
        });


    }

    private void startActivity(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void nextPage() {
        // No bound check here; ViewPager clamps an index past the last page to the last page.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }


    public void hideTutorial() {
        llPager.setVisibility(View.GONE);
    }

    public void showTutorial() {
        // Every reopening starts again from the first page.
        viewPager.setCurrentItem(0);
        llPager.setVisibility(View.VISIBLE);
    }

    /**
     * Back first closes an open tutorial, and only leaves the screen when the tutorial is already
     * hidden.
     */
    public void onBackPressed() {
        if (llPager.getVisibility() == View.VISIBLE)
            hideTutorial();
        else
            super.onBackPressed();
    }
}
