/*
 * Shows a profile form for this device and saves it to the Parse class "Chisonoio". onCreate
 * records a screen view, loads the ad banner and starts an anonymous Parse login. It then binds
 * the views, sets the photo and save listeners, and calls elenco_profilo, whose callback fills the
 * form from the newest row stored under globale.deviceid. A photo picked in the gallery comes back
 * through onActivityResult, which leaves the decoded image in bmp for the save handler. Each save
 * builds a new row rather than changing the loaded one, and the screen moves to MainActivity
 * without waiting for the save to end.
 */
package it.dravoria.chimistachiamando;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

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
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class chisonoio extends AppCompatActivity {


    public static String objectId_numeri;


    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    private static final int CHSC_CERCA = 1;
    /**
     * Ids for the options menu items, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int CHSC_IDENTIFICA = 2;
    private static final int CHSC_AGGIUNGI = 3;
    private static final int CHSC_CHISONOIO = 4;
    private static final int CHSC_DONATE = 5;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    String numero_foto = "";
    /**
     * Rebuilt by each elenco_profilo call; the field holds the last query built.
     */
    ParseQuery<ParseObject> query_numeri;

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
        setContentView(R.layout.activity_chisonoio);

        // Analytics
        mTracker = getDefaultTracker();
        // The screen name is set on the tracker before the hit is built, so this screen view and
        // later hits from the tracker carry it.
        mTracker.setScreenName("Schermata: chisonoio");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //banner
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads in the background; onPause, onResume and onDestroy pass the activity
        // lifecycle on to it.
        mAdView.loadAd(adRequest);

        // Anonimo...serve veramente?
        ParseUser.enableAutomaticUser();
        // The login runs in the background and a failure is only logged; the form and the query
        // below do not wait for it.
        ParseAnonymousUtils.logIn(new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    Log.d("myapp", "Anonymous login failed: " + e.toString());
                }
            }
        });
        //--------------------------------------------------------------------------------------------------------------------------------------------------------

        //edittext
        nickname = (EditText) findViewById(R.id.nominativo_dettaglio);
        // The view fields are bound here, before any listener is set and before elenco_profilo
        // runs, because the click handlers and the query callback write to them and would find
        // null otherwise.
        telefono = (EditText) findViewById(R.id.telefono_dettaglio);
        rdb_girl = (RadioButton) findViewById(R.id.rdb_girl);
        rdb_man = (RadioButton) findViewById(R.id.rdb_man);
        //Immagini
        addphoto = (ImageView) findViewById(R.id.foto);

        //cmd
        cmd_salva_profilo = (Button) findViewById(R.id.cmd_salva_profilo);

        //--------------------------------------------------------------------------------------------------------------------------------------------------------

        //Immagini
        addphoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the gallery for external images; the pick comes back to onActivityResult
                // under the request code RESULT_LOAD_IMAGE, which has the value 1.
                Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        //--------------------------------------------------------------------------------------------------------------------------------------------------------

        //Salva dati su parse
        cmd_salva_profilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception while building the row is only logged; the code after the catch
                // still opens MainActivity, so the user leaves the screen either way.
                try {
                    final ParseObject Pmessage = ParseObject.create("Chisonoio");
                    // elenco_profilo finds the saved profile by this value, so a row saved under
                    // another device id is not loaded here.
                    Pmessage.put("IMEI", globale.deviceid.toString());

                    // Both branches store the field's text, so an empty field is saved as an empty
                    // string rather than as a missing key.
                    if (telefono.getText().toString().equals("")){
                        Pmessage.put("Telefono", "");
                    }
                    else {
                        Pmessage.put("Telefono", telefono.getText().toString());
                    }

                    if (nickname.getText().toString().equals("")){
                        Pmessage.put("informazione", "");
                    }
                    else {
                        Pmessage.put("informazione", nickname.getText().toString());
                    }

                    // If neither button is checked, sesso keeps the value loaded in
                    // elenco_profilo, or is stored empty if nothing was loaded. If both are
                    // checked, "M" wins because it is tested last.
                    if (rdb_girl.isChecked()){
                        sesso = "F";
                    }
                    if (rdb_man.isChecked()){
                        sesso = "M";
                    }

                    Pmessage.put("Sesso", sesso == null ? "" : sesso);

                    // bmp is null until a photo is picked during this visit, so a save without a
                    // new pick has no "Foto" key, and the next load of that newest row shows the
                    // default image.
                    if (bmp != null){
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Encodes the full-size bitmap as JPEG at quality 100; the file takes the
                        // device id as its name, and its upload is started on its own and not
                        // awaited before the row is saved.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] image = stream.toByteArray();
                        ParseFile file = new ParseFile(globale.deviceid, image);
                        file.saveInBackground();
                        Pmessage.put("Foto", file );
                    }


                    // A failed save is shown in a toast, which stays on over the next screen.
                    Pmessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    if (e != null) {
                        Toast.makeText(getApplicationContext(), R.string.salva_errore, Toast.LENGTH_LONG).show();
                    }
                }
            });
                }
                catch (Exception e){Log.e("Myapp", "" + e.getMessage());}

                //Torna indietro
                Intent i = new Intent(chisonoio.this, MainActivity.class);
                // This runs right after the save is started, so MainActivity opens before the save
                // ends; finish takes this screen off the stack.
                startActivity(i);
                finish();

            }
        });

        //carica il profilo salvato
        elenco_profilo();

    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    public void elenco_profilo() {
        // whereContains matches substrings, so a deviceid of "123" would also match a stored
        // "91234". Sorting by createdAt descending with a limit of 1 keeps only the newest match,
        // so the loop below runs at most once.
        query_numeri = ParseQuery.getQuery("Chisonoio");
        query_numeri.whereContains("IMEI", globale.deviceid);
        query_numeri.orderByDescending("createdAt");
        query_numeri.setLimit(1);

        // Ultimo profilo salvato per questo dispositivo
        query_numeri.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if (!objects.isEmpty()) {
                        for (ParseObject objects_numeri : objects) {
                            try {
                                // A missing key gives null, which setText shows as an empty field.
                                nickname.setText(objects_numeri.getString("informazione"));
                                telefono.setText(objects_numeri.getString("Telefono"));
                                sesso = objects_numeri.getString("Sesso");
                                // A stored value other than "F" or "M", such as an empty string,
                                // checks neither button.
                                if ("F".equals(sesso)){rdb_girl.setChecked(true);};
                                if ("M".equals(sesso)){rdb_man.setChecked(true);};
                                try {

                                    // When the row has no "Foto", the exception is logged and
                                    // numero_foto stays empty.
                                    ParseFile image = (ParseFile) objects_numeri.get("Foto");
                                    numero_foto = image.getUrl();}
                                catch (Exception e1){Log.e("myapp photo", "" + e1.getMessage());}

                                // Both the default drawable and the stored URL are scaled to 150
                                // by 150 pixels before Picasso places them in the photo view.
                                if (numero_foto.equals(""))
                                {Picasso.with(chisonoio.this).load(R.drawable.addphoto).resize(150,150).into(addphoto);}
                                else
                                {Picasso.with(chisonoio.this).load(numero_foto).resize(150,150).into(addphoto);}

                            } catch (Exception e1) {
                                // An exception here stops filling the form; fields already set
                                // keep the values from the row.
                                Log.e("myapp", "" + e1.getMessage());
                            }}
                    }
                }
                else{
                    // When the query fails, the error is logged and no form field is filled. This
                    // branch then only sets up Parse and saves the installation.
                    Log.e("myapp", e.toString());
                    try {
                        Parse.enableLocalDatastore(chisonoio.this);
                        Parse.initialize(chisonoio.this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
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
        menu.add(Menu.NONE, CHSC_CHISONOIO, Menu.NONE, R.string.chisonoio);
        menu.add(Menu.NONE, CHSC_DONATE, Menu.NONE, R.string.donate);

        return result;
    }

    //gestione click del menù
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case opens its screen, finishes this one and returns true; other ids,
        // CHSC_CHISONOIO among them, go to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case CHSC_CERCA:
            {
                Intent i = new Intent(chisonoio.this, MainActivity.class);
                startActivity(i);
                finish();

            }
            break;

            case CHSC_IDENTIFICA:
            {
                Intent i = new Intent(chisonoio.this, Identifica.class);
                startActivity(i);
                finish();

            }
            break;

            case CHSC_AGGIUNGI:
            {
                Intent i = new Intent(chisonoio.this, aggiungi_numero.class);
                startActivity(i);
                finish();


            }
            break;

            case CHSC_DONATE:
            {
                Intent i = new Intent(chisonoio.this, donate.class);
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
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    // Upload
    private static int RESULT_LOAD_IMAGE = 1;
    ImageView addphoto;
    /**
     * Path read from the MediaStore DATA column of the last pick; onActivityResult decodes the
     * image from it.
     */
    String picturePath;
    Button cmd_salva_profilo;
    EditText nickname, telefono;
    RadioButton rdb_girl, rdb_man;
    /**
     * Holds "F", "M", the value loaded by elenco_profilo, or null; the save handler writes it
     * under "Sesso".
     */
    String sesso;
    /**
     * Decoded pick, or null before any pick or when the file could not be decoded; only the save
     * handler reads it.
     */
    Bitmap bmp;

    @Override //Processa il risultato della selezione
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code changes nothing; data is checked because
        // getData is called on it.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // Asks for the DATA column, which holds the image's file path, so the file can be
            // decoded with BitmapFactory.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Without a cursor, a row or a path column, bmp and the preview stay as they were.
            if (cursor == null) {
                return;
            }
            try {
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                //Variabile Stringa Globale
                picturePath = cursor.getString(columnIndex);
            } catch (Exception e) {
                Log.e("myapp", "" + e.getMessage());
                return;
            } finally {
                // The finally block closes the cursor on the normal path and on the early return
                // in the catch.
                cursor.close();
            }
            // decodeFile returns null when the file cannot be decoded; bmp is then null and the
            // save adds no photo. The file is decoded a second time for the preview.
            bmp = BitmapFactory.decodeFile(picturePath);
            ImageView imageView = (ImageView) findViewById(R.id.foto);
            imageView.setImageBitmap(BitmapFactory
                    .decodeFile(picturePath));
        }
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
