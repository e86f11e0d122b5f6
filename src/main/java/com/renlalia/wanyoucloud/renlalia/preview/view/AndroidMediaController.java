/*
 * Inflates the player controls, wires every button to one click handler, and turns seek-bar drags
 * into seeks. CustomVideoController drives it: show and hide call setControlsVisible, and while
 * the controls are shown updateProgress refreshes the seek bar, the times and the play icon.
 * Play/pause, the 15 s jumps, lock, back and the remote-control button are handled here. The other
 * buttons go to the MediaPlayerControl and do nothing without one. Three flags are shared: locked
 * hides the bars and stops touch forwarding, dragging freezes progress updates, and casting keeps
 * the cast panel up until play is pressed.
 */
package com.renlalia.wanyoucloud.renlalia.preview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.avutil.upnp.util.Utils;
import com.renlalia.wanyoucloud.renlalia.view.IjkVideoViewTexture;

import org.fourthline.cling.model.meta.Device;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The controls of VideoPreview's player: a title bar (back, title, cast, more), a bottom bar
 * (position, previous / play-pause / next, speed, subtitles, audio track, playlist), a lock
 * button, a replay button after the end, and a panel shown while the video is cast to a renderer.
 * Buttons that need the screen go to its {@link CustomVideoController.MediaPlayerControl}.
 */
public class AndroidMediaController extends CustomVideoController implements View.OnClickListener {

    private static final int SEEK_STEP_MS = 15000;
    /**
     * The seek bar works in thousandths of the duration whatever the video length; positionOf and
     * updateProgress convert between that scale and milliseconds.
     */
    private static final int SEEK_BAR_MAX = 1000;

    private final View topBar;
    private final View bottomBar;
    private final View castPanel;
    private final ImageView lockView;
    private final ImageView playView;
    private final TextView titleView;
    private final TextView pushView;
    private final TextView againView;
    private final TextView currentTimeView;
    private final TextView totalTimeView;
    private final TextView speedView;
    private final TextView channelView;
    private final TextView castTextView;
    private final SeekBar seekBar;

    private View.OnClickListener backClickListener;
    private View.OnClickListener desktopListener;
    private ClingUpnpService.LocalBinder localBinder;
    private boolean locked;
    private boolean dragging;
    private boolean casting;

