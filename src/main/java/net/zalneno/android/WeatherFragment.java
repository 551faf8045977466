/*
 * Shows a daily forecast list for one city, given as the "city" argument. Each row holds a weekday
 * with its day of month, the day's lowest and highest temperature and a weather icon. getData
 * downloads a JSON forecast on a background thread, caching it in weather, and then builds one row
 * per day through addRow, which asks getType how many hours apart to sample that day. The star
 * button adds or removes the city through the activity's cManager, pull-to-refresh clears the
 * cache and loads again, and a tapped row opens WeatherWeekActivity with the forecast on screen.
 */
package net.zalneno.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends ListFragment {

    private Tracker tracker;
    private RowAdapter rowAdapter;
    private List<Row> rows;


    /**
     * Read from the arguments in onCreate; a null city makes every load fail and shows the retry
     * dialog.
     */
    private String city;


    /**
     * Cached forecast: null forces a download, and onRefresh clears it to force one.
     */
    private JSONObject weather = null;
    /**
     * Day keys in "yyyy-MM-dd" form; each key also names that day's object inside weather, and row
     * d comes from key d.
     */
    private JSONArray date = null;
    /** The forecast the rows on screen were built from, as onListItemClick passes it on. */
    private JSONObject shownWeather;

    private TextView titleView;

    private SwipeRefreshLayout pullToRefresh;
    private ListView listView;

    Button favorite;

    Button toggleView;
    private SlideHolder mSlideHolder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());
        rowAdapter = new RowAdapter(getActivity(), R.layout.row_main);
        setListAdapter(rowAdapter);
        rows = new ArrayList<Row>();
        // The fragment needs an arguments bundle here, although "city" inside it may be missing.
        city = getArguments().getString("city");
    }


    @Override
    public void onResume() {
        super.onResume();
        tracker.set("&cd", "Meteo home");
        tracker.send(MapBuilder.createAppView().build());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("onCreateView");

        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_weather, null);

        // These views belong to the fragment's own layout, so they are found in the inflated view
        // rather than in the activity.
        titleView = (TextView) v.findViewById(R.id.textView);


        listView = (ListView) v.findViewById(android.R.id.list);

        pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.pullToRefresh);

        // The first load shows a progress dialog; refreshes pass false and rely on the swipe
        // spinner instead.
        getData(true);



        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSlideHolder = (SlideHolder) getActivity().findViewById(
                R.id.slideHolder);

        // These buttons are in the activity layout, which is only reachable once the activity has
        // been created.
        toggleView = (Button) getActivity().findViewById(R.id.mlistButton);
        toggleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("toggle");
                mSlideHolder.toggle();
            }
        });

        favorite = (Button) getActivity().findViewById(R.id.starButton);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the saved state: a saved city is removed, and the star turns off only if
                // removal reports success, while an unsaved city is added and the star turned on.
                if (((MainActivity) getActivity()).cManager.findCity(city))
                {
                    if (((MainActivity) getActivity()).cManager
                            .removeCity(city))
                    {
                        updateStar(false);
                    }
                } else
                {

                    ((MainActivity) getActivity()).cManager.addCity(city);
                    updateStar(true);

                }
            }
        });

        // The star starts out matching whether cManager already holds the city.
        updateStar(((MainActivity) getActivity()).cManager.findCity(city));

        pullToRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Without clearing the cache, doInBackground would reuse the old forecast
                        // and the refresh would change nothing.
                        weather = null;
                        getData(false);

                    }
                });


        titleView.setText(getString(R.string.weather_forecast) + " " + city);

    }

    public void updateStar(Boolean selected) {

        if (selected)
            favorite.setBackgroundResource(R.drawable.star_on);
        else
            favorite.setBackgroundResource(R.drawable.star_off);
    }

    public void getData(final Boolean overlay) {

        // The dialog is always created but shown only for overlay loads; the isShowing check lets
        // onPostExecute dismiss it safely either way.
        final ProgressDialog pdialog = new ProgressDialog(getActivity());

        if (overlay) {
            pdialog.setCancelable(true);
            pdialog.setMessage(getString(R.string.Loading));
            pdialog.show();
        }


        // Read here, as the task may start only after the fragment has been left.
        final String url = getString(R.string.url);
        new AsyncTask<Void, String, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {

                if (city == null) {
                    return false;
                }

                if (weather == null) {
                    String URL = url + "/app/meteo.php?city=";
                    try {
                        // The city is URL-encoded so that spaces and accented letters stay valid
                        // in the query; UTF-8 is always supported by Java.
                        URL = URL + URLEncoder.encode(city, "UTF-8");
                        weather = getWeather(URL);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (weather == null) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }

                // A fragment that was left before the download ended has no activity to show it in.
                if (getActivity() == null) {
                    return;
                }

                if (result == true) {
                    // Both the list and the adapter are emptied so that a reload or refresh does
                    // not append to the rows of an earlier load.
                    rows.clear();
                    rowAdapter.clear();
                    rowAdapter.notifyDataSetChanged();

                    try {
                        // getWeather already rejects a forecast without "date", so this lookup
                        // succeeds whenever the task did.
                        date = weather.getJSONArray("date");
                    } catch (JSONException e) {
                    }

                    // Falls back to 15 days if the six-hour block has no "max"; otherwise that
                    // last day index plus one is the count, so a max of 9 gives rows for days 0 to
                    // 9.
                    int max = 15;

                    try {

                        max = weather.getJSONObject("orario_giorni")
                                .getJSONObject("esaorario").getInt("max") + 1;
                    } catch (JSONException e) {


                    }

                    for (int d = 0; d < max; d++) {
                        addRow(d);
                    }

                    for (int i = 0; i < rows.size(); i++) {
                        rowAdapter.add(rows.get(i));
                    }
                    // Set only after a successful rebuild, so a failed refresh leaves the forecast
                    // of the rows still on screen.
                    shownWeather = weather;

                } else {
                    showAlert(
                            getString(R.string.internet_not_available),
                            getString(R.string.sorry_connection)
                    );
                }

                // A refresh stops the swipe spinner whether it succeeded or failed.
                if (!overlay)
                    pullToRefresh.setRefreshing(false);

            }
        }.execute();
    }


    /**
     * Samples the day's temperature "TMP2msfc" from hour 0 up to 23 in steps of getType's value,
     * keeps the lowest and highest, and adds a row with the icon named by the day's "medio" block.
     */
    public void addRow(int d) {
        try {

            JSONObject day = weather.getJSONObject(date.getString(d));
            JSONObject hour = null;
            int type = getType(d);

            float max = 0, min = 0, tmax = 0;


            // Days without hourly entries only carry the four day-part blocks. A day whose step
            // no mode gives (type 0) is read the same way instead of stepping by 0.
            if (type == 0 || !day.has("0")) {
                type = 6;
            }

            // With step 3 the hour keys "0", "3" and so on up to "21" are read, 8 samples; with
            // step 6 the day-part blocks are read at 0, 6, 12 and 18.
            for (int i = 0; i < 24; i = i + type) {

                if (type == 6) {
                    if (i == 0) {
                        hour = day.getJSONObject("NOTTE");
                    } else if (i == 6) {
                        hour = day.getJSONObject("MATTINA");
                    } else if (i == 12) {
                        hour = day.getJSONObject("POMERIGGIO");
                    } else if (i == 18) {
                        hour = day.getJSONObject("SERA");
                    }
                } else {
                    hour = day.getJSONObject(Integer.toString(i));
                }

                tmax = Float.valueOf(hour.getString("TMP2msfc"));

                // Hour 0 is always the first sample, so it starts both min and max.
                if (i == 0) {
                    max = min = tmax;
                } else {
                    if (tmax > max) {
                        max = tmax;
                    }

                    if (tmax < min) {
                        min = tmax;
                    }
                }
            }

            JSONObject medio = day.getJSONObject("medio");
            // The icon is a drawable found by the name in "tempo"; a name without a matching
            // resource gives id 0.
            int img = this.getResources().getIdentifier(medio.getString("tempo"), "drawable", this.getActivity().getPackageName());
            // The label is the weekday plus the two day digits after "yyyy-MM-", and temperatures
            // are rounded, so a min of 12.4 and a max of 19.6 show as "12°/20°".
            rows.add(new Row(getDayName(date.getString(d)) + " " + date.getString(d).substring(8), Math.round(min) + "°/" + Math.round(max) + "°", img));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the modes in the order "modalita_orario" lists them and returns the step of the first
     * one whose min to max day range in "orario_giorni" includes d. For example, a "triorario"
     * range of 2 to 4 gives 3 for day 3, and a mode name not matched below is skipped. It returns
     * 0 if no range matches or the JSON lacks a field.
     */
    public int getType(int d) {
        try {

            JSONArray modi = weather.getJSONArray("modalita_orario");
            JSONObject orario = weather.getJSONObject("orario_giorni");
            JSONObject tmp;
            for (int i = 0; i < modi.length(); i++) {
                String mode = modi.getString(i);
                tmp = orario.getJSONObject(mode);
                int min = tmp.getInt("min");
                int max = tmp.getInt("max");
                if (min <= d && d <= max) {
                    if (mode.equals("orario")) {
                        return 1;
                    }
                    if (mode.equals("biorario")) {
                        return 2;
                    }
                    if (mode.equals("triorario")) {
                        return 3;
                    }
                    if (mode.equals("quadorario")) {
                        return 4;
                    }
                    if (mode.equals("esaorario")) {
                        return 6;
                    }
                    if (mode.equals("dodecaorario")) {
                        return 12;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getDayName(String day) {
        // Parses a "yyyy-MM-dd" key and formats the full weekday name in the default locale with
        // its first letter upper-cased; a key that does not parse gives an empty string.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = simpledateformat.parse(day);
            String giorno = new SimpleDateFormat("EEEE").format(date);
            return giorno.substring(0, 1).toUpperCase() + giorno.substring(1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Any network or parse error, or a forecast without its "date" array, returns null, which
     * getData reports as a connection failure.
     */
    public JSONObject getWeather(String url) {
        JSONObject response = null;

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(url);

        try {

            // A blocking call, so this method runs only inside doInBackground.
            HttpResponse results = client.execute(getRequest);
            String jsonString = EntityUtils.toString(results.getEntity());
            response = new JSONObject(jsonString);
            // The rows are keyed by the "date" array, so a forecast without it is an error too.
            response.getJSONArray("date");

        } catch (Exception ee) {
            ee.printStackTrace();
            response = null;
        }

        return response;
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getData(true);
                    }
                });

        AlertDialog alert = builder.show();

        // The message view exists only once the dialog is shown, so it is centered afterwards.
        TextView messageView = (TextView) alert.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Bundle activityBundle = new Bundle();
        Intent newActivity = new Intent(getActivity().getBaseContext(),
                WeatherWeekActivity.class);
        // The forecast the rows came from is passed on as a string together with the clicked day
        // index, so a refresh under way or failed still opens the day on screen.
        activityBundle.putString("weather", shownWeather.toString());
        activityBundle.putInt("position", position);
        newActivity.putExtras(activityBundle);
        startActivity(newActivity);
    }
}
