package app.mellanix.callbacks

/** Reusable () -> Unit no-op. */
val NoOpAction: () -> Unit = {}
