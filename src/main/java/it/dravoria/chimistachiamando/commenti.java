/*
 * Queries the Parse class "Commenti" for rows whose "Telefono" equals the number and turns each
 * into a Numeri item for CustomAdapter_numeri. Each item gets the "Nickname" as title, the
 * upper-cased "informazione" as subtitle, the creation time or date, and a colour tag taken from
 * the "like" and "unlike" counts. The numeri_* fields are scratch values that each row overwrites
 * in turn. The screen hands values on through static fields: the number goes to aggiungi_commenti
 * and a tapped row's id goes to commentivedi, and each such hand-off also finishes this activity.
 */
package it.dravoria.chimistachiamando;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import it.dravoria.chimistachiamando.Adapter.CustomAdapter_numeri;
import it.dravoria.chimistachiamando.Adapter.Numeri;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the comments for telefono_numero, newest first. The caller must set telefono_numero before
 * starting this activity, because onCreate calls toString on it; when Android recreates the screen,
 * its saved state brings the number back. The back button is disabled, so the user leaves only
 * through the menu, the add button or a list row.
 */
public class commenti extends AppCompatActivity {

    /**
     * Set by the caller through this static field; onSaveInstanceState writes it to the bundle and
     * onCreate reads it back, and both the header and elenco_commenti use it.
     */
    public static String telefono_numero;
    /**
     * Scratch values reused for every row in elenco_commenti. numeri_nazionalita is never
     * assigned, so each item gets an empty string for it.
     */
    String numeri_objectId = "";
    String numeri_data = "";
    String numeri_titolo = "";
    String numeri_unlike = "";
    String numeri_like = "";
    String numeri_foto = "";
    String numeri_sottotitolo = "";
    String numeri_nazionalita = "";

    TextView txt_telefono;

    ListView listView_numeri;
    /**
     * Null until the first successful query that returns rows; row clicks read it, and the list
     * has no rows to click before then.
     */
    CustomAdapter_numeri adapter_numeri;
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    Button commenti_add;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    private static final int CHSC_CERCA = 1;
    /**
     * Menu ids added in onCreateOptionsMenu and matched in onOptionsItemSelected, where each of
     * them has its own case.
     */
    private static final int CHSC_IDENTIFICA = 2;
    private static final int CHSC_AGGIUNGI = 3;
    private static final int CHSC_AGGIUNGI_COMMENTO = 4;
    private static final int CHSC_CHISONOIO = 5;
    private static final int CHSC_DONATE = 6;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    ImageView cmd_cerca;

    ParseQuery<ParseObject> query_numeri;
    ParseQuery<ParseObject> query_numeri_dettaglio;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    //Analytics
    private Tracker mTracker;
    private AdView mAdView;


