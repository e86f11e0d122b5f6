/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player that is not served here.
 * A plain stand-in: it keeps the player's state and reports its events, but decodes nothing.
 */
package tv.danmaku.ijk.media.player;

/** Would load the player's native libraries; the stand-in has none to load. */
public interface IjkLibLoader {
}
