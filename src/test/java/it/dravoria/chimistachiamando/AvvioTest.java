/*
 * Launches the app through its package's launcher intent under Robolectric. It checks that the
 * launcher activity is MainActivity, that the shadowed IMEI reaches globale.deviceid, that the
 * anonymous Parse login gets a server objectId and that the search icon is shown. It then runs the
 * looper a little longer and draws the whole window into target/screenshot-start.png.
 */
package it.dravoria.chimistachiamando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app starts as Android starts it; the README's start command runs this too. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioTest extends BackendTest {

    @Test
    public void avvioDalLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof globale);
        // Set after the base class's own device id, so this fixed value is the one MainActivity
        // reads.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent, not from a fixed name, so the test follows
        // whatever the manifest declares.
        Activity schermata = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(schermata instanceof MainActivity);
        // MainActivity's onCreate has copied the shadowed device id into the static.
        assertEquals("356938035643809", globale.deviceid);
        // the anonymous login of the first screen reaches the configured server
        aspetta(() -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null);
        assertTrue(schermata.findViewById(R.id.cmd_cerca).isShown());

        lascia(1500); // the rows' colours come through Picasso
        View finestra = schermata.getWindow().getDecorView();
        // The whole decor view is drawn, so the screenshot includes the ad area and the list; the
        // quality argument has no effect for PNG.
        Bitmap bitmap = Bitmap.createBitmap(finestra.getWidth(), finestra.getHeight(), Bitmap.Config.ARGB_8888);
        finestra.draw(new Canvas(bitmap));
        File png = new File("target/screenshot-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
