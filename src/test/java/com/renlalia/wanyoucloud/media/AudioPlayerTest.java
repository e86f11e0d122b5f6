/*
 * Puts WAV files in the user's space, opens one from the main list in AudioPlayActivity and checks
 * the player: track count, the foreground playback notification, duration and running time, next
 * and previous, and the playlist panel's play and remove. The screen controller is kept in a field
 * so that close() can end the activity after each test.
 */
package com.renlalia.wanyoucloud.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlalia.lib_exoplayer.audio.MediaPlayerService;
import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.preview.AudioPlayActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A song of the main list plays in AudioPlayActivity through the audio module, with its notification. */
@Config(shadows = Speaker.class)
public class AudioPlayerTest extends AppTest {

    /**
     * Stays null until a test opens the player, so close() skips tests that failed before that
     * point.
     */
    private ActivityController<AudioPlayActivity> screen;

    /** Opens the song from the main list in the player. */
    private AudioPlayActivity open(String name) {
        Media.tap(signIn(), name);
        screen = Media.started(AudioPlayActivity.class);
        return screen.get();
    }

    /** Closes the player, which releases the audio module's one player for the next test. */
    @After public void close() {
        if (screen != null) screen.pause().stop().destroy();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void playsWithNotificationAndSwitchesTracks() throws Exception {
        File home = new File(disk, "home/" + USER);
        Media.put(home, "a.wav", Media.wav(10));
        Media.put(home, "b.wav", Media.wav(12));
        Media.put(home, "c.wav", Media.wav(10));
        Media.put(home, "film.mp4", Media.wav(1));
        AudioPlayActivity player = open("b.wav");
        // film.mp4 holds WAV bytes too, yet the count reads 3, so only the three .wav files join
        // the playlist.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.currently_playing, "3"), text(player, R.id.tv_audio_num));

        // the host starts the module's foreground service, which shows the playback notification
        Intent start;
        // Skips any other service started earlier and takes the first intent aimed at
        // PlaybackService.
        do start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!MediaPlayerService.PlaybackService.class.getName().equals(start.getComponent().getClassName()));
        // Robolectric records started services without running them, so the test builds this one
        // from the intent. startCommand with flags 0 and start id 1 runs its start path, which
        // posts the foreground notification.
        MediaPlayerService.PlaybackService service = Robolectric.buildService(MediaPlayerService.PlaybackService.class, start).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The notification's text is the play label. In the next check, wav(12) is 96000 samples
        // at 8 kHz, so the duration reads 00:12, and a progress of 00:01 shows the time running.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.image_display_play),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // played from the server: its length shows, and the time runs
        idleUntil("b.wav playing", () -> "b.wav".equals(text(player, R.id.audio_tv_name))
                && "00:12".equals(text(player, R.id.audio_tv_duration)) && "00:01".equals(text(player, R.id.audio_tv_progress)));
        // From b.wav, next goes to c.wav, and two previous steps go back through b.wav to a.wav.
        player.findViewById(R.id.audio_iv_next).performClick();
        idleUntil("c.wav", () -> "c.wav".equals(text(player, R.id.audio_tv_name)));
        player.findViewById(R.id.audio_iv_previous).performClick();
        player.findViewById(R.id.audio_iv_previous).performClick();
        idleUntil("a.wav", () -> "a.wav".equals(text(player, R.id.audio_tv_name)));
    }

    @Test public void playlistPanelPlaysAndRemovesTracks() throws Exception {
        File home = new File(disk, "home/" + USER);
        for (String name : new String[]{"a.wav", "b.wav", "c.wav"}) Media.put(home, name, Media.wav(10));
        AudioPlayActivity player = open("b.wav");
        View list = player.findViewById(R.id.recyclerview);
        player.findViewById(R.id.audio_iv_list).performClick();
        // The panel lists the three tracks in name order, and the playing one hides its delete
        // button.
        idleUntil("the playlist", () -> texts(list, R.id.tv_music_name).equals(Arrays.asList("a.wav", "b.wav", "c.wav")));
        // the playing track has no delete button
        assertFalse(Media.row(list, R.id.tv_music_name, "b.wav").findViewById(R.id.music_delete_iv).isShown());

        Media.row(list, R.id.tv_music_name, "a.wav").performClick();
        idleUntil("a.wav", () -> "a.wav".equals(text(player, R.id.audio_tv_name)));
        // The panel is opened again, and the wait checks that it is shown and that the hidden
        // delete button has moved to a.wav.
        player.findViewById(R.id.audio_iv_list).performClick();
        idleUntil("the playlist marking a.wav", () -> list.isShown()
                && !Media.row(list, R.id.tv_music_name, "a.wav").findViewById(R.id.music_delete_iv).isShown());
        Media.row(list, R.id.tv_music_name, "c.wav").findViewById(R.id.music_delete_iv).performClick();
        idleUntil("c.wav gone from the list", () -> texts(list, R.id.tv_music_name).equals(Arrays.asList("a.wav", "b.wav")));
        player.findViewById(R.id.audio_iv_next).performClick();
        idleUntil("b.wav", () -> "b.wav".equals(text(player, R.id.audio_tv_name)));
        // With c.wav removed, the list is a, b: next from a gives b, and next from b wraps round
        // to a.
        player.findViewById(R.id.audio_iv_next).performClick();
        idleUntil("a.wav again, c.wav being gone", () -> "a.wav".equals(text(player, R.id.audio_tv_name)));
    }

    /** Opened with no song selected (as from the playback notification), the list button opens the empty list. */
    @Test public void listButtonWithNoSongSelected() {
        // Built with no intent, so no song is chosen, and setup runs create, start and resume.
        screen = Robolectric.buildActivity(AudioPlayActivity.class).setup();
        AudioPlayActivity player = screen.get();
        player.findViewById(R.id.audio_iv_list).performClick();
        // ll_bottom_view being visible means the list panel opened even with nothing to list.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_bottom_view).getVisibility());
    }
}