    /**
     * @param useFastForward also show buttons that jump 15 s back and forward
     */
    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_video_controller, this, true);
        topBar = findViewById(R.id.vc_top_bar);
        bottomBar = findViewById(R.id.vc_bottom_bar);
        castPanel = findViewById(R.id.vc_cast_panel);
        lockView = findViewById(R.id.vc_lock);
        playView = findViewById(R.id.vc_play);
        titleView = findViewById(R.id.vc_title);
        pushView = findViewById(R.id.vc_push);
        againView = findViewById(R.id.vc_again);
        currentTimeView = findViewById(R.id.vc_current_time);
        totalTimeView = findViewById(R.id.vc_total_time);
        speedView = findViewById(R.id.vc_speed);
        channelView = findViewById(R.id.vc_channel);
        castTextView = findViewById(R.id.vc_cast_text);
        seekBar = findViewById(R.id.vc_seek_bar);

        // Each id here is looked up and used without a null check, so the layout must contain all
        // of them.
        int[] buttons = {R.id.vc_back, R.id.vc_push, R.id.vc_more, R.id.vc_lock, R.id.vc_again, R.id.vc_desktop,
                R.id.vc_previous, R.id.vc_play, R.id.vc_next, R.id.vc_rewind, R.id.vc_forward, R.id.vc_speed,
                R.id.vc_subtitle, R.id.vc_channel, R.id.vc_list};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Rewind and forward are only ever made visible here; otherwise they keep whatever
        // visibility the layout gives them.
        if (useFastForward) {
            findViewById(R.id.vc_rewind).setVisibility(View.VISIBLE);
            findViewById(R.id.vc_forward).setVisibility(View.VISIBLE);
        }
        seekBar.setMax(SEEK_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // During a drag only the time label follows the thumb; the actual seek happens
                // once, on release.
                if (fromUser && player != null) {
                    currentTimeView.setText(Utils.getStringTime(positionOf(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // A timeout of 0 keeps the controls up with no hide timer for as long as the
                // finger is down.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // dragging is cleared first so updateProgress moves the thumb again, and show()
                // restarts the normal hide delay.
                dragging = false;
                if (player != null) {
                    player.seekTo(positionOf(bar.getProgress()));
                }
                show();
            }
        });
        // The controls start hidden.
        setControlsVisible(false);
    }

    private int positionOf(int progress) {
        // The product is taken in long so a long duration times progress cannot overflow int. For
        // example, 3,600,000 ms at progress 500 gives 1,800,000 ms. player must be non-null; the
        // callers check it.
        return (int) ((long) player.getDuration() * progress / SEEK_BAR_MAX);
    }

    /** The cast service's binder, whose renderer the cast panel names. */
    public void setLocalBinder(ClingUpnpService.LocalBinder localBinder) {
        this.localBinder = localBinder;
    }

    /** For local files, which cannot be cast. */
    public void hidePushView() {
        pushView.setVisibility(View.GONE);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
    }

    /** Clicks on the cast panel's remote control button. */
    public void setGetDesktopListener(View.OnClickListener listener) {
        this.desktopListener = listener;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /** Shows the speed chosen, e.g. "1.5" as "1.5X". */
    public void setSpeed(String speed) {
        speedView.setText(speed + "X");
    }

    /** Shows the language of the audio track the view plays now. */
    public void setChannel(IjkVideoViewTexture videoView) {
        int selected = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        ITrackInfo[] tracks = videoView.getTrackInfo();
        // Both the index range and the language are checked; a missing track or language falls
        // back to the generic channel label.
        if (selected >= 0 && selected < tracks.length && tracks[selected].getLanguage() != null) {
            channelView.setText(tracks[selected].getLanguage());
        } else {
            channelView.setText(R.string.video_controller_channel);
        }
    }

    /** Pauses the video and keeps the controls up. */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        updatePlayButton();
        show();
    }

    /** Plays the video again from the start, after it ended. */
    public void againPlay() {
        againView.setVisibility(View.GONE);
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
        updatePlayButton();
        show();
    }

    public void setAgainBtnShow(boolean show) {
        againView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The video has ended: the controls stay up with the play button. */
    public void setComplete() {
        // The thumb is pinned to the end, since the last periodic update may have stopped short of
        // it.
        seekBar.setProgress(SEEK_BAR_MAX);
        updatePlayButton();
        show(0);
    }

    /** Playback failed: only the title bar with the back button stays up. */
    public void showBackView() {
        // Unlocking comes first so show can make the bars visible. The bottom bar is hidden after
        // show, because hiding it earlier would be undone there.
        locked = false;
        show(0);
        bottomBar.setVisibility(View.GONE);
    }

    /** The video is being cast: the cast panel names the renderer and offers the remote control. */
    public void showControl(ClingUpnpService.LocalBinder localBinder) {
        this.localBinder = localBinder;
        casting = true;
        String name = null;
        Device device = this.localBinder.getSelectedDevice();
        if (device != null) {
            // The renderer's friendly name is preferred, then its display string; with no selected
            // device the text gets an empty name.
            name = device.getDetails() != null ? device.getDetails().getFriendlyName() : null;
            if (name == null) {
                name = device.getDisplayString();
            }
        }
        castTextView.setText(getContext().getString(R.string.video_controller_casting, name == null ? "" : name));
        show(0);
    }

    @Override
    protected void setControlsVisible(boolean visible) {
        // While locked the bars stay hidden but the lock button still shows, so the user can
        // unlock.
        int bars = visible && !locked ? View.VISIBLE : View.GONE;
        topBar.setVisibility(bars);
        bottomBar.setVisibility(bars);
        lockView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The cast panel follows casting, not visible, so it stays up even when the rest of the
        // controls hide.
        castPanel.setVisibility(casting ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updateProgress() {
        // Updates are skipped during a drag so the thumb does not jump under the finger.
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // With an unknown or zero duration the thumb and total time keep their last values.
        if (duration > 0) {
            // For example, 90,000 ms into a 360,000 ms video gives progress 250.
            seekBar.setProgress((int) ((long) position * SEEK_BAR_MAX / duration));
            totalTimeView.setText(Utils.getStringTime(duration));
        }
        // Buffer percentage 0–100 is scaled to the 0–1000 bar, so 40 becomes 400.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_BAR_MAX / 100);
        currentTimeView.setText(Utils.getStringTime(position));
        updatePlayButton();
    }

    private void updatePlayButton() {
        boolean playing = player != null && player.isPlaying();
        playView.setImageResource(playing ? R.drawable.icon_suspend_1 : R.drawable.icon_play);
    }

    @Override
    protected boolean forwardsTouches() {
        // While locked, touches are not passed on, so the screen's touch gestures stop working.
        return !locked;
    }

    @Override
    protected void onTap() {
        // A tap while locked is reported to the screen, and the controls still toggle afterwards.
        if (locked && mediaPlayerControl != null) {
            mediaPlayerControl.onLock();
        }
        super.onTap();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vc_lock) {
            locked = !locked;
            // The lock button is dimmed while unlocked and fully opaque while locked.
            lockView.setAlpha(locked ? 1f : 0.6f);
            show();
            return;
        }
        if (id == R.id.vc_back) {
            if (backClickListener != null) {
                backClickListener.onClick(v);
            }
            return;
        }
        if (id == R.id.vc_desktop) {
            if (desktopListener != null) {
                desktopListener.onClick(v);
            }
            return;
        }
        // Every other button keeps the controls up and restarts the hide delay.
        show();
        if (id == R.id.vc_play) {
            if (player != null && player.isPlaying()) {
                // Pausing goes through the screen when one is set, so it can react; otherwise the
                // controller pauses directly.
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.pause();
                } else {
                    pause();
                }
            } else if (player != null) {
                // Pressing play ends the cast display and resumes local playback, then tells the
                // screen.
                casting = false;
                castPanel.setVisibility(View.GONE);
                player.start();
                updatePlayButton();
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.start();
                }
            }
        } else if (id == R.id.vc_rewind || id == R.id.vc_forward) {
            if (player != null) {
                int step = id == R.id.vc_rewind ? -SEEK_STEP_MS : SEEK_STEP_MS;
                // Rewinding is clamped at 0, so at 10 s a rewind goes to 0 rather than -5 s.
                // Forward is not limited here.
                player.seekTo(Math.max(0, player.getCurrentPosition() + step));
                // The bar and times are refreshed at once instead of waiting for the next periodic
                // update.
                updateProgress();
            }
        } else if (mediaPlayerControl != null) {
            if (id == R.id.vc_push) {
                mediaPlayerControl.pushClick();
            } else if (id == R.id.vc_more) {
                mediaPlayerControl.showMore();
            } else if (id == R.id.vc_again) {
                mediaPlayerControl.againPlay();
            } else if (id == R.id.vc_previous) {
                mediaPlayerControl.previousVideo();
            } else if (id == R.id.vc_next) {
                mediaPlayerControl.nextVideo();
            } else if (id == R.id.vc_speed) {
                mediaPlayerControl.doubleSpeed();
            } else if (id == R.id.vc_subtitle) {
                mediaPlayerControl.setSubtitle();
            } else if (id == R.id.vc_channel) {
                mediaPlayerControl.setChannel();
            } else if (id == R.id.vc_list) {
                mediaPlayerControl.VideoList();
            }
        }
    }
}
