/*
 * Shows a donation screen. Its button hands the address in R.string.donate_url to whatever app
 * handles ACTION_VIEW. The screen also sends an Analytics screen view and runs a banner ad that is
 * paused, resumed and destroyed with the activity. Unlike the other screens, it has no options
 * menu and no back-key override, so back returns to the previous screen.
 */
package it.dravoria.chimistachiamando;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Asks for a donation: the button opens the donation page (R.string.donate_url) in the browser.
 */
public class donate extends AppCompatActivity {

    Button cmd_donate;

    //Analytics
    private Tracker mTracker;
    private AdView mAdView;

    /**
     * Creates the tracker on first use and returns the same one afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        // Analytics
        mTracker = getDefaultTracker();
        mTracker.setScreenName("Schermata: donate");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //banner
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        cmd_donate = (Button) findViewById(R.id.cmd_donate);
        cmd_donate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The address is read on each click. If no installed app handles the view intent,
                // startActivity throws ActivityNotFoundException.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.donate_url)));
                startActivity(i);
            }
        });
    }

    //banner
    @Override
    public void onPause() {
        // The ad runs only between super.onResume and the next pause.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before the activity itself.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
