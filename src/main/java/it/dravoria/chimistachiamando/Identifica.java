/*
 * Looks up a number the user types, as if that number were calling. The text is written to
 * popupbck's static telefono_numero and then popupbck is started. The screen also sends an
 * Analytics screen view and shows a banner ad that follows the activity lifecycle. Its options
 * menu jumps to the other screens and closes this one.
 */
package it.dravoria.chimistachiamando;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Identifies a typed number: opens popupbck for it, as an incoming call would.
 */
public class Identifica extends AppCompatActivity {

    EditText txt_telefono;
    Button cmd_identifica;

    /**
     * Menu item ids, matching those on the other screens. CHSC_IDENTIFICA is this screen, so it
     * has no case below and choosing it falls to the default branch.
     */
    private static final int CHSC_CERCA = 1; //Menu
    private static final int CHSC_IDENTIFICA = 2;
    private static final int CHSC_AGGIUNGI = 3;
    private static final int CHSC_CHISONOIO = 4;
    private static final int CHSC_DONATE = 5;

    // GA
    private Tracker mTracker;
    private AdView mAdView;

    /**
     * Creates the tracker on first use and returns the same one afterwards; synchronized so that
     * two callers cannot each make one.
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
        setContentView(R.layout.activity_identifica);

        mTracker = getDefaultTracker();
        mTracker.setScreenName("Schermata: identifica");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //ADV
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        txt_telefono = (EditText) findViewById(R.id.telefono);
        cmd_identifica = (Button) findViewById(R.id.cmd_identifica);

        cmd_identifica.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an empty field is refused. Any other text, spaces included, is passed on as
                // the number.
                if (txt_telefono.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.identifica_error), Toast.LENGTH_LONG).show();
                } else {
                    // The static must be set before the start, because popupbck reads it instead
                    // of the intent.
                    popupbck.telefono_numero = txt_telefono.getText().toString();
                    Intent i = new Intent(Identifica.this, popupbck.class);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass result is kept and the five items are appended after whatever it added.
        boolean result = super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, CHSC_CERCA, Menu.NONE, R.string.numero_cerca);
        menu.add(Menu.NONE, CHSC_IDENTIFICA, Menu.NONE, R.string.identifica);
        menu.add(Menu.NONE, CHSC_AGGIUNGI, Menu.NONE, R.string.numero_add);
        menu.add(Menu.NONE, CHSC_CHISONOIO, Menu.NONE, R.string.chisonoio);
        menu.add(Menu.NONE, CHSC_DONATE, Menu.NONE, R.string.donate);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // CHSC_IDENTIFICA reaches the default branch and leaves this screen in place.
        switch (item.getItemId()) {
            case CHSC_CERCA:
                i = new Intent(Identifica.this, MainActivity.class);
                break;
            case CHSC_AGGIUNGI:
                i = new Intent(Identifica.this, aggiungi_numero.class);
                break;
            case CHSC_CHISONOIO:
                i = new Intent(Identifica.this, chisonoio.class);
                break;
            case CHSC_DONATE:
                i = new Intent(Identifica.this, donate.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        // Closing this screen after each jump, together with the empty onBackPressed, means one
        // screen at a time is on the stack.
        finish();
        return true;
    }

    // Evita che premendo il tasto indietro si ritorni a una schermata diversa
    @Override
    public void onBackPressed() {
    }

    //ADMOB
    @Override
    public void onPause() {
        // The ad is paused before super.onPause, resumed only after super.onResume and destroyed
        // before super.onDestroy, so it runs only while the activity is active.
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
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
