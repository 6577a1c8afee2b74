/*
 * Covers two ways popupbck is opened, Identifica's button and a phone-state broadcast, and what
 * the popup shows for numbers with different reports. Both ways must set the static
 * popupbck.telefono_numero, which the popup reads. The popup helper builds the screen, waits for
 * the photo drawable, then compares the info text and the colour that colore reads from the image.
 * Reports are made with the inherited segnala and read back through conti, whose string has the
 * form good/bad.
 */
package it.dravoria.chimistachiamando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Identify a number; the incoming-call popup. */
public class IdentificaTest extends BackendTest {

    @Test
    public void identificaApreIlPopup() {
        Identifica schermata = Robolectric.buildActivity(Identifica.class).setup().get();
        // With an empty number the button is expected to show identifica_error and start nothing.
        schermata.findViewById(R.id.cmd_identifica).performClick();
        assertEquals(schermata.getString(R.string.identifica_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(schermata).getNextStartedActivity());

        ((TextView) schermata.findViewById(R.id.telefono)).setText("+390612345678");
        schermata.findViewById(R.id.cmd_identifica).performClick();
        // The static field must hold the text exactly as typed, including the plus sign.
        assertEquals("+390612345678", popupbck.telefono_numero);
        apri(schermata, popupbck.class);
    }

    @Test
    public void chiamataInArrivoApreIlPopup() {
        // An IDLE state with a number is expected to start nothing; only RINGING opens the popup.
        RuntimeEnvironment.getApplication().sendBroadcast(chiamata(TelephonyManager.EXTRA_STATE_IDLE, "+390698765432"));
        // Broadcasts are delivered on the main looper, so it must be idled before checking for a
        // started activity.
        aspettaIlLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        RuntimeEnvironment.getApplication().sendBroadcast(chiamata(TelephonyManager.EXTRA_STATE_RINGING, "+390698765432"));
        aspettaIlLooper();
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(popupbck.class.getName(), popup.getComponent().getClassName());
        // The popup is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("+390698765432", popupbck.telefono_numero);
    }

    @Test
    public void popupDiUnNumeroSegnalato() throws Exception {
        String numero = nuovoNumero();
        segnala(numero, "Spam", false);
        segnala(numero, "", false);
        segnala(numero, "", true);
        // One good and two bad reports give "1/2"; the first info, "Spam", is shown in upper case
        // and the colour is red because bad outnumbers good.
        aspetta(() -> "1/2".equals(conti(numero)));

        popupbck popup = popup(numero, "SPAM", Color.rgb(210, 40, 40));
        assertEquals(numero, testo(popup, R.id.numero_dettaglio));
        assertEquals("IT", testo(popup, R.id.informazione_nazione));
        popupbck ricreato = ricreata(Robolectric.buildActivity(popupbck.class).setup(), () -> popupbck.telefono_numero = null);
        // The country must still read "IT" after recreation with the static number cleared.
        assertEquals("IT", testo(ricreato, R.id.informazione_nazione));

        // Answering is expected to open the dialer with ACTION_DIAL and finish the popup.
        popup.findViewById(R.id.cmd_rispondi).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(popup).getNextStartedActivity().getAction());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popupSenzaInformazioneUsaLaRubrica() throws Exception {
        String inRubrica = nuovoNumero();
        String fuoriRubrica = nuovoNumero();
        segnala(inRubrica, "", true);
        segnala(fuoriRubrica, "", true);
        // Each number has one good and no bad report, so both popups are green; neither has any
        // info.
        aspetta(() -> conti(inRubrica) != null && conti(fuoriRubrica) != null);
        Robolectric.setupContentProvider(UnaRiga.class, ContactsContract.AUTHORITY);
        // UnaRiga answers the address-book lookup whose last uri segment is this number, so only
        // inRubrica gets a name, shown in upper case.
        UnaRiga.righe.put(inRubrica, "Mario Rossi");

        popup(inRubrica, "MARIO ROSSI", Color.rgb(40, 170, 60));
        popup(fuoriRubrica, "SCONOSCIUTO", Color.rgb(40, 170, 60));
    }

    @Test
    public void popupDiUnNumeroSconosciuto() throws Exception {
        // A number with no reports is yellow and shows SCONOSCIUTO in place of the number too.
        popupbck popup = popup(nuovoNumero(), "SCONOSCIUTO", Color.rgb(240, 200, 0));
        assertEquals("SCONOSCIUTO", testo(popup, R.id.numero_dettaglio));

        // Rejecting also opens ACTION_DIAL and finishes, the same as answering.
        popup.findViewById(R.id.cmd_rifiuta).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(popup).getNextStartedActivity().getAction());
        assertTrue(popup.isFinishing());
    }

    /** Opens the popup for the number and checks the text and colour it comes to show. */
    private static popupbck popup(String numero, String informazione, int colore) throws Exception {
        popupbck.telefono_numero = numero;
        popupbck popup = Robolectric.buildActivity(popupbck.class).setup().get();
        ImageView foto = (ImageView) popup.findViewById(R.id.foto);
        aspetta(() -> foto.getDrawable() != null);
        assertEquals(informazione, testo(popup, R.id.informazione_dettaglio));
        assertEquals(colore, colore(foto));
        return popup;
    }

    /**
     * Builds the same phone-state intent the system sends, with the state and the incoming number
     * as extras.
     */
    private static Intent chiamata(String stato, String numero) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, stato)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero);
    }

    private static void aspettaIlLooper() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
