package com.renlalia.wanyoucloud.media;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output playing at real speed: Robolectric's takes a track's sound as fast as
 * it is written, so a player would run through its playlist in a moment. Here the playback head
 * moves only while the track plays, by the time that passed, and never past what was written.
 */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private long played, last = System.nanoTime();

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = System.nanoTime();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) played += (now - last) * track.getSampleRate();
        last = now;
        return (int) Math.min(super.getPlaybackHeadPosition(), played / 1_000_000_000L);
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        played = 0;
    }
}
