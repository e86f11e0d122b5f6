/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player that is not served here.
 * A plain stand-in: it keeps the player's state and reports its events, but decodes nothing.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * The player. It takes a data source and, after prepareAsync, reports prepared on the looper of
 * the thread that made it (else the main one); it keeps started/paused, the position (moved by
 * seekTo) and the speed. Having no decoder, it knows no duration (0), no video size (0 x 0), no
 * tracks, and never reaches the end of the media.
 */
public final class IjkMediaPlayer implements IMediaPlayer {

    private final Handler eventHandler;
    private OnPreparedListener onPreparedListener;
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private long positionMs;
    private float speed = 1.0f;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Nothing native to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** Nothing native to profile. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /** The listener is never told anything: a player that decodes nothing learns no video size. */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    /** The listener is never told anything: a player that decodes nothing never reaches the end. */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    /** The listener is never told anything: this player reports no errors. */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    /** The listener is never told anything: this player reports no info. */
    public void setOnInfoListener(OnInfoListener listener) {
    }

    /** The listener is never told anything: this player buffers nothing. */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    /** headers would go with each request of an http(s) source; this player makes none. */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        if (dataSource != null) {
            throw new IllegalStateException("data source already set");
        }
        dataSource = uri.toString();
    }

    public void setSurface(Surface surface) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void prepareAsync() {
        if (dataSource == null || released) {
            throw new IllegalStateException("no data source");
        }
        eventHandler.post(() -> {
            if (released || dataSource == null) return;
            prepared = true;
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
    }

    public void start() {
        if (prepared) playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        prepared = false;
        positionMs = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        positionMs = Math.max(0, msec);
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The playback speed, 1.0 until setSpeed; the argument is not used. */
    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    /** No tracks are known without a decoder. */
    public IjkTrackInfo[] getTrackInfo() {
        return new IjkTrackInfo[0];
    }

    /** Index of the selected track of that type, -1 for none. */
    public int getSelectedTrack(int trackType) {
        return -1;
    }

    public void selectTrack(int track) {
    }

    public void deselectTrack(int track) {
    }

    public void reset() {
        dataSource = null;
        playing = false;
        prepared = false;
        positionMs = 0;
        eventHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        released = true;
        playing = false;
        prepared = false;
        onPreparedListener = null;
        eventHandler.removeCallbacksAndMessages(null);
    }
}
