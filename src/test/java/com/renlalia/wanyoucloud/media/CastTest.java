package com.renlalia.wanyoucloud.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.DesktopContorl;
import com.renlalia.wanyoucloud.renlalia.activity.ExoPlayerActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.fourthline.cling.standin.StandInNetwork;
import org.fourthline.cling.standin.StandInRenderer;
import org.fourthline.cling.support.model.TransportState;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Cast a video from the player to the DLNA renderer and drive it from DesktopContorl, Next included. */
@Config(shadows = Speaker.class)
public class CastTest extends AppTest {

    private static void renderer(String what, BooleanSupplier done) {
        // The condition is read only once StandInNetwork.awaitIdle(1000) returns true, so both
        // must hold before the wait ends.
        idleUntil(what, () -> StandInNetwork.awaitIdle(1000) && done.getAsBoolean());
    }

    /** Opens the clip from the main list and waits for it to play. */
    private ExoPlayerActivity play(String name) {
        Media.tap(signIn(), name);
        ExoPlayerActivity video = next(ExoPlayerActivity.class);
        Player player = ((StyledPlayerView) video.findViewById(R.id.player_view)).getPlayer();
        // Waits until the clip plays, so the cast starts from a playing video.
        idleUntil("the clip playing", player::isPlaying);
        return video;
    }

    /** Taps the player's cast button and the renderer in the list it shows. */
    private static void cast(ExoPlayerActivity video) {
        video.findViewById(R.id.player_push).performClick();
        ListView devices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_device);
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Stand-in renderer", ((TextView) row.findViewById(R.id.tv_dmr)).getText().toString());
        devices.performItemClick(row, 0, 0);
    }

    @Test public void castsAndControlsTheRenderer() throws Exception {
        StandInRenderer tv = StandInNetwork.getRenderer();
        tv.reset();
        // The 30-second default duration is why the control's seek bar should end at 30. more.mp4
        // is the video that Next should then move to.
        tv.setDefaultDurationSeconds(30);
        Media.put(new File(disk, "home/" + USER), "clip.mp4", Media.wav(30));
        Media.put(new File(disk, "home/" + USER), "more.mp4", Media.wav(30));
        ExoPlayerActivity video = play("clip.mp4");
        Player player = ((StyledPlayerView) video.findViewById(R.id.player_view)).getPlayer();
        // Casting needs the overlay permission, and the second test shows the refusal when it is
        // off.
        ShadowSettings.setCanDrawOverlays(true);
        cast(video);

        // the renderer gets the server's stream URL and reads it, with no credentials
        DesktopContorl control = next(DesktopContorl.class);
        // The URI points at the test server's /stream/ path rather than at a local file.
        assertTrue(tv.getUri(), tv.getUri().startsWith("http://127.0.0.1:" + server.getPort() + "/stream/"));
        assertEquals(TransportState.PLAYING, tv.getTransportState());
        // A 2xx status with bytes read shows that the renderer fetched the stream itself, and the
        // local player is then no longer playing.
        renderer("the renderer's read", () -> tv.getFetchStatus() / 100 == 2 && tv.getFetchedBytes() > 0);
        assertTrue(!player.isPlaying());

        SeekBar seek = control.findViewById(R.id.seekBarAndText);
        idleUntil("the track's length", () -> seek.getMax() == 30);
        // control_play toggles: this tap pauses, and the later tap plays again.
        control.findViewById(R.id.control_play).performClick();
        renderer("pause", () -> tv.getTransportState() == TransportState.PAUSED_PLAYBACK);
        // A drag is imitated through the seek bar's listener (start tracking, set progress 3, stop
        // tracking), after which the renderer is expected at 3 seconds.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(3);
        drag.onStopTrackingTouch(seek);
        renderer("seek", () -> tv.getPositionSeconds() == 3);
        control.findViewById(R.id.control_play).performClick();
        renderer("play", () -> tv.getTransportState() == TransportState.PLAYING);

        // One tap of volume up from the reset renderer is expected to leave it at 55.
        control.findViewById(R.id.control_volumup).performClick();
        renderer("volume", () -> tv.getVolume() == 55);

        // Next plays the player's next video on the renderer
        String first = tv.getUri();
        control.findViewById(R.id.control_next).performClick();
        // Next sends a new URI and plays it, and the control then shows the next video's name.
        renderer("the next video", () -> !first.equals(tv.getUri()) && tv.getTransportState() == TransportState.PLAYING);
        assertEquals("more.mp4", ((TextView) control.findViewById(R.id.control_name)).getText().toString());

        // Closing stops the renderer and finishes the control activity.
        control.findViewById(R.id.iv_close).performClick();
        renderer("stop", () -> tv.getTransportState() == TransportState.STOPPED);
        assertTrue(control.isFinishing());
    }

    @Test public void castNeedsTheOverlayAndAFileTheServerStillHas() throws Exception {
        StandInRenderer tv = StandInNetwork.getRenderer();
        tv.reset();
        File clip = Media.put(new File(disk, "home/" + USER), "clip.mp4", Media.wav(2));
        ExoPlayerActivity video = play("clip.mp4");
        // Without the overlay permission, the push button only shows a toast and opens the overlay
        // settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        video.findViewById(R.id.player_push).performClick();
        assertEquals(video.getString(R.string.request_permission_window), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The clip is deleted on disk after it started playing, so the cast asks for a file the
        // server no longer has.
        assertTrue(clip.delete());
        cast(video);
        idleUntil("the refusal", () -> video.getString(R.string.unsupported_video_preview).equals(ShadowToast.getTextOfLatestToast()));
        renderer("the renderer", () -> true);
        assertNull(tv.getUri());
    }
}
