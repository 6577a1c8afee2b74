/*
 * Screen that posts a comment about a phone number to the "Commenti" class of the Parse backend,
 * then returns to MainActivity. onCreate logs a screen view, loads a banner ad, starts an
 * anonymous Parse login and shows the number held in the static telefono_numero. It also wires the
 * save button and the two mutually exclusive checkboxes. The save handler builds one ParseObject
 * from the form, starts a background save and leaves the screen at once. The options menu and the
 * disabled back key are the only other ways out.
 */
package it.dravoria.chimistachiamando;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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

public class aggiungi_commenti extends AppCompatActivity {

    ParseQuery<ParseObject> query_numeri;
    /**
     * Public and static, so its value is whatever was assigned before this screen opened; this
     * file never assigns it, only shows it in txt_telefono and writes it to the Telefono field on
     * save.
     */
    public static String telefono_numero;

    String numeri_objectId = "";
    String numeri_data = "";
    String numeri_titolo = "";
    String numeri_unlike = "";
    String numeri_like = "";
    String numeri_foto = "";
    String numeri_sottotitolo = "";
    String numeri_nazionalita = "";

    ImageView img_foto;
    TextView txt_nickname;
    TextView txt_telefono;
    TextView txt_commenti;

    CheckBox chk_rosso;
    CheckBox chk_verde;

    Button cmd_salva;

    /**
     * Item ids passed to menu.add and matched in onOptionsItemSelected; they only need to differ
     * from one another within this menu.
     */
    private static final int CHSC_CERCA = 1; //Menu
    private static final int CHSC_IDENTIFICA = 2;
    private static final int CHSC_AGGIUNGI = 3;
    private static final int CHSC_AGGIUNGI_COMMENTO = 4;
    private static final int CHSC_CHISONOIO = 5;
    private static final int CHSC_DONATE = 6;




    // GA
    private Tracker mTracker;


    /**
     * Creates the tracker on the first call and returns the same instance afterwards; synchronized
     * so two threads cannot each create one.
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
        setContentView(R.layout.activity_aggiungi_commenti);

        // Obtain the shared Tracker instance.
        mTracker = getDefaultTracker();
        mTracker.setScreenName("Schermata: commenti numero");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //ADV
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        //ANONIMO
        ParseUser.enableAutomaticUser();
        ParseAnonymousUtils.logIn(new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    Log.d("myapp", "Anonymous login failed: " +e.toString());
                }

            }


        });




        img_foto = (ImageView) findViewById(R.id.image_foto);

        txt_nickname = (TextView) findViewById(R.id.nickname);
        txt_telefono = (TextView) findViewById(R.id.telefono);
        txt_commenti = (TextView) findViewById(R.id.commento);



        chk_rosso = (CheckBox) findViewById(R.id.chk_rosso);
        chk_verde = (CheckBox) findViewById(R.id.chk_verde);
        cmd_salva = (Button) findViewById(R.id.cmd_salva);





        cmd_salva.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ParseObject Pmessage = ParseObject.create("Commenti");

                Pmessage.put("Telefono", telefono_numero);
                // An empty nickname field is stored as "Anonymous"; any other text, including
                // spaces only, is stored as typed.
                if (txt_nickname.getText().toString().equals("")) {
                    Pmessage.put("Nickname", "Anonymous");
                } else {

                    Pmessage.put("Nickname", txt_nickname.getText().toString());

                }
                Pmessage.put("informazione", txt_commenti.getText().toString());



                // Values are the strings "1" and "0", not numbers. If neither box is checked,
                // neither field is set; if both are, the green block runs last and wins, giving
                // unlike "0" and like "1".
                if (chk_rosso.isChecked()) {
                    Pmessage.put("unlike", "1");
                    Pmessage.put("like", "0");
                }

                if (chk_verde.isChecked()) {
                    Pmessage.put("unlike", "0");
                    Pmessage.put("like", "1");
                }


                Pmessage.put("IMEI", globale.deviceid);


                // A failed save is shown in a toast, which stays on over the next screen.
                Pmessage.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            Toast.makeText(getApplicationContext(), R.string.salva_errore, Toast.LENGTH_LONG).show();
                        }
                    }
                });



                // Navigation happens right after the save starts, not in its callback, so
                // MainActivity opens whether or not the save succeeds.
                Intent i = new Intent(aggiungi_commenti.this, MainActivity.class);
                startActivity(i);

                finish();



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










        // The number is display-only here; the save reads telefono_numero, not this view, so text
        // in the view is never read back.
        txt_telefono.setText(telefono_numero);





    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added after the super call, and its result is returned unchanged.
        boolean result = super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, CHSC_CERCA, Menu.NONE, R.string.numero_cerca);
        menu.add(Menu.NONE, CHSC_IDENTIFICA, Menu.NONE, R.string.identifica);
        menu.add(Menu.NONE, CHSC_AGGIUNGI, Menu.NONE, R.string.numero_add);
        menu.add(Menu.NONE, CHSC_AGGIUNGI_COMMENTO, Menu.NONE, R.string.commento_add);
        menu.add(Menu.NONE, CHSC_CHISONOIO, Menu.NONE, R.string.chisonoio);
        menu.add(Menu.NONE, CHSC_DONATE, Menu.NONE, R.string.donate);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Each handled item starts its screen and finishes this one, so this screen is not left
        // behind it and any unsaved input is dropped.
        switch (item.getItemId()) {

            //*********** MENU ************

            case CHSC_CERCA:
                i = new Intent(aggiungi_commenti.this, MainActivity.class);
                startActivity(i);
                finish();
                return true;

            case CHSC_IDENTIFICA:
                i = new Intent(aggiungi_commenti.this, Identifica.class);
                startActivity(i);
                finish();
                return true;

            case CHSC_AGGIUNGI:
                i = new Intent(aggiungi_commenti.this, aggiungi_numero.class);
                startActivity(i);
                finish();
                return true;

            case CHSC_CHISONOIO:
                i = new Intent(aggiungi_commenti.this, chisonoio.class);
                startActivity(i);
                finish();
                return true;

            case CHSC_DONATE:
                i = new Intent(aggiungi_commenti.this, donate.class);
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
     * The ad is paused before the activity pauses and resumed after it resumes, so it only runs
     * while the activity is in the foreground.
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
        // Destroyed before super.onDestroy, in the same order as onPause.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


}