    /**
     * Creates the tracker from R.xml.global_tracker on the first call and returns the same one
     * afterwards; synchronized so two first calls cannot each make a tracker.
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
        setContentView(R.layout.activity_commenti);
        // a process that Android killed and started again has lost the static
        if (savedInstanceState != null) {
            telefono_numero = savedInstanceState.getString("telefono_numero");
        }

        // Analytics
        mTracker = getDefaultTracker();
        // The screen name is set before the hit is built, so this screen view carries it.
        mTracker.setScreenName("Schermata: commenti numero");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //banner
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Anonimo...serve veramente?
        ParseUser.enableAutomaticUser();
        // The login runs in the background and a failure is only logged; the list query does not
        // wait for it.
        ParseAnonymousUtils.logIn(new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    Log.d("myapp", "Anonymous login failed: " + e.toString());
                }
            }
        });
        //--------------------------------------------------------------------------------------------------------------------------------------------------------

        // Telefono
        txt_telefono = (TextView) findViewById(R.id.telefono);
        // Shows the number set by the caller or restored above; elenco_commenti queries with the
        // same value.
        txt_telefono.setText(telefono_numero);

        listView_numeri = (ListView) findViewById(R.id.list_numeri_telefono);

        commenti_add = (Button) findViewById(R.id.commento_add);
        commenti_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(commenti.this, aggiungi_commenti.class);
                startActivity(i);
                // startActivity only queues the new screen, whose onCreate runs after this handler
                // returns, so the static set on this line is already in place when
                // aggiungi_commenti is created.
                aggiungi_commenti.telefono_numero = telefono_numero;
                finish();
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------

        listView_numeri.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the tapped row's Numeri from the adapter built in elenco_commenti; its id
                // goes to commentivedi through a static field, set after startActivity for the
                // same reason as with the add button.
                String item = adapter_numeri.getItem(position).getObjectId_numeri().toString();
                Log.e("myapp","object:" + item);
                Intent i = new Intent(commenti.this, commentivedi.class);
                startActivity(i);
                commentivedi.objectId_numeri = item;
                finish();
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------

        // lista commenti
        elenco_commenti(telefono_numero.toString());


        //--------------------------------------------------------------------------------------------------------------------------------------------------------

    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    //ELENCO DA MOSTRARE NELLA LISTBOX

    public void elenco_commenti(String ricerca) {
        // Builds a new query on each call; the field then holds the latest one.
        query_numeri = ParseQuery.getQuery("Commenti");

         Log.e("myapp", "variabile ricerca:" + ricerca);
        // Only the comments filed under this very number, not under numbers that contain it.
        query_numeri.whereEqualTo("Telefono", ricerca.toString());
        query_numeri.orderByDescending("createdAt");

        query_numeri.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The list is built only on success; when the query returns no rows, no
                    // adapter is set and the ListView keeps what it showed before.
                    List<Numeri> list_numeri = new LinkedList<Numeri>();
                    if (!objects.isEmpty()) {
                        for (ParseObject objects_numeri : objects) {
                            try {

                                numeri_objectId = objects_numeri.getObjectId();
                                numeri_titolo = objects_numeri.getString("Nickname");
                                numeri_sottotitolo = objects_numeri.getString("informazione");

                                // The equals call only tests for null: a missing "informazione"
                                // throws, and the subtitle becomes the R.string.Sconosciuto text;
                                // an empty string stays empty.
                                try {numeri_sottotitolo.equals("");
                                }
                                catch (Exception e1)
                                {numeri_sottotitolo = getResources().getString(R.string.Sconosciuto);}


                                //FORMATTIAMO LA DATA
                                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                                // Both dates are formatted as ddMMyyyy in the device's default
                                // time zone, so equal strings mean the comment was made on today's
                                // date. A comment from today at 09:15 shows only the time; one
                                // from yesterday shows the date.
                                String currentDate_sys = sdf.format(new Date());

                                SimpleDateFormat sdf1 = new SimpleDateFormat("ddMMyyyy");
                                String currentDate_db = sdf1.format(objects_numeri.getCreatedAt());

                                // data server = stessa di oggi
                                if (currentDate_db.equals(currentDate_sys)) {
                                    // getTimeInstance and getDateInstance use the default style
                                    // and locale.
                                    numeri_data = java.text.DateFormat.getTimeInstance().format(objects_numeri.getCreatedAt());
                                }
                                else
                                {numeri_data = java.text.DateFormat.getDateInstance().format(objects_numeri.getCreatedAt());}

                                Log.e("myapp_date", "db:" + currentDate_db);
                                Log.e("myapp_date", "sy:" + currentDate_sys);


                                // A missing count gives null and the equals call below throws; a
                                // count that is not a number makes parseInt throw. Either way the
                                // catch skips this row.
                                numeri_like = objects_numeri.getString("like");
                                numeri_unlike = objects_numeri.getString("unlike");

                                // The tag follows the counts: like 3 and unlike 1 gives "verde", 1
                                // and 3 gives "rosso", 2 and 2 gives "giallo". Strings that differ
                                // but parse to equal numbers, such as "05" and "5", set none of
                                // the three, so the tag from the previous row is kept.
                                if (numeri_like.equals(numeri_unlike)) {
                                    numeri_foto = "giallo";
                                }


                                if (Integer.parseInt(numeri_like)>Integer.parseInt(numeri_unlike)) {
                                    numeri_foto = "verde";
                                }

                                if (Integer.parseInt(numeri_like)<Integer.parseInt(numeri_unlike)) {
                                    numeri_foto = "rosso";
                                }



                                // Both branches add the same item. A null "Nickname" throws at
                                // length() and the catch skips the row. The subtitle is
                                // upper-cased in the default locale.
                                if (numeri_titolo.length()>20){list_numeri.add(new Numeri("" + numeri_titolo, numeri_sottotitolo.toUpperCase(), numeri_data, numeri_nazionalita, numeri_foto,numeri_objectId));}
                                else {list_numeri.add(new Numeri(numeri_titolo, numeri_sottotitolo.toUpperCase(), numeri_data, numeri_nazionalita, numeri_foto,numeri_objectId));}

                            } catch (Exception e1) {
                                // An exception skips only the current row; rows already added stay
                                // in the list.
                                Log.e("myapp", "" + e1.getMessage());
                            }}


                        //creaa un nuovo adapter
                        adapter_numeri = new CustomAdapter_numeri(commenti.this, R.layout.list_row,list_numeri);
                        //assegna l'adapter alla ListView
                        listView_numeri.setAdapter(adapter_numeri);
                    }
                }
                else{
                    // When the query fails, the error is logged and the list is left untouched. This
                    // branch then only sets up Parse and saves the installation.
                    Log.e("myapp", e.toString());
                    try {
                        Parse.enableLocalDatastore(commenti.this);
                        Parse.initialize(commenti.this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
                        ParseInstallation.getCurrentInstallation().saveInBackground();
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });

    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    //Crea il menù
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All items share order Menu.NONE, so they appear in the order they are added.
        boolean result = super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, CHSC_CERCA, Menu.NONE, R.string.numero_cerca);
        menu.add(Menu.NONE, CHSC_IDENTIFICA, Menu.NONE, R.string.identifica);
        menu.add(Menu.NONE, CHSC_AGGIUNGI, Menu.NONE, R.string.numero_add);
        menu.add(Menu.NONE, CHSC_AGGIUNGI_COMMENTO, Menu.NONE, R.string.commento_add);
        menu.add(Menu.NONE, CHSC_CHISONOIO, Menu.NONE, R.string.chisonoio);
        menu.add(Menu.NONE, CHSC_DONATE, Menu.NONE, R.string.donate);

        return result;
    }

    //gestione click del menù
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case opens its screen and finishes this one; other ids go to the
        // superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case CHSC_CERCA:
            {
                Intent i = new Intent(commenti.this, MainActivity.class);
                startActivity(i);
                finish();

            }
            break;

            case CHSC_IDENTIFICA:
            {
                Intent i = new Intent(commenti.this, Identifica.class);
                startActivity(i);
                finish();

            }
            break;

            case CHSC_AGGIUNGI:
            {
                Intent i = new Intent(commenti.this, aggiungi_numero.class);
                startActivity(i);
                finish();

            }
            break;

            case CHSC_AGGIUNGI_COMMENTO:
            {
                Intent i = new Intent(commenti.this, aggiungi_commenti.class);
                startActivity(i);
                // As with the add button, the number is handed over after startActivity and before
                // finish, and aggiungi_commenti is created only after this handler returns.
                aggiungi_commenti.telefono_numero = telefono_numero;
                finish();

            }
            break;

            case CHSC_CHISONOIO:
            {
                Intent i = new Intent(commenti.this, chisonoio.class);
                startActivity(i);
                finish();

            }
            break;

            case CHSC_DONATE:
            {
                Intent i = new Intent(commenti.this, donate.class);
                startActivity(i);
                finish();

            }
            break;

            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    //lo stato salvato riporta il numero quando Android ricrea la schermata
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("telefono_numero", telefono_numero);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    //neutralizza il tasto indietro
    @Override
    public void onBackPressed() {
        //vuoto
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    //banner
    @Override
    public void onPause() {
        // The banner is paused before the activity and resumed after it, and destroyed before
        // super.onDestroy.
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
