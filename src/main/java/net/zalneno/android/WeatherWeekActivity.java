/*
 * Shows a multi-day weather forecast as swipeable pages, one per day, built from a JSON string
 * passed in the launching intent under "weather". onCreate parses it into the static fields
 * weather and date, which the pager adapter, getType and the day fragments all read, so parsing
 * has to finish before the adapter is attached. Each page gets that day's JSON object plus an hour
 * step chosen by getType, and the fragment turns the two into forecast rows. Up navigation goes to
 * MainActivity, and analytics tracking runs between onStart and onStop.
 */
package net.zalneno.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity Weather Week
 */
public class WeatherWeekActivity extends FragmentActivity {
	
	/** Si utilizza quando l'app e Stoppata */
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    ViewPager mViewPager;
    /**
     * Static so the nested static adapter and fragment classes can read them without an activity
     * reference; each onCreate overwrites them.
     */
    static JSONObject weather;
    static JSONArray date;
    
    /** Si utilizza quando l'app si Avvia */
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    /** Si carica quando Activity si inizia o si Rigenera */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_week);

        Bundle bundle = getIntent().getExtras();
		
        try {
			// On a parse error the exception is only printed: if the constructor throws, weather
			// keeps its previous value, possibly null, and if the array lookup throws, date does.
			weather = new JSONObject(bundle.getString("weather"));
			date = weather.getJSONArray("date");
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // Create an adapter that when requested, will return a fragment representing an object in
        // the collection.
        //
        // ViewPager and its adapters use support library fragments, so we must use
        // getSupportFragmentManager.
        mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager, attaching the adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mDemoCollectionPagerAdapter);
        
        // The start page comes from the intent and is applied only after setAdapter, since the
        // pager needs an adapter to select a page.
        mViewPager.setCurrentItem(bundle.getInt("position"));
    }
    
    /** Menu Navigazione nella Barra di sopra */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

                case android.R.id.home:

                        Intent upIntent = new Intent(this, MainActivity.class);

                        // True when this activity runs in another app's task; then a fresh back
                        // stack holding MainActivity is started and this activity finishes,
                        // otherwise the existing parent is brought back.
                        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

                                TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();

                                finish();

                        } else {
                        	
                                NavUtils.navigateUpTo(this, upIntent);

                        }

                        return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment representing
     * an object in the collection.
     * 
     * @see WeatherWeekActivity
     */
    public static class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {
        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int i) {
            Fragment fragment = new DemoObjectFragment();
            Bundle args = new Bundle();
            String datoDay = "";
			try {
				// The key at index i of the date array names that day's object; if the lookup
				// fails, datoDay stays empty and the fragment's JSON parse fails, leaving the page
				// without rows.
				datoDay = weather.getJSONObject(date.getString(i)).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
            args.putString(DemoObjectFragment.ARG_OBJECT, datoDay);
            args.putInt(DemoObjectFragment.ARG_TYPE, getType(i));
            
            fragment.setArguments(args);
            return fragment;
        }
        
        @Override
        public int getCount() {
        	// The page count is the esaorario range's max plus one, so max 6 gives 7 pages; if any
        	// key is missing, the fallback of 14 gives 15 pages.
        	int max = 14;
        	try {
				max = weather.getJSONObject("orario_giorni").getJSONObject("esaorario").getInt("max");
			} catch (JSONException e) {}
            return max + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
			try {
				// For a string in yyyy-MM-dd form, substring(8) is the two-digit day of month,
				// appended after the weekday name.
				return WeatherWeekActivity.getDayName(date.getString(position)) + " " + date.getString(position).substring(8);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	return "Error"; 
        }
    }
    
    /**
     * Walks the modes in the order listed under "modalita_orario"; the first one whose inclusive
     * min..max range contains page i and has a known name gives the hours per row. For example,
     * with biorario spanning 3..5, page 4 returns 2. It returns 0 when no mode matches, or when a
     * missing key aborts the loop.
     */
    public static int getType(int i){
    	try {
            JSONArray jsonOrario = weather.getJSONArray("modalita_orario");
            JSONObject jsonOra = weather.getJSONObject("orario_giorni");
        	
            for(int o = 0; o < jsonOrario.length(); o++){
                String keyOrario = jsonOrario.getString(o);
                JSONObject object = jsonOra.getJSONObject(keyOrario);
                int min = object.getInt("min");
                int max = object.getInt("max");
                
            	if(min<=i && i<=max)
            	{
            		if(keyOrario.equals("orario")){
            			return 1;
            		}else if(keyOrario.equals("biorario")){
            			return 2;
            		}else if(keyOrario.equals("triorario")){
            			return 3;
            		}else if(keyOrario.equals("quadorario")){
            			return 4;
            		}else if(keyOrario.equals("esaorario")){
            			return 6;
            		}else if(keyOrario.equals("dodecaorario")){
            			return 12;
            		}
            	}
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return 0;
    }

    /**
     * A list fragment showing the forecast rows of a single day.
     */
    public static class DemoObjectFragment extends ListFragment {
    	/**
    	 * Argument keys shared by getItem, which writes them, and createRows, which reads them.
    	 */
    	public static final String ARG_OBJECT = "day";
    	public static final String ARG_TYPE = "type";

        private List<Row> rows;
        private RowAdapter rowAdapter;
       
        @Override
        public void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	rowAdapter = new RowAdapter(this.getActivity(), R.layout.row_weather_week);
        	setListAdapter(rowAdapter);
        	
        	/** rows are filled by createRows() */
    		rows = new ArrayList<Row>();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            
            View rootView = inflater.inflate(
                    R.layout.fragment_weather_week, container, false);
            
            // Rows are built from the arguments first and then copied into the adapter that backs
            // the list.
            createRows();
            for (int index =0; index < rows.size(); index++) {
    				rowAdapter.add(rows.get(index));
    		}
            
            return rootView;
        }
        
        public void createRows() {
			try {
				Bundle args = getArguments();
				JSONObject jsonDay = new JSONObject(args.getString(ARG_OBJECT));
				int time = args.getInt(ARG_TYPE);
				JSONObject jsonOrario;
				
				// A day without the hourly key "0" carries only the four named six-hour blocks, so
				// the step is forced to 6 whatever type the page was given. A page no mode covers
				// (type 0) is read the same way instead of stepping by 0.
				if(time == 0 || !jsonDay.has("0")){
					time = 6;
				}
				
				// Steps through the day in blocks of time hours: a step of 3 reads hours 0, 3, …,
				// 21 for 8 rows, and a step of 12 reads keys "0" and "12".
				for(int i = 0; i < 24; i = i + time)
				{
					jsonOrario = null;
					
					// A step of 6 reads the four named blocks by start hour; any other step reads
					// the hourly keys written as plain numbers.
					if(time == 6)
					{
						if(i == 0)        jsonOrario = jsonDay.getJSONObject("NOTTE");else
						if(i == 6)    jsonOrario = jsonDay.getJSONObject("MATTINA");else
						if(i == 12)   jsonOrario = jsonDay.getJSONObject("POMERIGGIO");else
						if(i == 18)   jsonOrario = jsonDay.getJSONObject("SERA");
					}else
					{
						jsonOrario = jsonDay.getJSONObject(Integer.toString(i));
					}
					
					// The period label follows the start hour, so hour 9 falls in the morning band
					// and hour 21 in the evening band.
					String descr = i < 6 ? getString(R.string.Notte) : i < 12 ? getString(R.string.Mat) : i < 18 ? getString(R.string.Pom) : getString(R.string.Sera);
						
					// Shows the span as start-end; for example i = 6 with time = 6 gives "6-12".
					String ora = Integer.toString(i) + "-" + Integer.toString(i + time);
					// The icon is looked up as a drawable named by the "tempo" value;
					// getIdentifier returns 0 when no such drawable exists.
					int tempo     = getResources().getIdentifier(jsonOrario.getString("tempo"), "drawable", getActivity().getPackageName());
					int idVento   = getResources().getIdentifier("venti_" + jsonOrario.getString("icona_vento").toLowerCase(), "drawable", getActivity().getPackageName());
					// Values are parsed as float and widened to double, so BigDecimal rounds the
					// float's binary value.
					double tmp  = Float.valueOf(jsonOrario.getString("TMP2msfc"));
					double accumuli = Float.valueOf(jsonOrario.getString("accumuli"));
	  	 			// Rounded to one decimal, half-even; a rainfall of 0.04 becomes "0.0" and is
	  	 			// shown with the "assenti" string instead.
	  	 			tmp = new BigDecimal(tmp).setScale(1, RoundingMode.HALF_EVEN).doubleValue();
	  	 			String mm = Double.toString(new BigDecimal(accumuli).setScale(1, RoundingMode.HALF_EVEN).doubleValue());
	  	 			if(mm.equals("0.0")) mm = getString(R.string.assenti); 
					
					// Wind intensity and direction share one cell, split across two lines.
					rows.add(new Row(ora, descr, tempo, mm, Double.toString(tmp), jsonOrario.getString("windint") + "\n" + jsonOrario.getString("windrosa"), idVento));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
    }
    
    public static String getDayName(String myDate)
    {
		// Parses a yyyy-MM-dd string, formats the weekday name in the default locale and
		// upper-cases its first letter; on a parse failure it returns an empty string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = formatter.parse(myDate);
			SimpleDateFormat format = new SimpleDateFormat("EEEE");
			String result = format.format(date);
			
			return result.substring(0,1).toUpperCase() + result.substring(1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
    }
}
