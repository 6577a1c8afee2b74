/*
 * Screen for reporting a new phone number: the typed number and comment are posted to the
 * "Segnalazioni" class of the Parse backend, then the screen returns to MainActivity. onCreate
 * records a screen view, loads a banner ad, starts an anonymous Parse login and wires the save
 * button and two mutually exclusive checkboxes. Saving is refused with a toast while the number
 * field is empty. Otherwise one ParseObject is built and saved in the background, and the screen
 * finishes. Leaving otherwise goes through the options menu, as the back key is disabled.
 */
package it.dravoria.chimistachiamando;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class aggiungi_numero extends AppCompatActivity {

    ParseQuery<ParseObject> query_numeri;
    public static String objectId_numeri;

    String numeri_objectId = "";
    String numeri_data = "";
    String numeri_titolo = "";
    String numeri_unlike = "";
    String numeri_like = "";
    String numeri_foto = "";
    String numeri_sottotitolo = "";
    String numeri_nazionalita = "";

    TextView txt_telefono;
    TextView txt_commenti;

    CheckBox chk_rosso;
    CheckBox chk_verde;

    Button cmd_salva;

    /**
     * Menu item ids for this screen; they are numbered on their own, so 4 here means the chisonoio
     * item, not the value 4 has in other screens.
     */
    private static final int CHSC_CERCA = 1; //Menu
    private static final int CHSC_IDENTIFICA = 2;
    private static final int CHSC_AGGIUNGI = 3;
    private static final int CHSC_CHISONOIO = 4;
    private static final int CHSC_DONATE = 5;






    // GA
    private Tracker mTracker;



    /**
     * Lazily creates the tracker on the first call and returns that same instance later; the lock
     * stops two threads from creating two trackers.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggiungi_numero);


        // Obtain the shared Tracker instance.
        mTracker = getDefaultTracker();
        mTracker.setScreenName("Schermata: aggiungi numero");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        //ADV
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        // A login failure is only logged; the save handler does not check whether a user is logged
        // in.
        ParseUser.enableAutomaticUser();
        ParseAnonymousUtils.logIn(new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    Log.d("myapp", "Anonymous login failed: " +e.toString());
                }

            }


        });




        txt_telefono = (TextView) findViewById(R.id.telefono);
        txt_commenti = (TextView) findViewById(R.id.commento);

        chk_rosso = (CheckBox) findViewById(R.id.chk_rosso);
        chk_verde = (CheckBox) findViewById(R.id.chk_verde);
        cmd_salva = (Button) findViewById(R.id.cmd_salva);



        cmd_salva.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // Only an empty field is rejected; whitespace such as "  " has length 2 and is
                    // saved as typed, and the number's format is not checked.
                    if(txt_telefono.getText().length() == 0) {
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.identifica_error), Toast.LENGTH_LONG);
                        toast.show();

                        // Only makes the field focusable and does not request focus; nothing is
                        // saved on this path, so the screen stays open for another try.
                        txt_telefono.setFocusable(true);
                    } else {

                        ParseObject Pmessage = ParseObject.create("Segnalazioni");

                        // Both values are read from the views at click time, so the saved number
                        // is exactly the typed text.
                        Pmessage.put("Telefono", txt_telefono.getText().toString());
                        Pmessage.put("informazione", txt_commenti.getText().toString());

                        // Stored as the strings "1" and "0". With no box checked neither field is
                        // set; with both checked the green block runs second and its values win.
                        if (chk_rosso.isChecked()) {
                            Pmessage.put("unlike", "1");
                            Pmessage.put("like", "0");
                        }

                        if (chk_verde.isChecked()) {
                            Pmessage.put("unlike", "0");
                            Pmessage.put("like", "1");
                        }


                        // Whatever globale.deviceid holds at click time is stored; no value is
                        // computed here.
                        Pmessage.put("IMEI", globale.deviceid);


                        // The screen finishes without waiting for the save. A failed save is shown in
                        // a toast, which stays on over the next screen.
                        Pmessage.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e != null) {
                                    Toast.makeText(getApplicationContext(), R.string.salva_errore, Toast.LENGTH_LONG).show();
                                }
                            }
                        });


                        Intent i = new Intent(aggiungi_numero.this, MainActivity.class);
                        startActivity(i);

                        finish();
                    }

            }
        });


        //ESCLUDE UN CHECK SE E' STATO ATTIVATO L'ALTRO
        chk_rosso.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if  (chk_rosso.isChecked()) {
                    chk_verde.setChecked(false);
                } else {
                    chk_verde.setChecked(true);
                }
            }
        });
        chk_verde.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if  (chk_verde.isChecked()) {
                    chk_rosso.setChecked(false);
                } else {
                    chk_rosso.setChecked(true);
                }
            }
        });




    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items go in after the super call, whose result is returned as is.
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
        // Each handled item opens its screen and finishes this one, dropping any unsaved input.
        switch (item.getItemId()) {

            //*********** MENU ************

            case CHSC_CERCA:
                i = new Intent(aggiungi_numero.this, MainActivity.class);
                startActivity(i);
                finish();
                return true;

            case CHSC_IDENTIFICA:
                i = new Intent(aggiungi_numero.this, Identifica.class);
                startActivity(i);
                finish();
                return true;

            case CHSC_CHISONOIO:
                i = new Intent(aggiungi_numero.this, chisonoio.class);
                startActivity(i);
                finish();
                return true;

            case CHSC_DONATE:
                i = new Intent(aggiungi_numero.this, donate.class);
                startActivity(i);
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }



    //*************************************************************
    // Evita che premendo il tasto indietro si ritorni a una schermata diversa
    //*************************************************************
    @Override
    public void onBackPressed() {



    }




    //ADMOB
    private AdView mAdView;

    /**
     * The ad pauses before the activity does and resumes after it, so it is only active while the
     * activity is in the foreground.
     */
    @Override
    public void onPause() {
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
        // Destruction comes before super.onDestroy, in the same order as onPause.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


}
