/*
 * Drives the app's start through Robolectric, from SplashScreen to the MainActivity it starts.
 * With favorites already stored, the splash hands off to MainActivity on a timer. With none
 * stored, it asks for fine location and, once granted, matches the fix's locality against the
 * listed cities, saves the match as the only favorite and moves on. An unlisted locality, no fix
 * within ten seconds or a denied permission each end in a dialog instead. The helpers from
 * AppTestBase (server, favorites, fix, alerts, waiting) carry the shared state between the steps.
 */
package net.zalneno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: SplashScreen, then MainActivity on the first favorite.
 */
public class StartTest extends AppTestBase {

    /**
     * One array serves both the shadow grant and the permission result, so the callback reports
     * the same permission the splash asked for.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private SplashScreen startSplash() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    private static void grant(SplashScreen splash) {
        // The grant goes into the shadow application before the result is delivered, so a
        // permission check made inside the callback already sees it granted.
        shadowOf(splash.getApplication()).grantPermissions(LOCATION);
        // 123 is the request code the splash uses, as the first-start test asserts.
        splash.onRequestPermissionsResult(123, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void laterStartOpensMainOnTheFirstFavorite() throws Exception {
        startServer();
        setFavorites("Roma", "Forli'");
        SplashScreen splash = startSplash();
        // Idling 1900 ms and then 200 more shows that the hand-off falls between 1.9 s and 2.1 s
        // after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Previsioni meteo Roma", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        rows(main, 5);
        assertEquals(9, ((ListView) main.findViewById(R.id.menu)).getAdapter().getCount());
    }

    @Test
    public void firstStartFindsTheCityByLocation() throws Exception {
        SplashScreen splash = startSplash();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);

        grant(splash);
        // The lowercase, accented "forlì" still matches the listed "Forli'", so the lookup
        // tolerates case and accent differences.
        PlaceGeocoder.locality = "forlì";
        fix();
        waitFor(() -> splash.isFinishing());
        // Favorites are stored as a JSON array of names.
        assertEquals("[\"Forli'\"]", favorites());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void unlistedLocalityShowsCityNotFound() throws Exception {
        SplashScreen splash = startSplash();
        grant(splash);
        PlaceGeocoder.locality = "Springfield";
        fix();
        waitFor(() -> latestAlert() != null);
        assertEquals("Città non trovata", shadowOf(latestAlert()).getTitle().toString());
        assertEquals("[]", favorites());
    }

    /** No fix in 10 s: the GPS alert, whose Select takes a listed name in any case. */
    @Test
    public void noFixOffersRetryAndSelectByHand() throws Exception {
        SplashScreen splash = startSplash();
        grant(splash);
        // Ten seconds without a fix is what brings up the GPS alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog alert = latestAlert();
        assertEquals("Posizione non disponibile", shadowOf(alert).getTitle().toString());
        assertEquals("Riprova", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        selectByHand("atlantide");
        assertEquals("Città non trovata", shadowOf(latestAlert()).getTitle().toString());
        // The name typed in uppercase still selects "Forli'".
        selectByHand("FORLI'");
        assertEquals("[\"Forli'\"]", favorites());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionExplainsAndAsksAgain() {
        SplashScreen splash = startSplash();
        // The first request object is kept so that the final assertion can prove the splash asks
        // again rather than leaving the old request in place.
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(123, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Per trovare la tua città serve l'accesso alla posizione.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
    }
}
