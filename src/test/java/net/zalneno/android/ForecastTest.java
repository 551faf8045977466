/*
 * Checks the forecast screen and the day detail against JSON files served from stubs/server/meteo
 * or from a temporary directory of edited copies. The forecast lists one row per day; tapping a
 * row starts WeatherWeekActivity with the day's index in the "position" extra. There a ViewPager
 * pages through the days, and each page lists that day's time slots. A failed download ends in the
 * connection alert, whose positive button downloads again, and the star button adds the shown city
 * to the favorites or removes it.
 */
package net.zalneno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/**
 * A city's forecast (WeatherFragment) and the day detail (WeatherWeekActivity).
 */
public class ForecastTest extends AppTestBase {

    @Test
    public void forecastHasARowADayAndLoadsAgain() throws Exception {
        setFavorites("Roma");
        MainActivity main = startMain();
        // No server runs yet, so the first download fails, and its alert is kept to retry from.
        AlertDialog failed = connectionAlert();

        startServer();
        // The retry, with the server up, fills the list with the five days of Roma.json.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = rows(main, 5);
        assertEquals("Previsioni meteo Roma", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        assertEquals("Friday 18", row(list, 0).getTitle());
        assertEquals("5°/13°", row(list, 0).getSubtitle());
        assertEquals(R.drawable.sereno, row(list, 0).getIcon());
        assertEquals("Tuesday 22", row(list, 4).getTitle());

        // A pull downloads again: with the server down it ends in the alert, spinner off, and the
        // days on screen still open.
        stopServer();
        pull(main);
        // assertNotSame shows that this pull raised a new alert rather than leaving the one from
        // the first failure.
        assertNotSame(failed, connectionAlert());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.pullToRefresh)).isRefreshing());
        // The rows from the earlier download stay clickable, and the tapped day's index is passed
        // as "position".
        click(list, 4);
        assertEquals(4, nextStarted(main).getIntExtra("position", -1));
    }

    /** A forecast without dates fails as a download; a day no mode covers does not hang it. */
    @Test
    public void malformedForecastsFailOrLoad() throws Exception {
        // The temporary directory holds only two edited copies of Roma.json, so any other city
        // fails to download.
        Path dir = Files.createTempDirectory("server");
        Files.createDirectory(dir.resolve("meteo"));
        JSONObject roma = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/meteo/Roma.json")), "UTF-8"));
        // Setting max to 0 shrinks the triorario range to day 0, which leaves Saturday in no mode.
        roma.getJSONObject("orario_giorni").getJSONObject("triorario").put("max", 0);
        Files.write(dir.resolve("meteo/Roma.json"), roma.toString().getBytes("UTF-8"));
        // The Forli' copy also loses its "date" array, which the test expects to fail like a
        // download.
        roma.remove("date");
        Files.write(dir.resolve("meteo/Forli'.json"), roma.toString().getBytes("UTF-8"));
        startServer(dir);

        setFavorites("Forli'");
        MainActivity main = startMain();
        // Forli' is the first favorite, so start-up loads the copy without dates and ends in the
        // alert.
        connectionAlert();
        // Calling the callback directly opens Roma's edited forecast, as a search would.
        main.cityFound("Roma");
        // Saturday, an hourly day of no mode, has none of the day parts read in its place.
        ListView list = rows(main, 4);
        // Saturday's row is missing, so Sunday moves up to position 1 and the list holds four days
        // instead of five.
        assertEquals("Sunday 20", row(list, 1).getTitle());

        click(list, 0);
        WeatherWeekActivity week = Robolectric.buildActivity(WeatherWeekActivity.class, nextStarted(main)).setup().get();
        ViewPager pager = week.findViewById(R.id.pager);
        // Day 0 keeps its 8 three-hour slots, while page 1, the day no mode covers, lists nothing
        // and the activity still builds.
        assertEquals(8, list((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getAdapter().getCount());
        assertEquals(0, list((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getAdapter().getCount());
    }

    @Test
    public void tappingADayOpensItsDetailAndUpReturns() throws Exception {
        startServer();
        setFavorites("Roma");
        MainActivity main = startMain();
        click(rows(main, 5), 2);
        Intent intent = nextStarted(main);
        assertEquals(WeatherWeekActivity.class.getName(), intent.getComponent().getClassName());

        WeatherWeekActivity week = Robolectric.buildActivity(WeatherWeekActivity.class, intent).setup().get();
        ViewPager pager = week.findViewById(R.id.pager);
        // The pager opens on the "position" extra, here 2, and holds all five days.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Sunday 20", pager.getAdapter().getPageTitle(2).toString());

        ListView page = list((Fragment) pager.getAdapter().instantiateItem(pager, 2));
        // Sunday shows four six-hour slots; row 0 runs from hour 0 to 6 and is labelled Notte.
        assertEquals(4, page.getAdapter().getCount());
        Row night = row(page, 0);
        assertEquals("0-6", night.getFascia());
        assertEquals("Notte", night.getFasciaTipo());
        assertEquals("7.6", night.getTemp());
        assertEquals("1.3", night.getPrec());
        // Wind speed and direction share one string, separated by a newline.
        assertEquals("11 km/h\nE", night.getVento());
        assertEquals(R.drawable.nuvoloso + " " + R.drawable.venti_e, night.getIcon() + " " + night.getVentoIcon());
        assertEquals("18-24", row(page, 3).getFascia());
        assertEquals("assenti", row(page, 3).getPrec());
        // In the unedited file Saturday has 8 slots, that is 24 hours in three-hour steps.
        assertEquals(8, list((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getAdapter().getCount());

        // Up is shown in the action bar, and the home item is handled, returning true.
        assertTrue((week.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Robolectric's task manager takes the navigation without acting on it.
        assertTrue(week.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // MainActivity is declared as the parent, so that is where Up leads.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(week));
    }

    @Test
    public void starAddsAndRemovesTheCityButNeverTheLast() throws Exception {
        startServer();
        setFavorites("Roma");
        MainActivity main = startMain();
        Button star = main.findViewById(R.id.starButton);
        // The star's drawable tells whether the shown city is a favorite: star_on for Roma.
        assertEquals(R.drawable.star_on, shadowOf(star.getBackground()).getCreatedFromResId());
        star.performClick();
        // Removing the last favorite is refused with a message, and nothing changes.
        assertEquals("Non puoi rimuovere l'ultima città preferita.", message(latestAlert()));
        assertEquals(R.drawable.star_on, shadowOf(star.getBackground()).getCreatedFromResId());
        assertEquals("[\"Roma\"]", favorites());

        // A city that is not a favorite opens with star_off; the button is looked up again because
        // a new fragment replaced the old view.
        main.cityFound("Forli'");
        idle();
        star = main.findViewById(R.id.starButton);
        assertEquals(R.drawable.star_off, shadowOf(star.getBackground()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.drawable.star_on, shadowOf(star.getBackground()).getCreatedFromResId());
        // An added city goes to the end of the stored array.
        assertEquals("[\"Roma\",\"Forli'\"]", favorites());
        star.performClick();
        assertEquals(R.drawable.star_off, shadowOf(star.getBackground()).getCreatedFromResId());
        assertEquals("[\"Roma\"]", favorites());
    }
}
