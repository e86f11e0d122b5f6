package com.renlalia.wanyoucloud.renlalia.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;

/**
 * ExoPlayer's styled control view, usable from layouts under this name. A
 * {@link VisibilityListener} is registered with addVisibilityListener.
 */
public class StyledPlayerControlView2 extends StyledPlayerControlView {

    public StyledPlayerControlView2(Context context) {
        super(context);
    }

    public StyledPlayerControlView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledPlayerControlView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Told the controller's new visibility (View.VISIBLE or View.GONE). */
    public interface VisibilityListener extends StyledPlayerControlView.VisibilityListener {
    }
}
