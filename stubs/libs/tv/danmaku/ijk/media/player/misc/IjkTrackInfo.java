/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player that is not served here.
 * A plain stand-in: it keeps the player's state and reports its events, but decodes nothing.
 */
package tv.danmaku.ijk.media.player.misc;

/** A track as the player describes it: its type and language ("und" when unknown). */
public class IjkTrackInfo implements ITrackInfo {

    private final int trackType;
    private final String language;

    public IjkTrackInfo(int trackType, String language) {
        this.trackType = trackType;
        this.language = language;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getLanguage() {
        return language == null || language.isEmpty() ? "und" : language;
    }
}
