package it.dravoria.chimistachiamando;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Popup for the number held in telefono_numero. It shows the number's description and country, and
 * picks a colored icon from the like/unlike counts stored in the Parse class Numeri.
 */
public class popupbck extends Activity {

    private Tracker mTracker;

    TextView informazione;
    TextView informazione_nazione;
    TextView numero;
    ImageView foto;
    ImageView cmd_rispondi;
    ImageView cmd_rifiuta;

    ParseQuery<ParseObject> query_numeri;

    /**
     * The phone number. It is matched against the Telefono column and parsed by libphonenumber. It
     * must be set before this activity starts, and being static it is shared by every instance;
     * when Android recreates the popup, its saved state brings it back.
     */
    public static String telefono_numero;

    public String numero_informazione;
    public String numero_telefono;
    public String numero_like;
    public String numero_unlike;

    /**
     * Durata del Popup in millisecondi
     */
    private static int SPLASH_TIME_OUT = 4000;



    /**
     * Creates the tracker from R.xml.global_tracker on first use only. It is synchronized so two
     * first calls cannot each build a tracker.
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
        // a process that Android killed and started again has lost the static
        if (savedInstanceState != null) {
            telefono_numero = savedInstanceState.getString("telefono_numero");
        }

        setContentView(R.layout.popup);

        /**
         * Apri Popup
         */
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);

        mTracker = getDefaultTracker();
        mTracker.setScreenName("Schermata: chi mi sta chiamando");   //metto la variabile del nome della schermata di questa activity
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());



        informazione = (TextView)findViewById(R.id.informazione_dettaglio);//descrizione del dettaglio
        informazione_nazione = (TextView)findViewById(R.id.informazione_nazione);//nazionalita` del telefono
        numero = (TextView)findViewById(R.id.numero_dettaglio);//numero di telefono
        foto = (ImageView)findViewById(R.id.foto);//immagine del numero


        cmd_rispondi = (ImageView)findViewById(R.id.cmd_rispondi);
        cmd_rispondi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Fakes a headset-button release, the key that answers a ringing call. Only
                    // receivers holding CALL_PRIVILEGED get this ordered broadcast.
                    Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");


                    // Opens the dialer after the key event, then closes the popup.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    startActivity(intent);

                    finish(); //chiudo il popup

                    Log.e("myapp", "cliccato tasto per risponde");

                }
                catch (Exception ex) {

                    Log.e("myapp", "errore rispondere:" + ex.toString());
                }


            }
        });//quando clicco per rispondere

        cmd_rifiuta = (ImageView)findViewById(R.id.cmd_rifiuta);
        cmd_rifiuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // This button only opens the dialer and closes the popup. No key event is sent
                    // for the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    startActivity(intent);

                    finish(); //chiudo il popup

                    Log.e("myapp", "cliccato tasto per rifiutare");

                }
                catch (Exception ex) {

                    Log.e("myapp", "errore rispondere:" + ex.toString());
                }


            }
        });//quando clicco per rifiutare

        /*
         * Cerco il numero chiamante su Parse
         */
        query_numeri = ParseQuery.getQuery("Numeri");
        Log.e("Myopp", telefono_numero);
        query_numeri.whereEqualTo("Telefono",telefono_numero);
        // The result arrives later through done(). Until then the views keep their layout
        // defaults. When e is not null, nothing is changed at all.
        query_numeri.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if(objects.isEmpty() == false){
                        // Every match rewrites the same views, so with duplicate rows for one
                        // number the last row wins.
                        for (ParseObject objects_numeri : objects) {
                            try  //framentro il metodo catch al primo impatto che riceve con errore
                            {
                                numero_informazione = objects_numeri.getString("informazione");
                                numero_telefono = objects_numeri.getString("Telefono");

                                // A null informazione, a failed address-book lookup or a null
                                // contact name all end in the catch below. Each of these leaves
                                // Sconosciuto as the description.
                                try{
                                    if (numero_informazione.equals("")) {
                                        // senza informazione uso il nome in rubrica, se presente
                                        if (getContactName(popupbck.this, numero_telefono ).equals(null)) {
                                            numero_informazione = getResources().getString(R.string.Sconosciuto);
                                        }
                                        else {
                                            numero_informazione = getContactName(popupbck.this, numero_telefono);
                                        }

                                     }
                                }
                                catch (Exception e1) {
                                    numero_informazione = getResources().getString(R.string.Sconosciuto);
                                }






                                numero_like = objects_numeri.getString("like");
                                numero_unlike = objects_numeri.getString("unlike");

                                Log.e("Myopp", numero_informazione);

                                informazione.setText(numero_informazione.toUpperCase()); //informazione cosa e` il numero di telefono
                                numero.setText(numero_telefono); //numero di telefono

                                // Equal strings give the yellow icon. Otherwise the counts are
                                // compared as integers, so like "5" and unlike "3" gives green.
                                // Non-numeric counts throw NumberFormatException into the outer
                                // catch, after the text has already been set.
                                if(numero_like.equals(numero_unlike)){ //se il numero di like e` uguale al numero di unlicke
                                    Picasso.with(popupbck.this).load(R.drawable.giallo).resize(100,100).into(foto);
                                }

                                if(Integer.parseInt(numero_like) > Integer.parseInt(numero_unlike)){ //se il numero di like e` maggiore del numero di unlicke
                                    Picasso.with(popupbck.this).load(R.drawable.verde).resize(100,100).into(foto);
                                }

                                if(Integer.parseInt(numero_like) < Integer.parseInt(numero_unlike)){ //se il numero di like e` minore del numero di unlicke
                                    Picasso.with(popupbck.this).load(R.drawable.rosso).resize(100,100).into(foto);

                                }



                            } catch (Exception me) {
                                Log.e("myapp", "" + me.getMessage());
                            }
                        }
                    }
                    else{
                        // No row for this number, so both the description and the number show
                        // Sconosciuto with the yellow icon.
                        try  //framentro il metodo catch al primo impatto che riceve con errore
                        {
                            numero_informazione = getResources().getString(R.string.Sconosciuto);
                            numero_telefono = getResources().getString(R.string.Sconosciuto);



                            informazione.setText(numero_informazione.toUpperCase()); //informazione cosa e` il numero di telefono
                            numero.setText(numero_telefono.toUpperCase()); //numero di telefono

                            Picasso.with(popupbck.this).load(R.drawable.giallo).resize(100,100).into(foto);





                        } catch (Exception me) {
                            Log.e("myapp", me.getMessage());
                        }
                    }
                }//fine e == null
            }
        });



        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With an empty default region, the number must be in international form with a
            // leading "+". Otherwise NumberParseException is thrown and the country label stays
            // unset.
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(telefono_numero.toString(), "");
            int countryCode = numberProto.getCountryCode();
            informazione_nazione.setText(GetCountryZipCode(countryCode));
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

    }

    //lo stato salvato riporta il numero quando Android ricrea il popup
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("telefono_numero", telefono_numero);
    }

    /**
     * Restituisce la sigla del paese dal prefisso internazionale
     */
    public String GetCountryZipCode(Integer codice){
        String CountryZipCode="";
        String CountryID = codice.toString();


        String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[0].trim().equals(CountryID.trim())){
                CountryZipCode=g[1];
                break;
            }
        }
        return CountryZipCode;
    }


    public static String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        ContentResolver cr = context.getContentResolver();
        // The number is URI-encoded so characters such as "+" or "#" stay inside the path segment
        // of the lookup.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // Returns null when the provider gives no cursor or no row matches. Only the first
        // matching contact's name is used.
        if (cursor == null) {
            return contactName;
        }
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }


}
