/*
 * Covers reporting a number with aggiungi_numero and searching reports with MainActivity. Each
 * report goes into Segnalazioni with the device id and is counted per number in Numeri, which
 * conti returns as good/bad. The search test makes three numbers that share one root and checks
 * the order of the list, the info text in upper case and the colour the counts give.
 */
package it.dravoria.chimistachiamando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import it.dravoria.chimistachiamando.Adapter.Numeri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Report a number; search numbers. */
public class NumeriTest extends BackendTest {

    @Test
    public void segnalazioneSenzaNumeroNonSalvaNulla() throws Exception {
        aggiungi_numero schermata = Robolectric.buildActivity(aggiungi_numero.class).setup().get();
        ((TextView) schermata.findViewById(R.id.commento)).setText("truffa");
        // Saving with a comment but no number must show identifica_error, start nothing and leave
        // no Segnalazioni row for the device.
        schermata.findViewById(R.id.cmd_salva).performClick();

        assertEquals(schermata.getString(R.string.identifica_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(schermata).getNextStartedActivity());
        assertTrue(righe("Segnalazioni", "IMEI", globale.deviceid).isEmpty());
    }

    @Test
    public void segnalazioniContateNeiNumeri() throws Exception {
        String doppio = nuovoNumero();
        String buono = nuovoNumero();
        segnala(doppio, "call center", true);
        segnala(doppio, "", false);
        segnala(buono, "", true);

        // doppio has one good and one bad report, so "1/1"; buono has one good, so "1/0".
        aspetta(() -> "1/1".equals(conti(doppio)) && "1/0".equals(conti(buono)));
        assertEquals(3, righe("Segnalazioni", "IMEI", globale.deviceid).size());
        // The later report with empty info does not replace "call center".
        assertEquals("call center", righe("Numeri", "Telefono", doppio).get(0).getString("informazione"));
    }

    @Test
    public void cercaColoraEApreICommenti() throws Exception {
        String radice = nuovoNumero();
        // The three numbers differ only in the last digit, so one search text matches all three.
        String pari = radice + "1";
        String buono = radice + "2";
        String cattivo = radice + "3";
        segnala(pari, "", true);
        segnala(pari, "", false);
        segnala(buono, "banca", true);
        segnala(cattivo, "", false);
        aspetta(() -> "1/1".equals(conti(pari)) && conti(buono) != null && conti(cattivo) != null);

        MainActivity cerca = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lista = (ListView) cerca.findViewById(R.id.list_numeri);
        ((TextView) cerca.findViewById(R.id.telefono)).setText(radice.substring(3));
        cerca.findViewById(R.id.cmd_cerca).performClick();
        aspetta(() -> lista.getCount() == 3);
        // newest first, and the colour that the counts give
        assertRiga(lista, 0, cattivo, "SCONOSCIUTO", "rosso");
        assertRiga(lista, 1, buono, "BANCA", "verde");
        assertRiga(lista, 2, pari, "SCONOSCIUTO", "giallo");

        ((TextView) cerca.findViewById(R.id.telefono)).setText("nessuno" + RUN);
        cerca.findViewById(R.id.cmd_cerca).performClick();
        // Text that matches no number must empty the list.
        aspetta(() -> lista.getCount() == 0);

        ((TextView) cerca.findViewById(R.id.telefono)).setText(buono);
        cerca.findViewById(R.id.cmd_cerca).performClick();
        aspetta(() -> lista.getCount() == 1);
        // Clicking the single row must set commenti.telefono_numero to that number and open
        // commenti.
        shadowOf(lista).performItemClick(0);
        assertEquals(buono, commenti.telefono_numero);
        apri(cerca, commenti.class);
    }

    private static void assertRiga(ListView lista, int posizione, String numero, String informazione, String colore) {
        Numeri riga = (Numeri) lista.getItemAtPosition(posizione);
        assertEquals(numero, riga.getTitle_numeri());
        assertEquals(informazione, riga.getSubtitle_numeri());
        assertEquals(colore, riga.getFoto_numeri());
    }
}
