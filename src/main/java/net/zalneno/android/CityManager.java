/*
 * Stores a list of favorite city names as a JSON array under "favorites" in private shared
 * preferences, and works out the user's city from a location fix. retry() checks the fine-location
 * permission and then calls getLocation(), which listens to both the network and GPS providers.
 * The first fix stores its coordinates, stops both listeners and calls getCity(). A delayed
 * handler calls getCity() after LOCATION_TIME_OUT if no fix arrived. getCity() reverse-geocodes in
 * the background, matches the locality against the R.array.cities resource and reports the list's
 * spelling through CityManagerCallback; on failure showAlert offers retry() again or manual entry
 * through addNewCity().
 */
package net.zalneno.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class CityManager {

    private static String filename = "settings";
    SharedPreferences settings;
    private CityManagerCallback callback;

    private final Context context;
    /**
     * Reset to false by getLocation() and set true by the first fix from either listener;
     * getCity() and the timeout runnable read it to choose between geocoding and the "GPS not
     * available" alert.
     */
    public Boolean gotLocation = false;
    /**
     * Coordinates of the latest fix, written by the listeners and read by the geocoding task that
     * getCity() starts.
     */
    private double lati, longi;
    private LocationManager locationManager;
    private static final int PERMISSION_LOCATION = 123;

    /**
     * On a GPS fix it stops the network listener, stores the coordinates, stops itself if this is
     * the first fix, and then geocodes, so one fix from either provider ends the search.
     */
    private final LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(networkLocationListener);
            longi = location.getLongitude();
            lati = location.getLatitude();

            if (!gotLocation) {
                gotLocation = true;
                locationManager.removeUpdates(gpsLocationListener);
            }
            getCity();


        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Mirror of the GPS listener: a network fix stops GPS updates, stores the coordinates, stops
     * itself on the first fix and geocodes.
     */
    private final LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(gpsLocationListener);
            longi = location.getLongitude();
            lati = location.getLatitude();


            if (!gotLocation) {
                gotLocation = true;
                locationManager.removeUpdates(networkLocationListener);
            }
            getCity();


        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {


        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Only prepares preferences and the location service; no updates are requested until retry()
     * or getLocation() is called.
     */
    public CityManager(Context context) {
        this.context = context;
        settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the favorite at pos, or null when the list is empty or parsing fails; an index past
     * the end also yields null, because getString throws JSONException there.
     */
    public String getCityNumber(int pos) {
        try {
            if (JSONSharedPreferences.loadJSONArray(settings, "favorites").length() > 0) {
                return JSONSharedPreferences.loadJSONArray(settings, "favorites").getString(pos);
            } else
                return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when the stored value cannot be parsed as a JSON array.
     */
    public JSONArray getFavorites() {
        try {
            return JSONSharedPreferences.loadJSONArray(settings, "favorites");

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Milliseconds, so 10000 gives the providers ten seconds before the timeout runnable in
     * getLocation() gives up.
     */
    private static int LOCATION_TIME_OUT = 10000;

    /**
     * On API 23+ fine location is a runtime permission. When it is missing, this only requests it
     * with code PERMISSION_LOCATION and does not start location updates. The context must be an
     * Activity for the permission request.
     */
    public void retry() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);

            } else getLocation();
        } else getLocation();

    }

    /**
     * Network updates are requested every 5000 ms and GPS updates every 3000 ms, both with a 0 m
     * minimum distance, and whichever fix comes first wins. Listener callbacks and the Handler
     * both bind to the calling thread's Looper, so this must run on a thread that has one, such as
     * the main thread.
     */
    public void getLocation() {
        gotLocation = false;
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 5000, 0,
                networkLocationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                3000, 0, gpsLocationListener);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no fix arrived within LOCATION_TIME_OUT, both listeners stop and getCity() runs
                // with gotLocation false and shows the GPS alert, whose Retry listens again.
                if (!gotLocation) {
                    locationManager.removeUpdates(gpsLocationListener);
                    locationManager.removeUpdates(networkLocationListener);
                    getCity();
                }
            }
        }, LOCATION_TIME_OUT);
    }



    /**
     * Rebuilds the array as a copy of the stored entries plus city at the end, so ["Roma"] plus
     * "Milano" saves ["Roma","Milano"]. Duplicates are not checked here; findCity can test for one
     * first. On JSONException the save is skipped.
     */
    public void addCity(String city) {
        JSONArray cities = new JSONArray();
        try {
            if (JSONSharedPreferences.loadJSONArray(settings, "favorites").length() > 0) {
                JSONArray array = JSONSharedPreferences.loadJSONArray(settings, "favorites");
                for (int i = 0; i < array.length(); i++)
                    cities.put(array.getString(i));

            }

            cities.put(city);


            JSONSharedPreferences.saveJSONArray(settings, "favorites", cities);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removal only runs when more than one favorite is stored, and it drops every entry equal to
     * city. Example: ["Roma","Milano"] minus "Roma" saves ["Milano"] and returns true, while
     * ["Roma"] shows the error alert and returns false. It also returns true when city was not in
     * the list.
     */
    public boolean removeCity(String city) {
        JSONArray cities = new JSONArray();
        try {
            if (JSONSharedPreferences.loadJSONArray(settings, "favorites").length() > 1) {
                JSONArray array = JSONSharedPreferences.loadJSONArray(settings, "favorites");
                for (int i = 0; i < array.length(); i++)
                    if (!array.getString(i).equals(city))
                        cities.put(array.getString(i));


                JSONSharedPreferences.saveJSONArray(settings, "favorites", cities);
                return true;
            } else {
                showOKAlert(context.getString(R.string.error), context.getString(R.string.rimuovere_pref));
                return false;
            }
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against the stored favorites; false on a parse failure.
     */
    public Boolean findCity(String city) {
        try {
            JSONArray array = JSONSharedPreferences.loadJSONArray(settings, "favorites");
            for (int i = 0; i < array.length(); i++)
                if (array.getString(i).equals(city))
                    return true;

        } catch (JSONException e) {
        }
        return false;
    }


    public void setCallback(CityManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * The Italian locale makes the geocoder return Italian locality names, which are compared with
     * the resource list. The lookup blocks, which is why getCity() calls it from a background
     * task. It returns null when there is no address or on an I/O failure.
     */
    public static String getCityName(Context context, double lat, double lon) {
        Geocoder coder = new Geocoder(context, Locale.ITALIAN);
        List<Address> list;

        try {
            list = coder.getFromLocation(lat, lon, 1);
            // No address for this position
            if (list == null || list.isEmpty())
                return null;
            return list.get(0).getLocality();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * doInBackground runs the geocoder off the UI thread; onPostExecute runs on the UI thread,
     * where the resource lookup and the dialogs happen.
     */
    public void getCity() {
        if (gotLocation) {
            new AsyncTask<Void, String, String>() {

                @Override
                protected String doInBackground(Void... arg0) {

                    return getCityName(context, lati, longi);
                }

                @Override
                protected void onPostExecute(String city) {
                    if (city != null) {
                        String[] citiesStringArray = context.getResources().getStringArray(
                                R.array.cities);
                        ArrayList<String> cities = new ArrayList<String>(Arrays.asList(
                                citiesStringArray));

                        // The accented vowels are rewritten before the case-insensitive
                        // comparison, e.g. "Forlì" becomes "Forli'", so a locality matches only if
                        // the list spells it that way.
                        String cit = ContainsCaseInsensitive(cities, convertString(city));
                        if (cit != null) {
                            if (callback != null) {
                                callback.cityFound(cit);
                            }
                        } else {
                            showAlert(context.getString(R.string.city_not_found), context.getString(R.string.retry_select));
                        }

                    } else {
                        showAlert(context.getString(R.string.city_not_found), context.getString(R.string.retry_select));
                    }
                }

            }.execute();
        } else {
            // Reached when no fix arrived; the alert's positive button calls retry(), which starts
            // a new location search.
            showAlert(context.getString(R.string.gps_not_available), context.getString(R.string.retry_select));
        }
    }

    /**
     * Replaces only lowercase grave-accented vowels with the vowel plus an apostrophe; acute or
     * uppercase accents pass through unchanged.
     */
    public String convertString(String in) {
        in = in.replace("à", "a'");
        in = in.replace("è", "e'");
        in = in.replace("ì", "i'");
        in = in.replace("ò", "o'");
        in = in.replace("ù", "u'");
        return in;
    }

    /**
     * Passing the gps_select message makes showAlert label the positive button with R.string.gps
     * instead of R.string.retry; the buttons still call retry() and addNewCity().
     */
    public void selectInputMethod() {
        showAlert(context.getString(R.string.cerca_citta), context.getString(R.string.gps_select));
    }

    /**
     * OK accepts only text that equals a list entry when case is ignored and passes the list's
     * spelling to the callback, so "roma" is reported as the resource's "Roma". Any other text
     * shows the "not found" alert, which leads back to retry() or to this dialog.
     */
    public void addNewCity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.select));

        // Set up the input
        final AutoCompleteTextView input = new AutoCompleteTextView(context);
        input.setFocusable(true);
        builder.setView(input);
        input.setTextColor(context.getResources().getColor(android.R.color.black));

        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open; it is hidden again only when OK finds a match.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Set up the buttons
        builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();

                String[] citiesStringArray = context.getResources().getStringArray(
                        R.array.cities);
                ArrayList<String> cities = new ArrayList<String>(Arrays.asList(
                        citiesStringArray));
                String cit = ContainsCaseInsensitive(cities, m_Text);

                if (cit != null) {
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    if (callback != null) {
                        callback.cityFound(cit);
                    }
                } else {
                    showAlert(context.getString(R.string.city_not_found),
                            context.getString(R.string.retry_select));
                }
            }
        });


        String[] citiesStringArray = this.context.getResources().getStringArray(
                R.array.cities);
        ArrayList<String> cities = new ArrayList<String>(Arrays.asList(
                citiesStringArray));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context,
                android.R.layout.select_dialog_item, cities);
        input.setAdapter(adapter);

        AlertDialog dialog = builder.create();
        // The window exists only after create(), so the top-right gravity is set between create()
        // and show().
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        dialog.show();

    }

    /**
     * Linear scan that returns the list's own spelling of the first entry equal to str when case
     * is ignored, or null if none matches; a null str never matches.
     */
    public String ContainsCaseInsensitive(ArrayList<String> aList, String str) {
        Iterator<String> iter = aList.iterator();
        while (iter.hasNext()) {
            String strFromList = iter.next();
            if (strFromList.equalsIgnoreCase(str)) {
                return strFromList;
            }
        }
        return null;
    }

    /**
     * The positive button's label depends on the message text: it reads R.string.gps only when the
     * message equals the gps_select string. The neutral button always opens the manual entry
     * dialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(message);
        String m = context.getString(R.string.retry);
        if (message.equals(context.getString(R.string.gps_select)))
            m = context.getString(R.string.gps);

        builder.setPositiveButton(m, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retry();
            }
        });

        builder.setNeutralButton(context.getString(R.string.select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addNewCity();
            }
        });


        AlertDialog alert = builder.show();
        // The message view exists only once the dialog is shown, so it is looked up after show().
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * The dialog only informs the user; its OK button has no listener and just closes it.
     */
    public void showOKAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);

        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }


    /**
     * Receives a name taken from R.array.cities, either from geocoding or from manual entry; it is
     * called only if a callback has been set.
     */
    public interface CityManagerCallback {
        public void cityFound(String city);
    }


}
