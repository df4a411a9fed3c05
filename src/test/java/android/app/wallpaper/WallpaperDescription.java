/*
 * Stand-in for a framework class of a later Android (36) than the SDK that Robolectric runs here
 * (35): Robolectric 4.18.1's WallpaperManager shadow names it, so the host needs it to load that
 * shadow. Nothing of the app uses it.
 */
package android.app.wallpaper;

/**
 * Needs no members: the shadow only has to load.
 */
public final class WallpaperDescription {
}
