/*
 * Shows three fixed rows for weather video clips and, when one is tapped, asks the system to play
 * that clip's address with any app that handles video. Nothing is downloaded here: the rows are
 * built in onActivityCreated and each position maps to a fixed address. Each screen view is
 * reported to analytics in onResume.
 */
package net.zalneno.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.agimind.widget.SlideHolder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends ListFragment {

	private Tracker tracker;
    private RowAdapter rowAdapter;
    private List<Row> rows;
    private SlideHolder mSlideHolder;	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    tracker = EasyTracker.getInstance(getActivity());
	    rowAdapter = new RowAdapter(getActivity(), R.layout.row_social);
	    setListAdapter(rowAdapter);
	    rows = new ArrayList<Row>();	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tracker.set("&cd","Video");
		tracker.send(MapBuilder
		    .createAppView()
		    .build());
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No data is loaded here; the fixed rows are added in onActivityCreated, once the adapter
		// exists.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video, null);		
		return v;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        
        // The slide holder and the list button come from the activity layout, so they are found
        // through the activity once it exists.
        mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);

        ((Button) getActivity().findViewById(R.id.listButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSlideHolder.toggle();
            }
        });     
        
        // These three fixed rows must stay in this order. onListItemClick maps positions 0, 1 and
        // 2 to the matching clip. A recreated view adds them again, so the old ones are dropped.
        rows.clear();
        rowAdapter.clear();
        rows.add(new Row("Meteo oggi", "" , 0));
        rows.add(new Row("Meteo domani", "" , 0));
        rows.add(new Row("Prossimi giorni", "" , 0));
        
        for (int i=0; i<rows.size();i++) {
            rowAdapter.add(rows.get(i));
        }
    }	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		

		// Only positions 0, 1 and 2 set an address, matching the three rows added in
		// onActivityCreated.
		String url = "";
		
		if (position==0) {
			url = "http://videos.weatherapp.example/video/filmati/italia-oggi-sigla-mobile.mp4";
		}
		if (position==1) {
			url = "http://videos.weatherapp.example/video/filmati/italia-domani-sigla-mobile.mp4";
		}
		if (position==2) {
			url = "http://videos.weatherapp.example/video/filmati/italia-tendenza-singoli-sigla-mobile.mp4";
		}		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url),"video/*");
		startActivity(intent);
	}	
}
