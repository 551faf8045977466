/*
 * Checks the menu screens other than the forecast and favorites through MainActivity: news and
 * earthquakes download their lists, satellite, video and social show fixed lists that open links,
 * and info shows text. Page links start WebViewActivity with a "url" extra, while video and social
 * links start ACTION_VIEW intents. Further tests cover screens left before their download runs,
 * screens whose view is rebuilt, and the menu button on each screen.
 */
package net.zalneno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens of MainActivity's menu, besides the forecast and the favorites.
 */
public class ScreensTest extends AppTestBase {

    /**
     * Fails unless the next started activity is WebViewActivity, then returns its "url" extra.
     */
    private static String openedUrl(MainActivity main) {
        Intent intent = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void newsRowsAlternateAndOpenTheArticle() throws Exception {
        startServer();
        // Entry 3 is the news screen, whose XML comes from the local server.
        MainActivity main = openScreen(3);
        ListView list = rows(main, 4);
        assertEquals("Allerta neve sull'Appennino centrale", row(list, 0).getTitle());
        assertEquals("Attualità", row(list, 0).getSubtitle());
        assertEquals("17/12 09:30", row(list, 0).getFascia());
        // A news row's icon holds a colour, alternating row1 and row2 by position.
        assertEquals(main.getResources().getColor(R.color.row1), row(list, 0).getIcon());
        assertEquals(main.getResources().getColor(R.color.row2), row(list, 1).getIcon());
        assertEquals(main.getResources().getColor(R.color.row1), row(list, 2).getIcon());
        click(list, 1);
        assertEquals("https://www.example.com/news/natale-tendenza", openedUrl(main));

        // A pull downloads again: with the server down it ends in the alert, whose Retry loads,
        // and the rows on screen still open their articles.
        stopServer();
        pull(main);
        AlertDialog failed = connectionAlert();
        // The list on screen still holds the old rows while the alert is up.
        click(list, 2);
        assertEquals("https://www.example.com/news/nebbia-pianura-padana", openedUrl(main));
        startServer();
        // Retry, with the server back, loads the four rows again.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rows(main, 4);
    }

    @Test
    public void earthquakesAreColouredByMagnitudeAndOpenTheEvent() throws Exception {
        // Entry 4 is the earthquake list; openScreen started no server, so its first download
        // fails.
        MainActivity main = openScreen(4);
        AlertDialog failed = connectionAlert();
        startServer();
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = rows(main, 4);
        assertEquals("Tirreno Meridionale", row(list, 2).getTitle());
        assertEquals("Profondità 312 km", row(list, 2).getSubtitle());
        assertEquals("2026-12-16 ore 03:05", row(list, 2).getFascia());
        // Magnitude picks the colour: 2.1 black, 4.0 blue, 5.3 red and 8.1 purple.
        String[] magnitudes = {"2.1", "4.0", "5.3", "8.1"};
        int[] colours = {R.color.black, R.color.blue, R.color.red, R.color.purple};
        for (int i = 0; i < 4; i++) {
            assertEquals(magnitudes[i], row(list, i).getPrec());
            assertEquals(colours[i], row(list, i).getIcon());
        }
        click(list, 3);
        assertEquals("http://terremoti.ingv.it/event/44000004", openedUrl(main));
    }

    @Test
    public void satelliteOpensTheImageInTheWebView() throws Exception {
        MainActivity main = openScreen(5);
        ListView list = list(main);
        // The satellite rows need no download, so the list is full right after opening without a
        // server.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("(fonte: www.protezionecivile.gov.it)", row(list, 3).getSubtitle());
        click(list, 3);
        Intent intent = nextStarted(main);
        String url = "http://www.protezionecivile.gov.it/geoserver/rete_radar/VMI/VMI.JPEG";
        assertEquals(url, intent.getStringExtra("url"));

        // Building the activity from the same intent shows that its WebView loads the image
        // address.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void socialLinksUseTheAppWhereInstalled() throws Exception {
        MainActivity main = openScreen(7);
        ListView list = list(main);
        assertEquals(6, list.getAdapter().getCount());
        // Without the apps installed, the first two entries open web pages.
        click(list, 0);
        assertEquals("https://m.facebook.com/ExampleWeather", nextStarted(main).getDataString());
        click(list, 1);
        assertEquals("https://twitter.com/ExampleWeather", nextStarted(main).getDataString());
        click(list, 5);
        assertEquals("https://www.instagram.com/exampleweather_official/", nextStarted(main).getDataString());

        // A resolve entry for the app's own URI makes that intent resolvable, which is what entry
        // 0 checks before switching to it.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "Profile";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000")), facebook);
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Entry 1 only needs its app's package to be installed, not a matching intent.
        shadowOf(main.getPackageManager()).installPackage(twitter);
        click(list, 0);
        assertEquals("fb://profile/100000000000000", nextStarted(main).getDataString());
        click(list, 1);
        assertEquals("twitter://user?user_id=123456789", nextStarted(main).getDataString());
    }

    @Test
    public void videoStartsTheClipAsVideo() throws Exception {
        MainActivity main = openScreen(6);
        ListView list = list(main);
        // The three clips need no download.
        assertEquals(3, list.getAdapter().getCount());
        click(list, 1);
        Intent intent = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals("http://videos.weatherapp.example/video/filmati/italia-domani-sigla-mobile.mp4",
                intent.getDataString());
    }

    /** Screens left before their download runs: it ends without them, and a later one shows. */
    @Test
    public void screensLeftBeforeTheirDownloadEnds() throws Exception {
        startServer();
        setFavorites("Roma");
        // Exceptions on other threads are recorded here instead of ending the run, and the test
        // requires none.
        AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // AsyncTask.execute runs on SERIAL_EXECUTOR, so this blocked task holds every later
        // download in the queue until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            MainActivity main = startMain();
            openMenu(main, 3);
            openMenu(main, 4);
            // Entry 8 has no download; the news and earthquake tasks are still queued while their
            // fragments are already gone.
            openMenu(main, 8);
            // Releasing the latch lets the queued tasks run with no screen to fill.
            slowNetwork.countDown();
            // A later news screen must still load its four rows.
            openMenu(main, 3);
            rows(main, 4);
        } finally {
            // Counted down again in case the try failed first, so no executor thread stays
            // blocked; the handler is restored for later tests.
            slowNetwork.countDown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());
    }

