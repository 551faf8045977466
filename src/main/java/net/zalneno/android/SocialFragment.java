/*
 * Lists six social profiles and opens the tapped one, either in the matching app or in a browser.
 * Rows are built in onActivityCreated with the row_social layout, and onListItemClick dispatches
 * each position to a launch method that builds an ACTION_VIEW intent. launchTwitter and
 * launchFacebook check for an installed app first, falling back to a web address. launchTwitter
 * looks up the package, while launchFacebook asks whether any activity handles its app URI.
 * onResume reports an app-view hit labeled Social.
 */
package net.zalneno.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

public class SocialFragment extends ListFragment{
	private List<Row> rows;
	private RowAdapter rowAdapter;
	private SlideHolder mSlideHolder;
	private Tracker tracker;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = EasyTracker.getInstance(getActivity());

		rowAdapter = new RowAdapter(getActivity(), R.layout.row_social);
		setListAdapter(rowAdapter);
		rows = new ArrayList<Row>();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	    tracker.set("&cd", "Social");
	    tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LayoutInflater li = LayoutInflater.from(getActivity());
		View v = li.inflate(R.layout.fragment_social, null);

		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Same slide-menu wiring as the other list fragments: the host activity's list button
		// toggles the shared SlideHolder.
		mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
		Button listButton = (Button) getActivity().findViewById(R.id.listButton);
		listButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSlideHolder.toggle();
			}
		});

		// Order must match the position checks in onListItemClick. Subtitles are empty because
		// row_social binds only the title and icon. A recreated view adds the rows again, so the
		// old ones are dropped.
		rows.clear();
		rowAdapter.clear();
		rows.add(new Row("Facebook","",R.drawable.ic_menu_facebook));
		rows.add(new Row("Twitter","",R.drawable.ic_menu_twitter));
		rows.add(new Row("Google+","",R.drawable.ic_menu_google));
		rows.add(new Row("YouTube","",R.drawable.ic_menu_youtube));
		rows.add(new Row("Pinterest","",R.drawable.ic_menu_pinterest));
		rows.add(new Row("Instagram","",R.drawable.ic_menu_instagram));
		
		for (int i = 0; i < rows.size(); i++) {
			rowAdapter.add(rows.get(i));
		}
	}
	
    /**
     * Plain web link; the system picks the handling activity, and startActivity throws
     * ActivityNotFoundException if none exists.
     */
    public final void launchGoogle() {
        Intent googleIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://plus.google.com/100000000000000000000/posts"));
        startActivity(googleIntent);
    }
    
    public final void launchYouTube() {
    	Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
    	youtubeIntent.setData(Uri.parse("http://www.youtube.com/channel/UC0000000000000000000000"));
        startActivity(youtubeIntent);
    }
    
    public final void launchPinterest() {
    	Intent pinIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.pinterest.com/exampleweather/"));
        startActivity(pinIntent);
    }
    
    public final void launchTwitter() {
        Intent twitterIntent;
        // getPackageInfo throws NameNotFoundException when the package is absent, so the call
        // works only as an existence check and its result is never read.
        try {
            @SuppressWarnings("unused")
			PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
            twitterIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("twitter://user?user_id=123456789"));
            // The new-task flag is added only on the app path; the web fallback below is started
            // without it.
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            twitterIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/ExampleWeather"));
            }
        startActivity(twitterIntent);
    }

    public final void launchFacebook( ) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://profile/100000000000000"));
        // MATCH_DEFAULT_ONLY limits the query to activities that accept a plain startActivity. An
        // empty list means nothing can open the app URI, so the same intent is pointed at the web
        // page instead.
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size() == 0) { 
            intent.setData(Uri.parse("https://m.facebook.com/ExampleWeather"));
        }
        startActivity(intent);
    }
    
    public final void launchInstagram() {
        Intent instaIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.instagram.com/exampleweather_official/"));
        startActivity(instaIntent);
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Positions mirror the row order in onActivityCreated; any other position does nothing.
		if (position == 0) {
			launchFacebook();
		} else if (position == 1) {
			launchTwitter();
		} else if (position == 2) {
			launchGoogle();
		} else if (position == 3) {
			launchYouTube();
		} else if (position == 4) {
			launchPinterest();
		} else if (position == 5) {
			launchInstagram();
		}
	}
}
