/*
 * Stand-in for ijkplayer's library loader hook (tv.danmaku.ijk.media.player.IjkLibLoader; ijkplayer
 * is only on jcenter, which no longer serves it).
 */
package tv.danmaku.ijk.media.player;

/**
 * Loads one of the player's native libraries by its short name ("ijkplayer" for libijkplayer.so).
 */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
