/*
 * Wraps an IjkMediaPlayer in a FrameLayout that implements MediaPlayerControl, so a media
 * controller can drive it. setVideoPath stores the URI and headers, and openVideo builds a fresh
 * player wired to private listeners. Those listeners update currentState and forward events to the
 * caller's listeners. The surface from RenderView's listener is attached as soon as both player
 * and surface exist, whichever comes first. targetState records what the caller last asked for,
 * and the prepared listener replays a pending seek and start. RenderView takes size reports from
 * the player and measures itself to the video's aspect ratio within the frame.
 */
package com.renlalia.wanyoucloud.renlalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.renlalia.wanyoucloud.renlalia.preview.view.AndroidMediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Video view playing through ijkplayer onto a TextureView, kept at the video's aspect ratio. Like
 * android.widget.VideoView, calls made before the player is ready (start, seekTo) are remembered
 * and applied once it is prepared. The controller set with setMediaController lies over the
 * video.
 */
public class IjkVideoViewTexture extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * currentState holds one of these for the player. PREPARED through PLAYBACK_COMPLETED count as
     * playback states, in which control calls reach the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private final RenderView renderView;
    /**
     * Built from the TextureView's texture; null while there is no texture. Player and surface may
     * each appear first.
     */
    private Surface surface;
    private IjkMediaPlayer mediaPlayer;
    private Uri uri;
    private Map<String, String> headers;
    /**
     * currentState is where the player is; targetState is what the caller last asked for (playing,
     * paused), applied once the player is ready.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Pending seek in milliseconds, applied in onPrepared; 0 means nothing pending.
     */
    private int seekWhenPrepared;
    private int bufferPercentage;
    /**
     * Kept outside the player so it survives openVideo creating a new one.
     */
    private float speed = 1.0f;
    private AndroidMediaController mediaController;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoViewTexture(Context context) {
        this(context, null);
    }

    public IjkVideoViewTexture(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoViewTexture(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Black fills the margins left where the aspect-fitted RenderView does not cover the
        // frame.
        setBackgroundColor(Color.BLACK);
        renderView = new RenderView(context);
        renderView.setSurfaceTextureListener(surfaceTextureListener);
        // WRAP_CONTENT lets RenderView choose its own aspect-fitted size, and CENTER splits the
        // leftover space evenly.
        addView(renderView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Covers a player created before the texture existed; otherwise openVideo attaches the
            // surface.
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The player is detached before the surface is released so it does not draw into a
            // released surface. Returning true lets the TextureView release its SurfaceTexture.
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    public void setVideoPath(String path) {
        setVideoPath(path, null);
    }

    /** headers are sent with every request of an http(s) path. */
    public void setVideoPath(String path, Map<String, String> headers) {
        this.uri = Uri.parse(path);
        this.headers = headers;
        // Clears a seek left over from the previous video; a seekTo made after this call, while
        // loading, is still kept.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /** Creates the player for the path; the picture goes to the surface once there is one. */
    private void openVideo() {
        if (uri == null) {
            return;
        }
        // release(false) drops the old player but keeps targetState, so a start() made before or
        // during loading still takes effect after preparing.
        release(false);
        IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        bufferPercentage = 0;
        try {
            player.setDataSource(getContext(), uri, headers);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setScreenOnWhilePlaying(true);
            player.setSpeed(speed);
            player.prepareAsync();
            // PREPARING is set only after prepareAsync returns; preparedListener moves it on.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            // IOException, IllegalArgumentException, IllegalStateException, SecurityException
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // A setup failure goes through the same path as player errors, so the caller's
            // onErrorListener hears it and both states become ERROR.
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state is set first so isInPlaybackState is true for the seekTo and start below,
            // which would otherwise just be stored again. If the caller's listener seeks on its
            // own, seekTo applies at once and clears seekWhenPrepared, so the stored seek is
            // skipped.
            currentState = STATE_PREPARED;
            renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
            if (mediaController != null) {
                mediaController.show();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            renderView.setVideoSize(width, height);
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            // Returning true marks the error as handled for the player.
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Reports false, meaning unhandled, when no caller listener is set.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Lays the controller over the video; it drives this view. */
    public void setMediaController(AndroidMediaController controller) {
        // The old controller leaves the layout. The new one is added last, so it draws above the
        // RenderView and fills the frame.
        if (mediaController != null) {
            removeView(mediaController);
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a player present; in
     * other states the controls below only update targetState or seekWhenPrepared.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even when the player is not ready, so preparedListener starts playback later.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pausing when not playing leaves currentState as it is, for example PLAYBACK_COMPLETED.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Before preparing, duration reads -1 and position 0.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // For example, seekTo(30000) while preparing is stored and then applied by
            // preparedListener.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The last percentage from bufferingListener; openVideo resets it to 0 for each new
        // player.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /** Playback speed, 1.0 being normal; kept for the next video too. */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public float getSpeed() {
        return mediaPlayer != null ? mediaPlayer.getSpeed(speed) : speed;
    }

    /** The tracks of the video (IjkTrackInfo objects); none before it is prepared. */
    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer != null ? mediaPlayer.getTrackInfo() : new IjkTrackInfo[0];
    }

    /** Index in getTrackInfo() of the selected track of that type (ITrackInfo.MEDIA_TRACK_TYPE_*), -1 for none. */
    public int getSelectedTrack(int trackType) {
        return mediaPlayer != null ? mediaPlayer.getSelectedTrack(trackType) : -1;
    }

    public void selectTrack(int track) {
        // Negative indices, such as -1 from getSelectedTrack, are ignored.
        if (mediaPlayer != null && track >= 0) {
            mediaPlayer.selectTrack(track);
        }
    }

    public void deselectTrack(int track) {
        if (mediaPlayer != null && track >= 0) {
            mediaPlayer.deselectTrack(track);
        }
    }

    /** The picture shown now, or null when there is none. */
    public Bitmap getCurrentFrame() {
        // isAvailable is false until the texture exists; getBitmap copies the frame at the view's
        // size.
        return renderView.isAvailable() ? renderView.getBitmap() : null;
    }

    /** Stops and releases the player; a later setVideoPath starts over. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Unlike release, the player is stopped rather than reset first; both clear
            // targetState.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /** Releases the player; clearTargetState also forgets a pending start. */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // Reset before release. targetState is kept unless clearTargetState is set, which is
            // what lets openVideo carry a pending start over.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /** Returns the player to idle, before another video is set. */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            // The player object stays but is idle, so controls are ignored until openVideo builds
            // a new one; targetState is untouched.
            currentState = STATE_IDLE;
        }
    }

    /**
     * Nothing may go on playing once the screen is gone: releases a player that is still there.
     * This view never hands its player to a background service, so this is all there is to stop.
     */
    public void stopBackgroundPlay() {
        release(true);
    }

    /** TextureView measured to the largest size that keeps the video's aspect ratio. */
    private static class RenderView extends TextureView {
        private int videoWidth;
        private int videoHeight;

        RenderView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            // Zero sizes and repeats of the current size are ignored, so layout is requested only
            // on a real change.
            if (width > 0 && height > 0 && (width != videoWidth || height != videoHeight)) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                // The products are compared in long to avoid int overflow. For example, a
                // 1920x1080 video in 1000x1000 gives 1920000 > 1080000, so the height becomes
                // 1000*1080/1920 = 562 and the size is 1000x562.
                if ((long) videoWidth * height > (long) width * videoHeight) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
