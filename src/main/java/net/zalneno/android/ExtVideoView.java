/*
 * Extends VideoView to report pause, play and playback completion to a single StateListener. Its
 * measured size is always the pair given to setDimensions, whatever the parent's measure specs,
 * and stays zero by zero until that method is called.
 */
package net.zalneno.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ExtVideoView extends VideoView {
    private StateListener sListener;
    private int mForceHeight = 0;
    private int mForceWidth = 0;

    public ExtVideoView(Context context) {
        super(context);
    }

    public ExtVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Also installs the completion listener that forwards to onFinish, so a later
     * setOnCompletionListener call replaces it. With a null listener, completion does nothing.
     */
    public void setStateListener(StateListener sListener) {
        this.sListener = sListener;
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (ExtVideoView.this.sListener != null) {
                    ExtVideoView.this.sListener.onFinish();
                }
            }
        });
    }

    public void setDimensions(int w, int h) {
        this.mForceHeight = h;
        this.mForceWidth = w;
    }

    /**
     * Ignores both measure specs; the view's size is set only through setDimensions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(mForceWidth, mForceHeight);
    }

    @Override
    public void pause() {
        // Listeners hear of pause and play only through these overrides, after the parent has
        // already acted.
        super.pause();
        if (sListener != null) sListener.onPause();
    }

    @Override
    public void start() {
        super.start();
        if (sListener != null) sListener.onPlay();
    }

    public interface StateListener {
        public void onPause();

        public void onPlay();

        public void onFinish();
    }
}
