/*
 * Holds the static pendingInterstitial flag for the whole process. It lives only in memory, so it
 * starts false in each new process.
 */
package config;

/**
 * Process-wide flags.
 */
public final class AppFlags {

    /**
     * Set when the editor was opened; the home screen then shows an interstitial on return.
     */
    public static boolean pendingInterstitial;

    public static void setPendingInterstitial(boolean pending) {
        pendingInterstitial = pending;
    }
}
