package it.dravoria.chimistachiamando;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app under Robolectric against the live backend (scripts/backend.sh): each test's
 * Application (globale) initialises Parse, which is reset after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BackendTest {

    /** Numbers of this run, so that runs against one database don't meet. */
    static final String RUN = Long.toString(System.currentTimeMillis() % 100000000L);
    private static int numeri;

    /** A number no other test or run uses, in international form. */
    static String nuovoNumero() {
        return "+39" + RUN + String.format("%03d", ++numeri);
    }

    @Before
    public void permessi() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        // the phone's IMEI, which MainActivity reads
        globale.deviceid = nuovoNumero().substring(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(globale.deviceid);
    }

    @After
    public void chiudiParse() {
        ParseTest.destroy();
    }

    /** Runs the main looper until the condition holds, as Parse answers on it. */
    static void aspetta(Callable<Boolean> condizione) throws Exception {
        long fine = System.currentTimeMillis() + 20000;
        while (!condizione.call()) {
            if (System.currentTimeMillis() > fine) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for answers that nothing marks as arrived. */
    static void lascia(long millisecondi) throws Exception {
        long fine = System.currentTimeMillis() + millisecondi;
        aspetta(() -> System.currentTimeMillis() > fine);
    }

    /** The text that a screen's view shows. */
    static String testo(Activity schermata, int id) {
        return ((TextView) schermata.findViewById(id)).getText().toString();
    }

    /** The colour at the middle of the picture that Picasso put into the view. */
    static int colore(ImageView foto) {
        Bitmap bitmap = ((BitmapDrawable) foto.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The rows of a class whose field has the value, straight from the server. */
    static List<ParseObject> righe(String classe, String campo, String valore) throws ParseException {
        return ParseQuery.getQuery(classe).whereEqualTo(campo, valore).orderByDescending("createdAt").find();
    }

    /** Reports a number through aggiungi_numero, as a user does. */
    static void segnala(String numero, String informazione, boolean buono) {
        aggiungi_numero schermata = Robolectric.buildActivity(aggiungi_numero.class).setup().get();
        ((TextView) schermata.findViewById(R.id.telefono)).setText(numero);
        ((TextView) schermata.findViewById(R.id.commento)).setText(informazione);
        schermata.findViewById(buono ? R.id.chk_verde : R.id.chk_rosso).performClick();
        schermata.findViewById(R.id.cmd_salva).performClick();
        apri(schermata, MainActivity.class);
    }

    /** "like/unlike" of the number's Numeri row, or null while it has none. */
    static String conti(String numero) throws ParseException {
        List<ParseObject> numeri = righe("Numeri", "Telefono", numero);
        return numeri.isEmpty() ? null : numeri.get(0).getString("like") + "/" + numeri.get(0).getString("unlike");
    }

    /** Starts the activity that the given one asked to open. */
    static <T extends Activity> T apri(Activity da, Class<T> classe) {
        Intent intent = shadowOf(da).getNextStartedActivity();
        org.junit.Assert.assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** The screen as Android makes it again after killing the process: its statics lost, its saved state back. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T ricreata(ActivityController<T> schermata, Runnable processoUcciso) {
        Bundle stato = new Bundle();
        schermata.pause().saveInstanceState(stato).stop();
        processoUcciso.run();
        return Robolectric.buildActivity((Class<T>) schermata.get().getClass(), schermata.getIntent()).setup(stato).get();
    }
}
