/*
 * Walks the options menu of each screen and checks which activity every handled item starts and
 * that the screen finishes. voci builds a new instance for each item, since every click is
 * expected to finish the screen it was made on. The static inputs of commenti and commentivedi are
 * set first so those screens have values when they are built.
 */
package it.dravoria.chimistachiamando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import it.dravoria.chimistachiamando.chat.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every handled item of every screen's menu opens its screen. */
public class MenuTest extends BackendTest {

    @Test
    public void ogniVoceApreLaSuaSchermata() {
        commenti.telefono_numero = "+390611111111";
        commentivedi.objectId_numeri = "nessuno";
        // the screen, then what its items 1, 2, 3... open (null: an item it leaves alone)
        voci(MainActivity.class, null, Identifica.class, aggiungi_numero.class, chisonoio.class, donate.class, Login.class);
        voci(commenti.class, MainActivity.class, Identifica.class, aggiungi_numero.class, aggiungi_commenti.class, chisonoio.class, donate.class);
        voci(aggiungi_numero.class, MainActivity.class, Identifica.class, null, chisonoio.class, donate.class);
        voci(aggiungi_commenti.class, MainActivity.class, Identifica.class, aggiungi_numero.class, null, chisonoio.class, donate.class);
        voci(chisonoio.class, MainActivity.class, Identifica.class, aggiungi_numero.class, null, donate.class);
        voci(Identifica.class, MainActivity.class, null, aggiungi_numero.class, chisonoio.class, donate.class);
        voci(commentivedi.class, MainActivity.class, Identifica.class, aggiungi_numero.class, chisonoio.class, donate.class);
        voci(Login.class, MainActivity.class, Identifica.class, aggiungi_numero.class, null, chisonoio.class);
    }

    @Test
    public void aggiungiCommentoPassaIlNumero() {
        commenti.telefono_numero = "+390622222222";
        aggiungi_commenti.telefono_numero = null;
        commenti schermata = Robolectric.buildActivity(commenti.class).setup().get();
        // Item 4 of commenti is aggiungi_commenti, as in the commenti list above, and it must
        // carry the shown number over into that screen's static field.
        shadowOf(schermata).clickMenuItem(4);
        apri(schermata, aggiungi_commenti.class);
        assertEquals("+390622222222", aggiungi_commenti.telefono_numero);
    }

    private static void voci(Class<? extends Activity> schermata, Class<?>... apre) {
        for (int i = 0; i < apre.length; i++) {
            if (apre[i] != null) {
                Activity attiva = Robolectric.buildActivity(schermata).setup().get();
                // The click must return true, meaning the item was handled.
                assertTrue(shadowOf(attiva).clickMenuItem(i + 1));
                // The message names the screen and the item number, so a failure shows which entry
                // is wrong.
                assertEquals(schermata.getSimpleName() + " " + (i + 1), apre[i].getName(),
                        shadowOf(attiva).getNextStartedActivity().getComponent().getClassName());
                assertTrue(attiva.isFinishing());
            }
        }
    }
}
