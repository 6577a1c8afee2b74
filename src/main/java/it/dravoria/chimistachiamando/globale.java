package it.dravoria.chimistachiamando;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

/**
 * The application: initialises Parse once, against the server named by R.string.parse_server,
 * and holds the device id that every screen stores as "IMEI".
 */
public class globale extends Application {

    /**
     * Set by MainActivity from the phone's device id.
     */
    public static String deviceid;

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(getString(R.string.parse_server))
                .enableLocalDataStore()
                .build());
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
