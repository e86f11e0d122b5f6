package com.renlalia.lib_exoplayer.audio;

/**
 * Told about once a second while a track with a known duration is loaded. Both values are in
 * milliseconds.
 */
public interface MediaProgressListener {
    void onProgressChange(long position, long duration);
}
