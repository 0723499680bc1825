/*
 * Fails fast with IllegalStateException, through Checks, when Build.VERSION.SDK_INT is below the
 * required level.
 */
package support;

/**
 * Checks at start that the platform meets the app's minimum API level (the manifest's minSdkVersion).
 */
public class StartupCheck {
    public static void verify() {
        Checks.check("Needs Android API level 21 or higher", android.os.Build.VERSION.SDK_INT >= 21);
    }
}
