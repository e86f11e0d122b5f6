package com.renlalia.wanyoucloud.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ExoPlayerActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** A video of the main list plays in ExoPlayerActivity, from the server, in a playlist of the folder's videos. */
@Config(shadows = Speaker.class)
public class VideoPlayerTest extends AppTest {

    @Test public void playsTheFoldersVideosAndRemembersThePosition() throws Exception {
        File home = new File(disk, "home/" + USER);
        // sound-only clips; the player tells the container from the bytes, whatever the name
        Media.put(home, "one.mp4", Media.wav(8));
        Media.put(home, "two.mp4", Media.wav(10));
        Media.put(home, "song.wav", Media.wav(1));
        ActivityMain main = signIn();
        Media.tap(main, "two.mp4");
        ActivityController<ExoPlayerActivity> c = Media.started(ExoPlayerActivity.class);
        TextView title = c.get().findViewById(R.id.player_title);
        assertEquals("two.mp4", title.getText().toString());
        Player[] player = {((StyledPlayerView) c.get().findViewById(R.id.player_view)).getPlayer()};
        assertEquals(2, player[0].getMediaItemCount());
        // read over HTTP with the signed-in user's credentials: the server answers nothing else
        idleUntil("the clip playing", () -> player[0].isPlaying() && player[0].getCurrentPosition() >= 1000);
        assertEquals(10_000, player[0].getDuration(), 100);

        c.pause().stop();
        c.start().resume();
        player[0] = ((StyledPlayerView) c.get().findViewById(R.id.player_view)).getPlayer();
        assertEquals(1, player[0].getCurrentMediaItemIndex());
        assertTrue(player[0].getCurrentPosition() >= 1000);

        c.get().findViewById(R.id.exo_next).performClick();
        idleUntil("the next clip", () -> "one.mp4".equals(title.getText().toString()));
    }
}
