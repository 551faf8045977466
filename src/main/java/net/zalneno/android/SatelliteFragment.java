/*
 * Lists six fixed satellite, radar and lightning image sources and opens the chosen one in
 * WebViewActivity. onCreate creates the adapter with the row_satellite layout, and
 * onActivityCreated fills it with hard-coded rows. onListItemClick maps the tapped position to an
 * image URL passed under the url extra. onResume reports an app-view hit labeled Satellite, and
 * the activity's list button toggles the slide menu.
 */
package net.zalneno.android;

import android.content.Intent;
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

public class SatelliteFragment extends ListFragment{
	private List<Row> rows;
	private RowAdapter rowAdapter;
	private SlideHolder mSlideHolder;
	private Tracker tracker;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = EasyTracker.getInstance(getActivity());

		// RowAdapter binds row_satellite with title, subtitle and icon, which is what the
		// three-argument Row constructor fills.
		rowAdapter = new RowAdapter(getActivity(), R.layout.row_satellite);
		setListAdapter(rowAdapter);
		rows = new ArrayList<Row>();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	    tracker.set("&cd", "Satellite");
	    tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LayoutInflater li = LayoutInflater.from(getActivity());
		View v = li.inflate(R.layout.fragment_satellite, null);

		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The slide holder and list button live in the host activity's layout, so they are looked
		// up here, once the activity exists.
		mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
		Button listButton = (Button) getActivity().findViewById(R.id.listButton);
		listButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSlideHolder.toggle();
			}
		});

		// Row order must match the position-to-URL mapping in onListItemClick. A recreated view
		// adds the rows again, so the old ones are dropped.
		rows.clear();
		rowAdapter.clear();
		rows.add(new Row("SATELLITE ITALIA HD","(fonte: www.sat24.com)",R.drawable.logoorario));
		rows.add(new Row("SATELLITE EUROPA","(fonte: www.sat24.com)",R.drawable.logoorario));
		rows.add(new Row("SATELLITE ANIMATO","(fonte: www.sat24.com)",R.drawable.logoorario));
		rows.add(new Row("RADAR ITALIA","(fonte: www.protezionecivile.gov.it)",R.drawable.logoorario));
		rows.add(new Row("SATELLITE INFRAROSSO","(fonte: www.meteo60.fr)",R.drawable.logoorario));
		rows.add(new Row("FULMINI","(fonte: www.meteociel.fr)",R.drawable.logoorario));
		
		// rows serves only as staging; the adapter keeps its own entries.
		for (int i = 0; i < rows.size(); i++) {
			rowAdapter.add(rows.get(i));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		String url;

		// Positions 0 to 5 follow the row order built in onActivityCreated; any other position
		// leaves url null, and the null is still put in the extras.
		if (position == 0) {
			url = "http://www.sat24.com/images.php?country=it&sat=&1221753309547";
		}  else if (position == 1) {
			url = "https://en.sat24.com/image?type=infraPolair&region=eu";
		}  else if (position == 2) {
			url = "http://sat24.mobi/Image/satir/europa/it?h=480&w=640";
		} else if (position == 3) {
			url = "http://www.protezionecivile.gov.it/geoserver/rete_radar/VMI/VMI.JPEG"; 
		} else if (position == 4) {
			url = "https://www.meteo60.fr/satellites/animation-satellite-ir-france.gif"; 
		} else if (position == 5) {
			url = "http://www.meteociel.fr/obs/foudre/anim2h_it.gif"; 
		} else
			url = null;

		Intent reportScreen = new Intent(getActivity().getBaseContext(), WebViewActivity.class);

		Bundle extras = new Bundle();
		// Passed under the same url key that NewsFragment uses for WebViewActivity.
		extras.putString("url", url);
		reportScreen.putExtras(extras);
		startActivity(reportScreen);
	}
}
