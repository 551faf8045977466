/*
 * Shared Robolectric base for the app tests: static helpers start activities, seed the "favorites"
 * entry of the "settings" preferences, drive the main looper while AsyncTasks run, click list rows
 * and read the latest alert. The PlaceGeocoder shadow replaces Geocoder in every test and answers
 * with whatever locality a test last stored. An HTTP server on port 18080 serves files from a
 * directory, stubs/server by default. stopServer runs after each test, so the next test can bind
 * the port again. Waits poll for about 10 s and then fail with "timed out".
 */
package net.zalneno.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MeteoServer;

/**
 * Runs the app under Robolectric against the backend stand-in on the port of R.string.url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public abstract class AppTestBase {

    /** The device's geocoder: every Geocoder the app makes answers with the locality set here. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so a value one test sets stays for later tests; until it is set, the address has
         * a null locality.
         */
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // One Italian-locale address per call, whatever the coordinates or maxResults.
            Address address = new Address(Locale.ITALIAN);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    /**
     * Null while no server runs; stopServer relies on this to do nothing in tests that never
     * started one.
     */
    private HttpServer server;

    void startServer() throws IOException {
        startServer(Paths.get("stubs/server"));
    }

    void startServer(Path dir) throws IOException {
        // Overwrites server, so a second start before stopServer loses the reference to the first.
        server = MeteoServer.start(18080, dir);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once; nulling the field lets a test stop the server midway and
            // leaves the @After call with nothing to do.
            server.stop(0);
            server = null;
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setFavorites(String... cities) {
        // Written with commit, which stores synchronously, so the activity under test reads it at
        // once; for example, setFavorites("Roma", "Forli'") stores ["Roma","Forli'"].
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("favorites", new JSONArray(Arrays.asList(cities)).toString()).commit();
    }

    static String favorites() {
        // Defaults to "[]" like loadJSONArray, so tests compare the raw JSON text, for example
        // "[\"Forli'\"]".
        return app().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("favorites", "[]");
    }

    /** A location fix from the GPS. */
    static void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates only reach the location listeners; the address always comes from
        // PlaceGeocoder.locality.
        location.setLatitude(44.22);
        location.setLongitude(12.04);
        // Delivered to the listeners registered on the shadow LocationManager at that moment; a
        // fix sent while none are registered reaches nobody.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Idles the main looper until done holds, while AsyncTasks work in the background. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds with a 50 ms sleep give about 10 s; idle runs before each check so that
        // results already posted are seen.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Sleeping off the main looper lets background AsyncTask threads progress; their
            // onPostExecute runs at the next idle.
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static void idle() {
        // Runs the tasks due now on the paused main looper without moving its clock forward; timed
        // work needs idleFor, as CityTest uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        // setup drives create, start and resume, so onCreate has already shown the forecast of
        // favorite 0.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void openMenu(MainActivity main, int entry) {
        // Goes through the menu's item click listener, which toggles the slide menu and picks the
        // screen by position.
        click((ListView) main.findViewById(R.id.menu), entry);
    }

    /** Picks Select on the latest alert and types name in the dialog it opens. */
    static void selectByHand(String name) {
        // In the search dialog the neutral button is Select, while the positive one is GPS, as
        // CityTest checks.
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Clicking Select opened a new dialog, so latestAlert now returns the name dialog, whose
        // view is the text field.
        AlertDialog select = latestAlert();
        ((AutoCompleteTextView) shadowOf(select).getView()).setText(name);
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** MainActivity on the forecast of Roma, loaded or failed, then the screen of that menu entry. */
    static MainActivity openScreen(int entry) throws InterruptedException {
        // Without a server, the forecast of Roma ends in the connection alert, which the wait
        // below also accepts.
        setFavorites("Roma");
        MainActivity main = startMain();
        // Either outcome ends the wait, so openScreen works whether or not the test started the
        // server.
        waitFor(() -> list(main).getAdapter().getCount() > 0 || downloadFailed());
        openMenu(main, entry);
        return main;
    }

    static ListView list(Activity activity) {
        // The list screens use android.R.id.list, so this finds the list shown in the activity, or
        // null when there is none.
        return activity.findViewById(android.R.id.list);
    }

    static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** Waits for the list of the screen on show to fill, and returns it. */
    static ListView rows(final Activity activity, final int count) throws InterruptedException {
        // The null check comes first because the screen's view may not exist yet; the count must
        // match exactly, for example 5 days for the forecast.
        waitFor(() -> list(activity) != null && list(activity).getAdapter().getCount() == count);
        return list(activity);
    }

    static Row row(ListView list, int position) {
        // The adapters of these screens hold Row items; the cast fails on any other item type.
        return (Row) list.getAdapter().getItem(position);
    }

    static void click(ListView list, int position) {
        // A null view is passed and the position doubles as the id; idling afterwards runs what
        // the click posted.
        list.performItemClick(null, position, position);
        idle();
    }

    static Intent nextStarted(Activity activity) {
        // Pops the intent, so each call returns the next activity started, or null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean downloadFailed() {
        // The failure alert is recognised by its exact title text only.
        return latestAlert() != null
                && "Connessione non disponibile".equals(String.valueOf(shadowOf(latestAlert()).getTitle()));
    }

    /** Waits for the latest alert to be that of a failed download, and returns it. */
    static AlertDialog connectionAlert() throws InterruptedException {
        // An older failure alert still counts, so tests that need a new one compare with
        // assertNotSame.
        waitFor(AppTestBase::downloadFailed);
        return latestAlert();
    }

    static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    /** Starts a pull to refresh as the gesture does: through the layout's listener. */
    static void pull(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.pullToRefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so the private field
        // mListener is read by reflection; this depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as the gesture would do, so tests can check that the
        // screen turns it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