    /** A screen whose view is made again, its fragment kept, shows its rows once. */
    @Test
    public void recreatedScreensShowTheirRowsOnce() throws Exception {
        startServer();
        MainActivity main = openScreen(1);
        FragmentManager fragments = main.getSupportFragmentManager();
        // Pairs of menu entry and expected row count: favorites 1, earthquakes 4, satellite 6,
        // video 3, social 6.
        int[][] screens = {{1, 1}, {4, 4}, {5, 6}, {6, 3}, {7, 6}};
        for (int[] screen : screens) {
            openMenu(main, screen[0]);
            Fragment fragment = fragments.findFragmentById(R.id.content);
            // Detach and then attach with commitNow destroy and rebuild the view while keeping the
            // fragment instance, so the rows must not be added twice.
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
            // The latest dialog is taken as the screen's loading dialog, and the wait ends once it
            // is no longer showing.
            final Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
            assertEquals(screen[1], list(fragment).getAdapter().getCount());
        }
    }

    /** Every screen resumes through the analytics stand-in, and its menu button works. */
    @Test
    public void menuButtonsOpenAndCloseTheMenuOnEveryScreen() {
        setFavorites("Roma");
        MainActivity main = startMain();
        View menu = main.findViewById(R.id.menu);
        View button = main.findViewById(R.id.mlistButton);
        // On the forecast, listButton is hidden and the menu opens with mlistButton.
        assertEquals(View.GONE, main.findViewById(R.id.listButton).getVisibility());
        Fragment screen = null;
        for (int entry : new int[]{1, 3, 4, 5, 6, 7, 8}) {
            // The forecast's own button works on the first round, listButton on each later one.
            button.performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            openMenu(main, entry);
            assertEquals(View.GONE, menu.getVisibility());
            screen = main.getSupportFragmentManager().findFragmentById(R.id.content);
            assertTrue(screen.isResumed());
            // From the second screen on, listButton opens the menu.
            button = main.findViewById(R.id.listButton);
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        // Entry 8, the last in the loop, is the info screen, whose view is a TextView showing
        // R.string.info.
        assertEquals(main.getString(R.string.info), ((TextView) screen.getView()).getText().toString());
        // listButton toggles the menu: one click opens it and the next closes it.
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        button.performClick();
        assertEquals(View.GONE, menu.getVisibility());

        button.performClick();
        // Entry 0 brings back the forecast of favorite 0 and hides listButton again.
        openMenu(main, 0);
        assertEquals("Previsioni meteo Roma", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.listButton).getVisibility());
    }
}
