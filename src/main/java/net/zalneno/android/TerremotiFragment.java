/*
 * Downloads a list of earthquakes as a JSON array from the app's server, shows one row per entry
 * with its sector, depth, date and time and a magnitude colored by strength, and opens the entry's
 * "event" address in WebViewActivity when a row is tapped. onCreate builds the adapter and an
 * empty row list, and onCreateView starts getData. getData fetches the array on a background
 * thread, then rebuilds the rows on the UI thread or offers a retry dialog. The terremoti field is
 * shared by the task, addRow and onListItemClick, which index it by the same row position.
 */
package net.zalneno.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerremotiFragment extends ListFragment {

	private Tracker tracker;
    private RowAdapter rowAdapter;
    private List<Row> rows;
    private SlideHolder mSlideHolder;	
	
	/**
	 * Stays null until a download succeeds; after that every getData call reuses it without going
	 * to the network.
	 */
	private JSONArray terremoti = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    tracker = EasyTracker.getInstance(getActivity());
  	    rowAdapter = new RowAdapter(getActivity(), R.layout.row_terremoto);
	    setListAdapter(rowAdapter);
  	    rows = new ArrayList<Row>();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		tracker.set("&cd","Terremoti");
		tracker.send(MapBuilder
		    .createAppView()
		    .build());
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every new view starts a load, so a view recreated after the fragment was left fills its
		// list again.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_terremoti, null);
		getData();
		return v;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The slide holder and its button belong to the activity layout, so they can only be
        // looked up once the activity has been created.
        mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
        

        ((Button) getActivity().findViewById(R.id.listButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSlideHolder.toggle();
            }
        });
        
        
        
    }	
	
	public void getData() {		
		final ProgressDialog pdialog = new ProgressDialog(getActivity());
		pdialog.setCancelable(true);
		pdialog.setMessage(getString(R.string.Loading));
		pdialog.show();
		
		// Read here, as the task may start only after the fragment has been left.
		final String url = getString(R.string.url);
		new AsyncTask<Void, String, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {		
				// Only a missing array triggers a download; a cached one makes the task succeed at
				// once.
				if (terremoti == null) {
					terremoti = getJSON(url+"/app/ingv.php");
				}
				if (terremoti == null) {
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
					// A recreated view loads again, so the rows it already holds are dropped first.
					rows.clear();
					rowAdapter.clear();
					// addRow fills rows from terremoti first, and the whole list is then copied
					// into the adapter in the same order.
					for (int d = 0;d< terremoti.length(); d++) {
						addRow(d);
					}				
					for (int i=0; i<rows.size();i++) {
						rowAdapter.add(rows.get(i));
					}			
				} else {
					// The dialog's retry button calls getData again, which downloads only if
					// terremoti is still null.
					showAlert(getString(R.string.internet_not_available), getString(R.string.sorry_connection));
				}		
			}
		}.execute();	
	}
	
	/**
	 * Runs a blocking HTTP GET, so it is called only from doInBackground; a network error or a
	 * body that is not a JSON array returns null.
	 */
	public JSONArray getJSON(String url) {		 
        JSONArray response = null;
        
		DefaultHttpClient client = new DefaultHttpClient();  
		HttpGet getRequest = new HttpGet(url);
		
		try	{
			HttpResponse results = client.execute(getRequest);		
			String jsonString = EntityUtils.toString(results.getEntity());
			response = new JSONArray(jsonString);
			} catch (Exception ee) {
				ee.printStackTrace();
				response = null;
			}
		return response;
	}
	
	public void addRow(int d) {
		try {
			
			JSONObject info = terremoti.getJSONObject(d);
			String magnitudo = info.getString("magnitudo");
			// A whole-number magnitude such as "4" is shown as "4.0".
			if (magnitudo.length()==1) {
				magnitudo = magnitudo+".0";
			}
			// The checks run from low to high and each one overrides the last, so 5.3 passes 3.0
			// and 5.0 but not 8.0 and ends red, while 2.9 stays black.
			int color = R.color.black;
			if (Float.valueOf(magnitudo) >= 3.0) {
				color = R.color.blue;
			}
			if (Float.valueOf(magnitudo) >= 5.0) {
				color = R.color.red;
			}			
			if (Float.valueOf(magnitudo) >= 8.0) {
				color = R.color.purple;
			}			

			// The row gets the sector, a depth label, the date joined to the time by a localized
			// word, the magnitude text and the color resource.
			rows.add(new Row(info.getString("settore"), getString(R.string.profondita)+" "+info.getString("profondita"), info.getString("data")+" "+getString(R.string.ore)+" "+info.getString("ora"), magnitudo,color));
		} 
	    catch (JSONException e) {
			e.printStackTrace();
        }          

	}
	
	public void showAlert(String title, String message) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		  
		  builder.setTitle(title);
		  builder.setMessage(message);

		  builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		        getData();
		     }
		  });

		  AlertDialog alert = builder.show();

		  // The message view exists only after show, so it is looked up and centered afterwards.
		  TextView messageView = (TextView)alert.findViewById(android.R.id.message);
		  messageView.setGravity(Gravity.CENTER);	
	}	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		
		try {
			// The row position is used directly as the index into the cached array.
			JSONObject info = terremoti.getJSONObject(position);
			String url = info.getString("event");
			Intent newActivity = new Intent(getActivity().getBaseContext(), WebViewActivity.class);
			Bundle activityBundle = new Bundle();
			activityBundle.putString("url", url);
			newActivity.putExtras(activityBundle);
			startActivity(newActivity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}	
}
