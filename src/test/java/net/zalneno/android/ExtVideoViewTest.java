/*
 * Checks ExtVideoView under Robolectric: start, pause and completion each reach the StateListener
 * once, in call order. Measuring gives a size of 0 until setDimensions is called, and afterwards
 * exactly the dimensions it set, even under a 500 px EXACTLY spec.
 */
package net.zalneno.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtVideoViewTest {

    @Test
    public void reportsItsStatesAndMeasuresToTheGivenSize() {
        final List<String> states = new ArrayList<String>();
        ExtVideoView video = new ExtVideoView(RuntimeEnvironment.getApplication());
        video.setStateListener(new ExtVideoView.StateListener() {
            public void onPause() { states.add("pause"); }
            public void onPlay() { states.add("play"); }
            public void onFinish() { states.add("finish"); }
        });
        video.start();
        video.pause();
        // Completion comes through the listener the view installed on itself, fired by hand with a
        // null player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("[play, pause, finish]", states.toString());

        int spec = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        video.measure(spec, spec);
        assertEquals(0, video.getMeasuredWidth());
        video.setDimensions(320, 180);
        video.measure(spec, spec);
        assertEquals(320, video.getMeasuredWidth());
        assertEquals(180, video.getMeasuredHeight());
    }
}
