/*
 * Starts the app and searches the reported numbers. At start it logs in an anonymous Parse user,
 * stores a device id in the static globale.deviceid and lists every Numeri row. The search icon
 * runs the same query with the typed text. Each answer builds a fresh list of rows, each with its
 * info text, a time or date label and a giallo/verde/rosso marker taken from its like and unlike
 * counts. Tapping a row hands its number to commenti through a static field and closes this
 * screen.
 */
package it.dravoria.chimistachiamando;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import it.dravoria.chimistachiamando.Adapter.CustomAdapter_numeri;
import it.dravoria.chimistachiamando.Adapter.Numeri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Launcher and search screen. It lists the Numeri rows whose Telefono contains the typed text,
 * newest first; a row opens commenti for its number.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Scratch values for the row being built in the query callback, overwritten for every row;
     * they hold nothing between searches that the list relies on.
     */
    String numeri_objectId = "";
    String numeri_data = "";
    String numeri_titolo = "";
    String numeri_unlike = "";
    String numeri_like = "";
    String numeri_foto = "";
    String numeri_sottotitolo = "";
    String numeri_nazionalita = "";

    EditText txt_telefono;

    ListView listView_numeri;
    CustomAdapter_numeri adapter_numeri;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    private static final int CHSC_CERCA = 1;
    /**
     * Menu item ids; CHAT_ID is added only on this screen.
     */
    private static final int CHSC_IDENTIFICA = 2;
    private static final int CHSC_AGGIUNGI = 3;
    private static final int CHSC_CHISONOIO = 4;
    private static final int CHSC_DONATE = 5;
    private static final int CHAT_ID = 6;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    ImageView cmd_cerca;

    /**
     * Replaced by every search; nothing else reads it.
     */
    ParseQuery<ParseObject> query_numeri;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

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
        setContentView(R.layout.activity_main);

        // Analytics
        mTracker = getDefaultTracker();
        mTracker.setScreenName("Schermata: cerca");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //banner
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // An automatic user is enabled before the anonymous login. A failed login is only logged,
        // and the list query below still runs.
        ParseUser.enableAutomaticUser();
        ParseAnonymousUtils.logIn(new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    Log.d("myapp", "Anonymous login failed: " + e.toString());
                }
            }
        });

        // IMEI del telefono; where the phone does not give it, the Android id stands in
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission getDeviceId throws SecurityException. The exception
        // is only logged, and the static keeps its earlier value unless that value is null.
        try {
            globale.deviceid = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.e("myapp", "IMEI: " + e.getMessage());
        }
        if (globale.deviceid == null) {
            globale.deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        //--------------------------------------------------------------------------------------------------------------------------------------------------------

        txt_telefono = (EditText) findViewById(R.id.telefono);
        listView_numeri = (ListView) findViewById(R.id.list_numeri);

        cmd_cerca = (ImageView) findViewById(R.id.cmd_cerca);
        cmd_cerca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field lists everything, as the first load does.
                elenco_numeri(txt_telefono.getText().toString());
            }
        });

        listView_numeri.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's title is its Telefono value. It goes into commenti's static before the
                // start, and this screen is finished so that commenti replaces it.
                commenti.telefono_numero = adapter_numeri.getItem(position).getTitle_numeri();
                Intent i = new Intent(MainActivity.this, commenti.class);
                startActivity(i);
                finish();
            }
        });

        // all the numbers, newest first
        elenco_numeri("");
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    //ELENCO DA MOSTRARE NELLA LISTBOX

    public void elenco_numeri(String ricerca) {
        // Each call builds a new query and returns at once. The list changes only when the
        // callback runs, and if two searches overlap, whichever answer arrives last fills it.
        query_numeri = ParseQuery.getQuery("Numeri");
        // Substring match on the number, e.g. "345" matches "+393451234567".
        query_numeri.whereContains("Telefono", ricerca);
        query_numeri.orderByDescending("createdAt");

        query_numeri.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    List<Numeri> list_numeri = new LinkedList<Numeri>();
                    // Each row has its own try, so a row that throws is logged and skipped while
                    // the others are still listed.
                    for (ParseObject objects_numeri : objects) {
                        try {
                            numeri_objectId = objects_numeri.getObjectId();
                            numeri_titolo = objects_numeri.getString("Telefono");
                            numeri_sottotitolo = objects_numeri.getString("informazione");
                            // A missing or blank info text shows as Sconosciuto; it is uppercased
                            // when the row is built.
                            if (numeri_sottotitolo == null || numeri_sottotitolo.equals("")) {
                                numeri_sottotitolo = getResources().getString(R.string.Sconosciuto);
                            }

                            // oggi solo l'ora, altrimenti la data
                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                            // Both dates are reduced to day, month and year in the device's time
                            // zone. A row created today at 09:15 shows only the time; one created
                            // yesterday shows the date.
                            if (sdf.format(objects_numeri.getCreatedAt()).equals(sdf.format(new Date()))) {
                                numeri_data = java.text.DateFormat.getTimeInstance().format(objects_numeri.getCreatedAt());
                            } else {
                                numeri_data = java.text.DateFormat.getDateInstance().format(objects_numeri.getCreatedAt());
                            }

                            // The counts are stored as strings. A missing one makes equals or
                            // parseInt throw, and the row is skipped.
                            numeri_like = objects_numeri.getString("like");
                            numeri_unlike = objects_numeri.getString("unlike");

                            // giallo when equal, verde with more likes, rosso with more unlikes
                            if (numeri_like.equals(numeri_unlike)) {
                                numeri_foto = "giallo";
                            }
                            // Example: like "3" and unlike "1" give 3 > 1, so verde.
                            if (Integer.parseInt(numeri_like) > Integer.parseInt(numeri_unlike)) {
                                numeri_foto = "verde";
                            }
                            if (Integer.parseInt(numeri_like) < Integer.parseInt(numeri_unlike)) {
                                numeri_foto = "rosso";
                            }

                            // The constructor receives the number, the uppercased subtitle, the
                            // date label, the nationality, the colour name and the objectId, in
                            // that order.
                            list_numeri.add(new Numeri(numeri_titolo, numeri_sottotitolo.toUpperCase(), numeri_data, numeri_nazionalita, numeri_foto, numeri_objectId));

                        } catch (Exception e1) {
                            Log.e("myapp", "" + e1.getMessage());
                        }
                    }

                    // a new adapter every time, so a search with no match empties the list
                    adapter_numeri = new CustomAdapter_numeri(MainActivity.this, R.layout.list_row, list_numeri);
                    listView_numeri.setAdapter(adapter_numeri);
                } else {
                    // A failed query is only logged; the list keeps what it showed before.
                    Log.e("myapp", e.toString());
                }
            }
        });
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    //Crea il menù
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass result is kept and six items are appended, the chat entry among them.
        boolean result = super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, CHSC_CERCA, Menu.NONE, R.string.numero_cerca);
        menu.add(Menu.NONE, CHSC_IDENTIFICA, Menu.NONE, R.string.identifica);
        menu.add(Menu.NONE, CHSC_AGGIUNGI, Menu.NONE, R.string.numero_add);
        menu.add(Menu.NONE, CHSC_CHISONOIO, Menu.NONE, R.string.chisonoio);
        menu.add(Menu.NONE, CHSC_DONATE, Menu.NONE, R.string.donate);
        menu.add(Menu.NONE, CHAT_ID, Menu.NONE, R.string.menu_chat);

        return result;
    }

    //gestione click del menù
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // CHSC_CERCA is this screen and goes to the default branch.
        switch (item.getItemId()) {
            case CHSC_IDENTIFICA:
                i = new Intent(MainActivity.this, Identifica.class);
                break;
            case CHSC_AGGIUNGI:
                i = new Intent(MainActivity.this, aggiungi_numero.class);
                break;
            case CHSC_CHISONOIO:
                i = new Intent(MainActivity.this, chisonoio.class);
                break;
            case CHSC_DONATE:
                i = new Intent(MainActivity.this, donate.class);
                break;
            case CHAT_ID:
                i = new Intent(MainActivity.this, it.dravoria.chimistachiamando.chat.Login.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        // Every jump finishes this screen.
        finish();
        return true;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    //banner
    @Override
    public void onPause() {
        // The ad runs only between super.onResume and the next pause; it is destroyed before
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
