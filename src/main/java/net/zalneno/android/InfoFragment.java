/*
 * Shows a static info screen inflated from fragment_info and sends an "Info" screen view to
 * analytics on each resume. After the activity is created it wires the activity's list button to
 * toggle the sliding menu.
 */
package net.zalneno.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.agimind.widget.SlideHolder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class InfoFragment extends Fragment {
    private SlideHolder mSlideHolder;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Setting the screen name first attributes the app-view hit to "Info".
        tracker.set("&cd", "Info");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_info, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the activity layout, which must hold slideHolder and listButton.
        mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
        Button slide = (Button) getActivity().findViewById(R.id.listButton);

        // setOnClickListener replaces any earlier listener on this shared button, such as the one
        // set by FavoritesFragment.
        slide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSlideHolder.toggle();
            }
        });
    }


}
