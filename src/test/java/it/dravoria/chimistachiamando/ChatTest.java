/*
 * Drives the chat's Login and MessageActivity screens through Robolectric and checks both the
 * screens and the rows they leave on the backend in UseronlineChat and MessageChat. Every name and
 * message body ends with the inherited RUN value, and the queries search for those exact values.
 * entra is the shared first step: it fills in and clicks Login and returns the intent that was
 * started, which stanzaDellaChat then uses to build the room. Every check on server rows goes
 * through the condition given to aspetta before any get(0) reads the result.
 */
package it.dravoria.chimistachiamando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import it.dravoria.chimistachiamando.chat.Login;
import it.dravoria.chimistachiamando.chat.MessageActivity;
import it.dravoria.chimistachiamando.chat.other.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Join the chat; the chat room. */
public class ChatTest extends BackendTest {

    @Test
    public void entraConUnNomeLibero() throws Exception {
        // A name of three spaces must count as no name: the click is expected to start nothing.
        Login vuoto = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) vuoto.findViewById(R.id.name)).setText("   ");
        vuoto.findViewById(R.id.btnJoin).performClick();
        assertNull(shadowOf(vuoto).getNextStartedActivity());

        String nome = "utente" + RUN;
        // The returned intent comes from the first Login, which entra builds itself, so it must
        // target MessageActivity and carry the name under "name".
        Intent stanza = entra(nome);
        assertEquals(MessageActivity.class.getName(), stanza.getComponent().getClassName());
        assertEquals(nome, stanza.getStringExtra("name"));
        // The online row is looked up by the current Parse user's objectId, not by the name.
        String utente = ParseUser.getCurrentUser().getObjectId();
        // The condition is a non-empty result, so the get(0) on the next line always has a row.
        aspetta(() -> !righe("UseronlineChat", "userId", utente).isEmpty());
        assertEquals(nome, righe("UseronlineChat", "userId", utente).get(0).getString("username"));

        // A second Login with a name already online is expected to show the duplicate-name toast
        // and open no room.
        Login doppio = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) doppio.findViewById(R.id.name)).setText(nome);
        doppio.findViewById(R.id.btnJoin).performClick();
        // The toast is allowed to appear after the click returns, so the text is compared only
        // once some toast exists.
        aspetta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nome Utente già utilizzato!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(doppio).getNextStartedActivity());
    }

    @Test
    public void stanzaDellaChat() throws Exception {
        String nome = "stanza" + RUN;
        // The other user's message is saved directly, before the room opens, so the room can load
        // it and later show it as not self.
        ParseObject altro = ParseObject.create("MessageChat");
        altro.put("userId", "altro" + RUN);
        altro.put("username", "Bruno");
        altro.put("body", "ciao da Bruno " + RUN);
        altro.save();

        // Building the room from entra's intent gives it the "name" extra, as a real join would.
        ActivityController<MessageActivity> controllo = Robolectric.buildActivity(MessageActivity.class, entra(nome)).setup();
        MessageActivity stanza = controllo.get();
        String utente = ParseUser.getCurrentUser().getObjectId();
        aspetta(() -> !righe("UseronlineChat", "userId", utente).isEmpty());

        ListView utenti = (ListView) stanza.findViewById(R.id.usersListView);
        // The adapter may be set after setup, so the condition needs both an adapter and at least
        // one row before the total is compared.
        aspetta(() -> utenti.getAdapter() != null && utenti.getCount() > 0);
        // the count of the same poll
        assertEquals(stanza.getString(R.string.utentichat) + ": " + utenti.getCount(),
                ((TextView) stanza.findViewById(R.id.total_useronline)).getText().toString());
        aspetta(() -> contiene(utenti, nome));

        TextView testo = (TextView) stanza.findViewById(R.id.inputMsg);
        testo.setText("ciao a tutti " + RUN);
        stanza.findViewById(R.id.btnSend).performClick();
        // Sending is expected to clear the input field straight away, before the server has the
        // row.
        assertEquals("", testo.getText().toString());
        aspetta(() -> !righe("MessageChat", "body", "ciao a tutti " + RUN).isEmpty());
        ParseObject inviato = righe("MessageChat", "body", "ciao a tutti " + RUN).get(0);
        // The saved row must carry the current user's objectId and the joined name.
        assertEquals(utente, inviato.getString("userId"));
        assertEquals(nome, inviato.getString("username"));

        ListView messaggi = (ListView) stanza.findViewById(R.id.list_view_messages);
        aspetta(() -> messaggio(messaggi, "ciao a tutti " + RUN) != null);
        // The own message is expected to be marked self, and the message saved for Bruno must not
        // be.
        assertTrue(messaggio(messaggi, "ciao a tutti " + RUN).isSelf());
        assertEquals(nome, messaggio(messaggi, "ciao a tutti " + RUN).getFromName());
        assertFalse(messaggio(messaggi, "ciao da Bruno " + RUN).isSelf());

        // Menu item 1 is expected to start Login and finish the room.
        shadowOf(stanza).clickMenuItem(1);
        assertEquals(Login.class.getName(), shadowOf(stanza).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stanza.isFinishing());
        // Destroying the room is expected to remove this user's UseronlineChat row, so the
        // condition waits for an empty query.
        controllo.pause().stop().destroy();
        aspetta(() -> righe("UseronlineChat", "userId", utente).isEmpty());
    }

    /** Joins the chat through Login and gives the intent that opens the room. */
    private static Intent entra(String nome) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.name)).setText(nome);
        login.findViewById(R.id.btnJoin).performClick();
        // peek does not consume the intent, so the getNextStartedActivity on the return line still
        // finds it.
        aspetta(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Compares each item with equals, so items that are not equal strings never match; an empty
     * list gives false.
     */
    private static boolean contiene(ListView lista, String voce) {
        for (int i = 0; i < lista.getCount(); i++) {
            if (voce.equals(lista.getItemAtPosition(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Casts every item to Message, so any other item type throws ClassCastException; returns the
     * first match or null when none has the text.
     */
    private static Message messaggio(ListView lista, String testo) {
        for (int i = 0; i < lista.getCount(); i++) {
            Message m = (Message) lista.getItemAtPosition(i);
            if (testo.equals(m.getMessage())) {
                return m;
            }
        }
        return null;
    }
}
