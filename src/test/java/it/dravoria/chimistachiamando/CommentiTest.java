/*
 * Exercises comments on a phone number: aggiungi_commenti saves rows in Commenti, commenti lists
 * the rows for one number, commentivedi shows a single row and donate opens a page. These screens
 * take their input from static fields (telefono_numero, objectId_numeri) that a test sets before
 * building the activity, so the field must be set first, and it keeps its value after the test.
 * commenta is the shared step: it drives aggiungi_commenti and waits on the condition that the
 * number's row count grew by exactly one. Every number comes from the inherited nuovoNumero, so
 * each test starts with a number that has no comments.
 */
package it.dravoria.chimistachiamando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import it.dravoria.chimistachiamando.Adapter.Numeri;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Add a comment; a number's comments; one comment; donate. */
public class CommentiTest extends BackendTest {

    @Test
    public void commentoSalvato() throws Exception {
        String numero = nuovoNumero();
        // The static field must be set before build, since the screen shows it in the telefono
        // field right after setup.
        aggiungi_commenti.telefono_numero = numero;
        aggiungi_commenti schermata = Robolectric.buildActivity(aggiungi_commenti.class).setup().get();
        assertEquals(numero, testo(schermata, R.id.telefono));
        ((TextView) schermata.findViewById(R.id.commento)).setText("chiede soldi");
        schermata.findViewById(R.id.chk_verde).performClick();
        // Clicking red after green is expected to uncheck green, and the row then stores like "0"
        // and unlike "1".
        schermata.findViewById(R.id.chk_rosso).performClick();
        assertFalse(((CheckBox) schermata.findViewById(R.id.chk_verde)).isChecked());
        schermata.findViewById(R.id.cmd_salva).performClick();
        apri(schermata, MainActivity.class);

        aspetta(() -> righe("Commenti", "Telefono", numero).size() == 1);
        ParseObject commento = righe("Commenti", "Telefono", numero).get(0);
        // The nickname was left empty, and the row is expected to hold "Anonymous" instead.
        assertEquals("Anonymous", commento.getString("Nickname"));
        assertEquals("chiede soldi", commento.getString("informazione"));
        assertEquals("0", commento.getString("like"));
        assertEquals("1", commento.getString("unlike"));
        assertEquals(globale.deviceid, commento.getString("IMEI"));

        commenta(numero, "Luca", "gentile", true);
        // get(0) is expected to be the newer comment; the check at the item click below shows
        // righe returning the newest row first.
        assertEquals("Luca", righe("Commenti", "Telefono", numero).get(0).getString("Nickname"));
    }

    @Test
    public void commentiDelNumero() throws Exception {
        String numero = nuovoNumero();
        commenta(numero, "primo", "", true);
        commenta(numero, "secondo", "", false);
        commenta(numero, "terzo", "", true);
        // A comment on another number must not show up, so the list for numero has to hold exactly
        // 3 rows.
        commenta(nuovoNumero(), "altro", "", true);

        commenti.telefono_numero = numero;
        commenti schermata = Robolectric.buildActivity(commenti.class).setup().get();
        ListView lista = (ListView) schermata.findViewById(R.id.list_numeri_telefono);
        aspetta(() -> lista.getCount() > 0);
        assertEquals(3, lista.getCount());
        // Newest first: terzo and primo were good (verde) and secondo bad (rosso).
        String[] attesi = {"terzo/verde", "secondo/rosso", "primo/verde"};
        for (int i = 0; i < 3; i++) {
            Numeri riga = (Numeri) lista.getItemAtPosition(i);
            assertEquals(attesi[i], riga.getTitle_numeri() + "/" + riga.getFoto_numeri());
        }

        // Position 1 is secondo; clicking it must set objectId_numeri to that row's id, which
        // righe's get(1) also gives.
        shadowOf(lista).performItemClick(1);
        assertEquals(righe("Commenti", "Telefono", numero).get(1).getObjectId(), commentivedi.objectId_numeri);
        apri(schermata, commentivedi.class);

        // The lambda clears the static field, yet the recreated screen must still show numero, so
        // that field is not where it reads the number at that point.
        commenti ricreata = ricreata(Robolectric.buildActivity(commenti.class).setup(), () -> commenti.telefono_numero = null);
        assertEquals(numero, testo(ricreata, R.id.telefono));

        commenti altra = Robolectric.buildActivity(commenti.class).setup().get();
        aggiungi_commenti.telefono_numero = null;
        // The add button is expected to copy the shown number into
        // aggiungi_commenti.telefono_numero, which was cleared just before.
        altra.findViewById(R.id.commento_add).performClick();
        assertEquals(numero, aggiungi_commenti.telefono_numero);
        apri(altra, aggiungi_commenti.class);
    }

    @Test
    public void commentoVisto() throws Exception {
        String numero = nuovoNumero();
        commenta(numero, "Anna", "mi ha chiamato di notte", false);
        ParseObject commento = righe("Commenti", "Telefono", numero).get(0);

        commentivedi.objectId_numeri = commento.getObjectId();
        commentivedi schermata = Robolectric.buildActivity(commentivedi.class).setup().get();
        ImageView foto = (ImageView) schermata.findViewById(R.id.foto);
        // The picture is set after setup, so the texts are read only once the ImageView has a
        // drawable.
        aspetta(() -> foto.getDrawable() != null);
        assertEquals("Anna", testo(schermata, R.id.nickname));
        assertEquals(numero, testo(schermata, R.id.telefono));
        assertEquals("mi ha chiamato di notte", testo(schermata, R.id.commento));
        // The date is the row's createdAt in the default date-time format.
        assertEquals(java.text.DateFormat.getDateTimeInstance().format(commento.getCreatedAt()), testo(schermata, R.id.data));
        // A bad comment gives the red colour rgb(210, 40, 40).
        assertEquals(Color.rgb(210, 40, 40), colore(foto));

        commentivedi ricreata = ricreata(Robolectric.buildActivity(commentivedi.class).setup(), () -> commentivedi.objectId_numeri = null);
        aspetta(() -> "Anna".equals(testo(ricreata, R.id.nickname)));
    }

    @Test
    public void donazioneApreLaPagina() {
        donate schermata = Robolectric.buildActivity(donate.class).setup().get();
        // The button is expected to start ACTION_VIEW on the donate_url string.
        schermata.findViewById(R.id.cmd_donate).performClick();
        Intent pagina = shadowOf(schermata).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertEquals(Uri.parse(schermata.getString(R.string.donate_url)), pagina.getData());
    }

    /** Comments on the number through aggiungi_commenti and waits until the server has it. */
    private static void commenta(String numero, String nickname, String testo, boolean buono) throws Exception {
        // The count is taken before the save, so the wait below works even when the number already
        // has comments.
        int prima = righe("Commenti", "Telefono", numero).size();
        aggiungi_commenti.telefono_numero = numero;
        aggiungi_commenti schermata = Robolectric.buildActivity(aggiungi_commenti.class).setup().get();
        ((TextView) schermata.findViewById(R.id.nickname)).setText(nickname);
        ((TextView) schermata.findViewById(R.id.commento)).setText(testo);
        // A good comment clicks the green checkbox, a bad one the red.
        schermata.findViewById(buono ? R.id.chk_verde : R.id.chk_rosso).performClick();
        schermata.findViewById(R.id.cmd_salva).performClick();
        aspetta(() -> righe("Commenti", "Telefono", numero).size() == prima + 1);
    }
}
