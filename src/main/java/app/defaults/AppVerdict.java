package app.defaults;

/**
 * The app recognition verdict of Play Integrity that the app accepts: installed from the Play Store.
 */
public enum AppVerdict {
    PLAY_RECOGNIZED
}
