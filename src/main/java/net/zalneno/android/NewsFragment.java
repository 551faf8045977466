/*
 * Shows a list of articles from an XML feed and opens the tapped one in WebViewActivity. getData
 * either downloads the feed on a background task or reuses the static cache news. onPostExecute
 * then parses the XML into Row objects for RowAdapter, giving rows alternating background colors
 * and reformatted dates. The XML behind the list is kept in shownNews, so onListItemClick can map
 * a position back to its article element. Pulling to refresh clears the cache before fetching, and
 * a failed fetch shows an alert whose retry button fetches again with a progress dialog.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsFragment extends ListFragment {

	private ListView listView;
	private List<Row> rows;
	private RowAdapter rowAdapter;
	/**
	 * Raw XML of the last successful fetch, shared by every instance. getData downloads only while
	 * it is null.
	 */
	private static String news;
	/** The XML whose items are on screen, which onListItemClick re-parses. */
	private String shownNews;
	private SlideHolder mSlideHolder;
	private Tracker tracker;
	private SwipeRefreshLayout pullToRefresh;
	/**
	 * Tag of each article element in the feed; the other keys name child tags read from that
	 * element through XMLParser.getValue.
	 */
	static final String KEY_ITEM = "articolo"; // parent node
	static final String KEY_URL = "url";
	static final String KEY_TITOLO = "titolo";
	static final String KEY_RUBRICA = "rubrica";
	static final String KEY_DATA = "data";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = EasyTracker.getInstance(getActivity());

		rowAdapter = new RowAdapter(getActivity(), R.layout.row_news);
		setListAdapter(rowAdapter);
		rows = new ArrayList<Row>();

		// Passing false skips the progress dialog; onPostExecute then calls setRefreshing(false)
		// on the swipe layout instead.
		getData(false);
	}
    
	@Override
	public void onResume()
	{
		super.onResume();
	    tracker.set("&cd", "News");
	    tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LayoutInflater li = LayoutInflater.from(getActivity());
		View v = li.inflate(R.layout.fragment_news, null);

		listView = (ListView) v.findViewById(android.R.id.list);
		
		pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.pullToRefresh); 

		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
		Button listButton = (Button) getActivity().findViewById(R.id.listButton);
		listButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSlideHolder.toggle();
			}
		});
		
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{
	        @Override
	        public void onRefresh() 
	        {
	        	// Clearing the shared cache forces doInBackground to download again instead of
	        	// reusing the last XML.
	        	news = null;
	            getData(false);
	        } 
	    });
	}

	/**
	 * Within this class, true is passed only from the retry button in showAlert, which shows a
	 * cancelable progress dialog; false relies on the swipe layout's indicator.
	 */
	public void getData(final Boolean dialog) {
		final ProgressDialog pdialog = new ProgressDialog(getActivity());
		if (dialog==true) {
			pdialog.setCancelable(true);
			pdialog.setMessage(getString(R.string.Loading));
			pdialog.show();
		}

		// Read here, as the task may start only after the fragment has been left.
		final String url = getString(R.string.url);
		AsyncTask<Void, String, Boolean> task = new AsyncTask<Void, String, Boolean>() {

			XMLParser parser = new XMLParser();

			@Override
			protected Boolean doInBackground(Void... arg0) {
				// Success means news is non-null, whether cached or just fetched; if the fetch
				// left it null, the next call tries again.
				if (news == null) {
					news = parser.getXmlFromUrl(url + "/admin/app/articoli.xml");
				}

				if (news == null) {
					return false;
				} else {
					return true;
				}
			}

			protected void onPostExecute(Boolean success) {
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
				// A fragment that was left before the download ended has no activity to show it in.
				if (getActivity() == null) {
					return;
				}
				if (success) {
					// Both the staging list and the adapter are emptied first, so a refresh
					// replaces the rows instead of appending duplicates.
					rows.clear();
					rowAdapter.clear();
					rowAdapter.notifyDataSetChanged();
					shownNews = news;
					Document doc = parser.getDomElement(shownNews);

					NodeList nl = doc.getElementsByTagName(KEY_ITEM);
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						String title = parser.getValue(e, KEY_TITOLO);
						String category = parser.getValue(e, KEY_RUBRICA);
						String date = parser.getValue(e, KEY_DATA);
						// Turns a feed value with day 05, month 03 and time 18:30:00 into 05/03
						// 18:30, dropping year and seconds; anything the first pattern cannot
						// parse is shown unchanged.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf1 = new SimpleDateFormat(
								"dd/MM HH:mm");
						try {
							Date newsDate = sdf.parse(date);
							date = sdf1.format(newsDate);
						} catch (Exception e1) {
							// keep the raw date when it cannot be parsed
						}
						// Even indexes get row1 and odd ones row2. The color travels in the Row
						// icon slot, which RowAdapter applies as the row_news background, and the
						// formatted date goes in fascia.
						if (i%2==0) {
							rows.add(new Row(title, category,
									date, getResources().getColor(R.color.row1)));	
						} else {
							rows.add(new Row(title, category,
									date, getResources().getColor(R.color.row2)));	
						}
					}

					for (int j = 0; j < rows.size(); j++) {
						rowAdapter.add(rows.get(j));
					}
				} else {
					showAlert(getString(R.string.internet_not_available),
							getString(R.string.sorry_connection));
				}
				// Stops the pull-to-refresh spinner whether or not the fetch succeeded.
				if (dialog==false) {
					pullToRefresh.setRefreshing(false);	
				}
			}
		};
		task.execute();
	}

	public void showAlert(String title, String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		// Retry fetches with a progress dialog; it does not clear news, which is already null
		// after a failed fetch.
		alertBuilder.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						getData(true);
					}
				});
		// The message is centered after show(), once the dialog has created its message view.
		AlertDialog alert = alertBuilder.show();
		((TextView) alert.findViewById(android.R.id.message))
				.setGravity(Gravity.CENTER);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Re-parses the XML the list was built from and takes the element at the clicked position.
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(shownNews);
		NodeList nl = doc.getElementsByTagName(KEY_ITEM);
		// position matches the NodeList index because onPostExecute added exactly one row per
		// article element, in the same order.
		Element e = (Element) nl.item(position);

		Intent reportScreen = new Intent(getActivity().getBaseContext(), WebViewActivity.class);

		Bundle extras = new Bundle();
		extras.putString("url", parser.getValue(e, KEY_URL));
		reportScreen.putExtras(extras);
		startActivity(reportScreen);
	}
}
