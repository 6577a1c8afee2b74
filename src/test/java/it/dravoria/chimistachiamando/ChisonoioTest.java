/*
 * Tests the chisonoio profile screen: a first open with nothing saved, then a save of photo, name,
 * phone and sex into the Chisonoio class keyed by globale.deviceid, then a second instance that
 * must read it back. The gallery is UnaRiga registered under MediaStore.AUTHORITY, so the content
 * uri of the pick is answered from its static righe map. The second test feeds picks that cannot
 * be resolved and checks that the save still goes through without a Foto.
 */
package it.dravoria.chimistachiamando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The profile. */
public class ChisonoioTest extends BackendTest {

    @Test
    public void profiloSalvatoERiletto() throws Exception {
        chisonoio nuovo = Robolectric.buildActivity(chisonoio.class).setup().get();
        lascia(1500); // the device has no profile yet
        assertEquals("", testo(nuovo, R.id.nominativo_dettaglio));
        assertFalse(((RadioButton) nuovo.findViewById(R.id.rdb_girl)).isChecked());

        // the gallery answers the pick with a real picture
        File immagine = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
        // A 40 by 40 blue bitmap written as JPEG at quality 90 gives a real file with bytes, which
        // is what makes the Foto data non-empty further down.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(immagine)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The key "7" matches the last segment of the uri returned as the pick result, so the
        // query answers the file path in every column it asks for.
        Robolectric.setupContentProvider(UnaRiga.class, MediaStore.AUTHORITY);
        UnaRiga.righe.put("7", immagine.getAbsolutePath());

        nuovo.findViewById(R.id.foto).performClick();
        // The photo button is expected to start an ACTION_PICK for a result; the RESULT_OK reply
        // then hands over the media uri.
        Intent scelta = shadowOf(nuovo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, scelta.getAction());
        shadowOf(nuovo).receiveResult(scelta, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ((EditText) nuovo.findViewById(R.id.nominativo_dettaglio)).setText("Giulia");
        ((EditText) nuovo.findViewById(R.id.telefono_dettaglio)).setText("3331234567");
        // Choosing the girl button is what the row must store as "F".
        nuovo.findViewById(R.id.rdb_girl).performClick();
        nuovo.findViewById(R.id.cmd_salva_profilo).performClick();
        // The save is expected to lead on to MainActivity.
        apri(nuovo, MainActivity.class);

        aspetta(() -> !righe("Chisonoio", "IMEI", globale.deviceid).isEmpty());
        ParseObject profilo = righe("Chisonoio", "IMEI", globale.deviceid).get(0);
        assertEquals("Giulia", profilo.getString("informazione"));
        assertEquals("3331234567", profilo.getString("Telefono"));
        assertEquals("F", profilo.getString("Sesso"));
        assertTrue(profilo.getParseFile("Foto").getData().length > 0);

        // A new instance has to load the saved row; it waits on the name first, then reads the
        // phone and the radio button.
        chisonoio riaperto = Robolectric.buildActivity(chisonoio.class).setup().get();
        aspetta(() -> "Giulia".equals(testo(riaperto, R.id.nominativo_dettaglio)));
        assertEquals("3331234567", testo(riaperto, R.id.telefono_dettaglio));
        assertTrue(((RadioButton) riaperto.findViewById(R.id.rdb_girl)).isChecked());
    }

    @Test
    public void profiloSenzaFotoNeSesso() throws Exception {
        chisonoio schermata = Robolectric.buildActivity(chisonoio.class).setup().get();
        // No entry for "8" is put in righe, so the media uri gets an empty cursor; the second uri
        // names an authority with no provider registered at all.
        Robolectric.setupContentProvider(UnaRiga.class, MediaStore.AUTHORITY);
        // a picture that the gallery has no row for, then one from a provider that isn't there
        for (String scelta : new String[] {"content://media/external/images/media/8", "content://altrove/8"}) {
            schermata.findViewById(R.id.foto).performClick();
            shadowOf(schermata).receiveResult(shadowOf(schermata).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.parse(scelta)));
        }
        ((EditText) schermata.findViewById(R.id.nominativo_dettaglio)).setText("Paolo");
        // No sex is chosen here, and only the name and the absence of Foto are asserted.
        schermata.findViewById(R.id.cmd_salva_profilo).performClick();

        aspetta(() -> !righe("Chisonoio", "IMEI", globale.deviceid).isEmpty());
        ParseObject profilo = righe("Chisonoio", "IMEI", globale.deviceid).get(0);
        assertEquals("Paolo", profilo.getString("informazione"));
        assertNull(profilo.get("Foto"));
    }
}
