package com.renlalia.lib_exoplayer.audio;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Told when the player moves to another item of the playlist, including the first item when a
 * playlist is set. The source is the one that was queued for that item, or null when it cannot be
 * found any more.
 */
public interface MediaSwitchTrackChange {
    void onTracksChange(MediaSource currentTrack);
}
