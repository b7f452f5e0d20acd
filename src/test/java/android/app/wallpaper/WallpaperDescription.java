package android.app.wallpaper;

/** Test-only: SDK 36 type named in Robolectric's WallpaperManager shadow, absent from the SDK 35 jar. */
public final class WallpaperDescription {
}
