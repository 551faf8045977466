/*
 * Single activity that swaps every screen into R.id.content: the slide menu's entries map by
 * position to a forecast, another fragment, or CityManager's city search. CityManager reports a
 * chosen city back through cityFound. Each forecast goes through showCity, which passes the city
 * name to a new WeatherFragment, and showFragment hides listButton for that fragment type only.
 * The location permission result under PERMISSION_LOCATION ends in cManager.retry whether it was
 * granted or denied; a denial first shows a message.
 */
package net.zalneno.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.agimind.widget.SlideHolder;

/**
 * Hosts every screen in R.id.content under the slide menu. It opens on the forecast of the first
 * favorite, and a city found by the search opens its forecast.
 */
public class MainActivity extends FragmentActivity implements CityManager.CityManagerCallback {

    /**
     * Only results under this request code are handled in onRequestPermissionsResult; any other
     * code returns at once.
     */
    private static final int PERMISSION_LOCATION = 123;
    /**
     * Built in onCreate with this activity and registered with it as callback, so search results
     * arrive in cityFound; menu entry 2 and the permission result also reach it.
     */
    CityManager cManager;
    private SlideHolder mSlideHolder;
    private Button listButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cManager = new CityManager(this);
        cManager.setCallback(this);

        mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        listButton = (Button) findViewById(R.id.listButton);

        // Entries follow R.array.menu.
        ListView menu = (ListView) findViewById(R.id.menu);
        // The list position doubles as the index into R.array.menu, so the switch below must stay
        // in step with that array's order.
        menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.menu)));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is closed before the chosen screen replaces the content, so for entry 2
                // the search starts over a closed menu.
                mSlideHolder.toggle();
                switch (position) {
                    // Entry 0 shows the first favorite again, as at start-up; positions above 8 do
                    // nothing.
                    case 0: switchCity(0); break;
                    case 1: showFragment(new FavoritesFragment()); break;
                    case 2: cManager.selectInputMethod(); break;
                    case 3: showFragment(new NewsFragment()); break;
                    case 4: showFragment(new TerremotiFragment()); break;
                    case 5: showFragment(new SatelliteFragment()); break;
                    case 6: showFragment(new VideoFragment()); break;
                    case 7: showFragment(new SocialFragment()); break;
                    case 8: showFragment(new InfoFragment()); break;
                }
            }
        });

        // With no favorites stored, getCityNumber(0) gives null, and that null is what the
        // forecast receives as its city.
        switchCity(0);
    }

    /**
     * Shows the forecast of the favorite at position.
     */
    public void switchCity(int position) {
        showCity(cManager.getCityNumber(position));
    }

    private void showCity(String city) {
        // The name travels as the "city" argument, which the fragment keeps across re-creation;
        // for example, cityFound("Forli'") yields a forecast titled with Forli'.
        Bundle args = new Bundle();
        args.putString("city", city);
        Fragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * The forecast has its own menu button, so listButton shows on the other screens only.
     */
    private void showFragment(Fragment fragment) {
        listButton.setVisibility(fragment instanceof WeatherFragment ? View.GONE : View.VISIBLE);
        // replace drops whatever sat in R.id.content, and the transaction is not added to the back
        // stack, so Back does not return to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public void cityFound(String city) {
        // Each search result, typed or from the GPS, opens a new forecast; the favorites are left
        // as they were.
        showCity(city);
    }

    /**
     * CityManager.retry() asks for the location permission here when the search uses the GPS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_LOCATION) {
            return;
        }
        // An empty grantResults counts as a denial, which is what Android delivers when the
        // request is cancelled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cManager.retry();
        } else {
            // A denial still ends in retry, but only once the user dismisses the message with OK.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.gps_needed))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cManager.retry();
                        }
                    })
                    .show();
        }
    }
}
