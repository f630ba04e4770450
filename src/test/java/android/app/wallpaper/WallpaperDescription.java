package android.app.wallpaper;

/**
 * Stand-in for a class of newer Android versions that Robolectric's wallpaper shadow names but the
 * SDK 35 framework jar lacks; without it WallpaperManager.getInstance fails in the host.
 */
public final class WallpaperDescription {
}
