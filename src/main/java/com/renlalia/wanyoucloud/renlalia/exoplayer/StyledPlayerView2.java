/*
 * Adds a top bar to the player view: it is inflated into the view at construction, and the
 * controller visibility listener keeps its visibility in step with the controls. Callers attach
 * their own actions to the close and cast views from the getters and set the title text.
 */
package com.renlalia.wanyoucloud.renlalia.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.renlalia.wanyoucloud.R;

/**
 * ExoPlayer's styled player view with a title bar on top (close button, title, cast button) that
 * is shown and hidden together with the playback controls.
 */
public class StyledPlayerView2 extends StyledPlayerView {

    private View topBar;
    private View closeView;
    private TextView titleView;
    private TextView tvPush;

    public StyledPlayerView2(Context context) {
        this(context, null);
    }

    public StyledPlayerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyledPlayerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_player_top_bar, this, true);
        topBar = findViewById(R.id.player_top_bar);
        closeView = findViewById(R.id.player_close);
        titleView = findViewById(R.id.player_title);
        tvPush = findViewById(R.id.player_push);
        // Starts in the controller's current state so the two agree before the first visibility
        // change.
        topBar.setVisibility(isControllerFullyVisible() ? View.VISIBLE : View.GONE);
        // The view holds a single controller visibility listener, so setting another one from
        // outside would replace this one and the bar would stop following.
        setControllerVisibilityListener(new ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                topBar.setVisibility(visibility);
            }
        });
    }

    public View getCloseView() {
        return closeView;
    }

    public TextView getTvPush() {
        return tvPush;
    }

    public void setPlayerTitle(String title) {
        titleView.setText(title);
    }
}
