package com.renlalia.lib_exoplayer.audio;

/**
 * Told when the audio player's state changes. The state is Player.STATE_READY (3) while the
 * player is actually playing and Player.STATE_ENDED (4) when the playlist has ended; any other
 * value means it is not playing (idle, buffering or paused).
 */
public interface MediaPlayStateListaner {
    void onMediaPlayState(int state);
}
