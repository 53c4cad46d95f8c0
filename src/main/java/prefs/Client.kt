package prefs

/**
 * The app's preference store, as the modules hand it to each other; PrefsClient is the one kind.
 */
interface Client
