/*
 * Opens popupbck for the number of a phone that starts ringing. The number travels through
 * popupbck's static telefono_numero, set before the start, since the intent carries no extras.
 */
package it.dravoria.chimistachiamando;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Incoming call: when the phone rings, opens popupbck for the calling number.
 */
public class ChiamataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String numero = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)) && numero != null) {
            popupbck.telefono_numero = numero;
            Intent i = new Intent(context, popupbck.class);
            // A receiver's context is not an activity, so the start needs a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
