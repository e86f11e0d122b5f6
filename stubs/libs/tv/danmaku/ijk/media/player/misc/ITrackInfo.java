/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player that is not served here.
 * A plain stand-in: it keeps the player's state and reports its events, but decodes nothing.
 */
package tv.danmaku.ijk.media.player.misc;

/** One elementary stream (track) of the media. */
public interface ITrackInfo {

    int MEDIA_TRACK_TYPE_AUDIO = 2;

    int getTrackType();

    String getLanguage();
}
