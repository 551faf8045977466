/*
 * Shows the stored favorite cities in a list and sends a screen view to analytics on each resume.
 * Tapping a row asks the host MainActivity to switch city, and a row's button removes that
 * favorite. Rows are read through the host's cManager into a local list kept in the same order as
 * the adapter, so a list position and a row button index both point to the same favorite. The
 * activity's list button toggles the sliding menu.
 */
package net.zalneno.android;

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

import org.json.JSONArray;
import org.json.JSONException;

public class FavoritesFragment extends ListFragment implements
        RowAdapter.RowAdapterCallback {
    private SlideHolder mSlideHolder;
    private List<Row> rows;
    private RowAdapter rowAdapter;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());
        rowAdapter = new RowAdapter(getActivity(), R.layout.row_favorite);
        setListAdapter(rowAdapter);
        rowAdapter.setCallback(this);
        // Rows start empty; loadRows() fills both this list and the adapter from storage.
        rows = new ArrayList<Row>();

    }


    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set before the hit is sent, so each resume is counted as a view of
        // "Preferiti".
        tracker.set("&cd", "Preferiti");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_favorites, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both views are looked up in the activity's layout, not the fragment's, so the host
        // layout must contain slideHolder and listButton.
        mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
        Button slide = (Button) getActivity().findViewById(R.id.listButton);

        slide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSlideHolder.toggle();
            }
        });
        // Runs on each activity creation so the list reflects the stored favorites.
        loadRows();
    }


    /**
     * Replaces the rows with the stored favorites, so a recreated view does not show them twice.
     * The host must be MainActivity.
     */
    public void loadRows() {
        JSONArray array = ((MainActivity) this.getActivity()).cManager
                .getFavorites();
        rows.clear();
        rowAdapter.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                rows.add(new Row(array.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Added in stored order, so adapter position i holds the same row as rows.get(i).
        for (int i = 0; i < rows.size(); i++) {
            rowAdapter.add(rows.get(i));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position is passed unchanged to switchCity because rows keep the stored order, and
        // removals keep that order too.
        super.onListItemClick(l, v, position, id);


        ((MainActivity) this.getActivity()).switchCity(position);

    }

    @Override
    public void buttonPressed(int position) {
        // Mirrors removeCity's own rule of keeping at least one favorite; with one row the button
        // does nothing and no alert appears. The row is removed from the adapter and the list
        // before storage is updated.
        if (rows.size() > 1) {
            String city = rows.get(position).getTitle();
            rowAdapter.remove(rows.get(position));
            rows.remove(position);
            rowAdapter.notifyDataSetChanged();
            ((MainActivity) this.getActivity()).cManager.removeCity(city);

        }
    }

}
