/*
 * Checks the favorites list and the city search through MainActivity, using the forecast title in
 * R.id.textView to tell which city is shown. Favorites are seeded with setFavorites and read back
 * as raw JSON, so each assertion on favorites() compares exact text. The GPS test walks through
 * the permission request, a 10 s timeout and a fix whose place comes from PlaceGeocoder. cityRules
 * calls CityManager directly, without an activity.
 */
package net.zalneno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Favorites and the search of a city from MainActivity's menu, and the CityManager rules under
 * them.
 */
public class CityTest extends AppTestBase {

    /**
     * Each forecast titles itself "Previsioni meteo " followed by the city.
     */
    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void favoritesOpenTheirForecastAndRemoveAllButTheLast() throws Exception {
        // Two favorites, so one can be removed and the other then stays as the last.
        setFavorites("Roma", "Forli'");
        MainActivity main = startMain();
        openMenu(main, 1);
        ListView list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Forli'", row(list, 1).getTitle());
        click(list, 1);
        assertEquals("Previsioni meteo Forli'", title(main));

        openMenu(main, 1);
        list = list(main);
        // getView builds a fresh row for position 0, and its R.id.button removes that favorite;
        // the first press drops Roma.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[\"Forli'\"]", favorites());
        // A press on the last favorite changes neither the list nor the stored JSON.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[\"Forli'\"]", favorites());
    }

    @Test
    public void searchByHandOpensTheForecast() throws Exception {
        MainActivity main = openScreen(2);
        assertEquals("GPS", latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        selectByHand("la spezia");
        // Typed in lower case, the name comes back as "La Spezia", so the search maps the text to
        // its own spelling of the city.
        assertEquals("Previsioni meteo La Spezia", title(main));
        assertEquals("[\"Roma\"]", favorites());
    }

    @Test
    public void searchByGpsAsksThePermissionAndOpensTheForecast() throws Exception {
        MainActivity main = openScreen(2);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 123 is MainActivity.PERMISSION_LOCATION, the only code its result handler acts on.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);

        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Robolectric's permission checks read the shadow's grants, so the permission is granted
        // there before the result is delivered by hand.
        shadowOf(main.getApplication()).grantPermissions(location);
        main.onRequestPermissionsResult(123, location, new int[]{PackageManager.PERMISSION_GRANTED});
        // No fix in 10 s: the alert, both providers stopped until its Retry listens again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Retry registers two listeners again, one for each provider.
        assertEquals(2, shadowOf(locations).getLocationUpdateListeners().size());
        // The geocoder answers with an accented name, which the app turns into the apostrophe form
        // used in the title.
        PlaceGeocoder.locality = "Forlì";
        fix();
        // The fix reaches the listeners and the forecast opens through cityFound; waitFor idles
        // until then.
        waitFor(() -> title(main).equals("Previsioni meteo Forli'"));
    }

    @Test
    public void cityRules() {
        setFavorites("Roma", "Forli'");
        CityManager cities = new CityManager(app());
        // An accented final vowel becomes the plain vowel plus an apostrophe: "Forlì" gives
        // "Forli'".
        assertEquals("Forli'", cities.convertString("Forlì"));
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("Roma", "L'Aquila"));
        // Matching ignores case and returns the stored spelling; a null name matches nothing and
        // gives null.
        assertEquals("L'Aquila", cities.ContainsCaseInsensitive(list, "l'AQUILA"));
        assertNull(cities.ContainsCaseInsensitive(list, null));

        // Positions index the stored favorites in order; one past the end gives null.
        assertEquals("Forli'", cities.getCityNumber(1));
        assertNull(cities.getCityNumber(2));
        assertFalse(cities.findCity("roma"));
        // removeCity returns true only when it removed a city; it refuses the last favorite and
        // leaves the stored JSON as it was.
        assertTrue(cities.removeCity("Roma"));
        assertEquals("[\"Forli'\"]", favorites());
        assertFalse(cities.removeCity("Forli'"));
        assertEquals("[\"Forli'\"]", favorites());

        // With no arguments, "[]" is stored, so getCityNumber(0) has nothing to return.
        setFavorites();
        assertNull(cities.getCityNumber(0));
    }
}
