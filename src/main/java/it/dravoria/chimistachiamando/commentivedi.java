/*
 * Shows one comment from the Parse "Commenti" class. Its objectId arrives through the static
 * objectId_numeri and is fetched in the background. The result fills the nickname, number, text,
 * date and time, plus a colour marker from the like and unlike counts. The id is also written to
 * the saved state and read back in onCreate, so a recreated screen loads the same row. Analytics,
 * a banner ad, a menu that replaces this screen and a disabled back key complete it.
 */
package it.dravoria.chimistachiamando;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

/**
 * Shows one comment: the "Commenti" row whose objectId commenti puts in objectId_numeri.
 */
public class commentivedi extends AppCompatActivity {

    /**
     * Must be set before the activity starts. As a static it lasts only as long as the process.
     */
    public static String objectId_numeri;

    TextView txt_nickname;
    TextView txt_telefono;
    TextView txt_commento;
    TextView txt_data;
    ImageView foto;

    private static final int CHSC_CERCA = 1;
    private static final int CHSC_IDENTIFICA = 2;
    private static final int CHSC_AGGIUNGI = 3;
    private static final int CHSC_CHISONOIO = 4;
    private static final int CHSC_DONATE = 5;

    //Analytics
    private Tracker mTracker;
    private AdView mAdView;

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
        setContentView(R.layout.activity_commentivedi);
        // a process that Android killed and started again has lost the static
        if (savedInstanceState != null) {
            objectId_numeri = savedInstanceState.getString("objectId_numeri");
        }

        // Analytics
        mTracker = getDefaultTracker();
        mTracker.setScreenName("Schermata: commento");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //banner
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        txt_nickname = (TextView) findViewById(R.id.nickname);
        txt_telefono = (TextView) findViewById(R.id.telefono);
        txt_commento = (TextView) findViewById(R.id.commento);
        txt_data = (TextView) findViewById(R.id.data);
        foto = (ImageView) findViewById(R.id.foto);

        ParseQuery<ParseObject> query_commento = ParseQuery.getQuery("Commenti");
        // The fetch is asynchronous; the views stay empty until the callback fills them.
        query_commento.getInBackground(objectId_numeri, new GetCallback<ParseObject>() {
            public void done(ParseObject commento, ParseException e) {
                if (e == null) {
                    txt_nickname.setText(commento.getString("Nickname"));
                    txt_telefono.setText(commento.getString("Telefono"));
                    txt_commento.setText(commento.getString("informazione"));
                    // Date and time in the device's locale format.
                    txt_data.setText(java.text.DateFormat.getDateTimeInstance().format(commento.getCreatedAt()));
                    // The text fields are already set at this point. A missing or non-numeric
                    // count throws here, is logged, and leaves only the marker image empty.
                    try {
                        // giallo when equal, verde with more likes, rosso with more unlikes
                        int like = Integer.parseInt(commento.getString("like"));
                        int unlike = Integer.parseInt(commento.getString("unlike"));
                        // Example: like 2 and unlike 5 give rosso; 4 and 4 give giallo.
                        int colore = like == unlike ? R.drawable.giallo : (like > unlike ? R.drawable.verde : R.drawable.rosso);
                        // The chosen drawable is resized to 50 by 50 before it goes into the view.
                        Picasso.with(commentivedi.this).load(colore).resize(50, 50).into(foto);
                    } catch (Exception e1) {
                        Log.e("myapp", "" + e1.getMessage());
                    }
                } else {
                    // A failed fetch leaves every view empty and is only logged.
                    Log.e("myapp", e.toString());
                }
            }
        });
    }

    //Crea il menù
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, CHSC_CERCA, Menu.NONE, R.string.numero_cerca);
        menu.add(Menu.NONE, CHSC_IDENTIFICA, Menu.NONE, R.string.identifica);
        menu.add(Menu.NONE, CHSC_AGGIUNGI, Menu.NONE, R.string.numero_add);
        menu.add(Menu.NONE, CHSC_CHISONOIO, Menu.NONE, R.string.chisonoio);
        menu.add(Menu.NONE, CHSC_DONATE, Menu.NONE, R.string.donate);

        return result;
    }

    //gestione click del menù
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // All five items have a case here, search included.
        switch (item.getItemId()) {
            case CHSC_CERCA:
                i = new Intent(commentivedi.this, MainActivity.class);
                break;
            case CHSC_IDENTIFICA:
                i = new Intent(commentivedi.this, Identifica.class);
                break;
            case CHSC_AGGIUNGI:
                i = new Intent(commentivedi.this, aggiungi_numero.class);
                break;
            case CHSC_CHISONOIO:
                i = new Intent(commentivedi.this, chisonoio.class);
                break;
            case CHSC_DONATE:
                i = new Intent(commentivedi.this, donate.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        // Each jump finishes this screen, and the back key is disabled, so the menu is the way
        // out.
        finish();
        return true;
    }

    //lo stato salvato riporta il commento quando Android ricrea la schermata
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, under the same key that onCreate reads.
        outState.putString("objectId_numeri", objectId_numeri);
    }

    //neutralizza il tasto indietro
    @Override
    public void onBackPressed() {
        //vuoto
    }

    //banner
    @Override
    public void onPause() {
        // The ad runs only between super.onResume and the next pause, and is destroyed before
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
