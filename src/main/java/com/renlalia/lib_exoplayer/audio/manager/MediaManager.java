package com.renlalia.lib_exoplayer.audio.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.renlalia.lib_exoplayer.audio.MediaPlayStateListaner;
import com.renlalia.lib_exoplayer.audio.MediaProgressListener;
import com.renlalia.lib_exoplayer.audio.MediaSwitchTrackChange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one audio player of the app and its playlist. MediaPlayerService.init creates the player,
 * MediaPlayerService.stop releases it. Everything here runs on the main thread, which is the
 * player's thread.
 */
public final class MediaManager {

    public static final MediaManager INSTANCE = new MediaManager();

    /** Reported instead of Player.STATE_READY while a ready player is not playing. */
    private static final int STATE_PAUSED = 0;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MediaProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private final List<MediaPlayStateListaner> stateListeners = new CopyOnWriteArrayList<>();
    private final List<MediaSwitchTrackChange> switchListeners = new CopyOnWriteArrayList<>();
    private final List<MediaSource> mediaSources = new ArrayList<>();

    private SimpleExoPlayer simpleExoPlayer;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            notifyState();
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            notifyState();
            if (isPlaying) {
                scheduleProgress();
            }
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            MediaSource current = findSource(mediaItem);
            for (MediaSwitchTrackChange listener : switchListeners) {
                listener.onTracksChange(current);
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (simpleExoPlayer == null) {
                return;
            }
            long duration = simpleExoPlayer.getDuration();
            if (duration != C.TIME_UNSET && duration > 0) {
                long position = simpleExoPlayer.getCurrentPosition();
                for (MediaProgressListener listener : progressListeners) {
                    listener.onProgressChange(position, duration);
                }
            }
            if (simpleExoPlayer.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private MediaManager() {
    }

    /**
     * Creates the player on first use or after a release. Called by MediaPlayerService.init.
     */
    public void init(Context context) {
        if (simpleExoPlayer == null) {
            simpleExoPlayer = new SimpleExoPlayer.Builder(context.getApplicationContext()).build();
            simpleExoPlayer.addListener(playerListener);
        }
    }

    /**
     * Stops and releases the player. init must be called before it is used again.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        if (simpleExoPlayer != null) {
            simpleExoPlayer.removeListener(playerListener);
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
        mediaSources.clear();
    }

    public SimpleExoPlayer getSimpleExoPlayer() {
        return simpleExoPlayer;
    }

    /**
     * Replaces the playlist and starts playing the item at startIndex from startPosition (ms).
     */
    public void playlist(List<MediaSource> sources, int startIndex, long startPosition) {
        mediaSources.clear();
        mediaSources.addAll(sources);
        simpleExoPlayer.setMediaSources(sources, startIndex, startPosition);
        simpleExoPlayer.prepare();
        simpleExoPlayer.play();
    }

    /**
     * Pauses while playing; otherwise plays, from the start of the playlist when it had ended.
     */
    public void playOrPause() {
        if (simpleExoPlayer == null) {
            return;
        }
        if (simpleExoPlayer.isPlaying()) {
            simpleExoPlayer.pause();
            return;
        }
        if (simpleExoPlayer.getPlaybackState() == Player.STATE_ENDED) {
            simpleExoPlayer.seekToDefaultPosition(0);
        } else if (simpleExoPlayer.getPlaybackState() == Player.STATE_IDLE) {
            simpleExoPlayer.prepare();
        }
        simpleExoPlayer.play();
    }

    /** Previous item; with REPEAT_MODE_ALL the first item goes to the last one. */
    public void playLast() {
        if (simpleExoPlayer != null && simpleExoPlayer.hasPreviousMediaItem()) {
            simpleExoPlayer.seekToPreviousMediaItem();
        }
    }

    /** Next item; with REPEAT_MODE_ALL the last item goes to the first one. */
    public void playNext() {
        if (simpleExoPlayer != null && simpleExoPlayer.hasNextMediaItem()) {
            simpleExoPlayer.seekToNextMediaItem();
        }
    }

    /** Plays the item at index from position (ms). */
    public void seekToPositionIndex(int index, long position) {
        if (simpleExoPlayer == null) {
            return;
        }
        simpleExoPlayer.seekTo(index, position);
        simpleExoPlayer.play();
    }

    /** Duration of the current item in ms, 0 while it is unknown. */
    public float getCurrentDuration() {
        if (simpleExoPlayer == null) {
            return 0;
        }
        long duration = simpleExoPlayer.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public boolean isPlaying() {
        return simpleExoPlayer != null && simpleExoPlayer.isPlaying();
    }

    public void addProgressListener(MediaProgressListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
        scheduleProgress();
    }

    public void removeProgressListener(MediaProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void addMediaPlayerStateListener(MediaPlayStateListaner listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeMediaPlayerStateListener(MediaPlayStateListaner listener) {
        stateListeners.remove(listener);
    }

    public void addMediaSwitchChange(MediaSwitchTrackChange listener) {
        if (!switchListeners.contains(listener)) {
            switchListeners.add(listener);
        }
    }

    public void removeMediaSwitchChange(MediaSwitchTrackChange listener) {
        switchListeners.remove(listener);
    }

    private void scheduleProgress() {
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void notifyState() {
        if (simpleExoPlayer == null) {
            return;
        }
        int state = simpleExoPlayer.getPlaybackState();
        if (state == Player.STATE_READY && !simpleExoPlayer.isPlaying()) {
            state = STATE_PAUSED;
        }
        for (MediaPlayStateListaner listener : stateListeners) {
            listener.onMediaPlayState(state);
        }
    }

    /**
     * Items removed from the player directly (removeMediaItem) leave this list longer than the
     * player's, so the source is found by its media item rather than by index.
     */
    private MediaSource findSource(MediaItem mediaItem) {
        if (mediaItem == null) {
            return null;
        }
        for (MediaSource source : mediaSources) {
            if (mediaItem.equals(source.getMediaItem())) {
                return source;
            }
        }
        return null;
    }
}
