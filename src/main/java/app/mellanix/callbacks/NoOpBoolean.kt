package app.mellanix.callbacks

/** Reusable (Boolean) -> Unit no-op. */
val NoOpBoolean: (Boolean) -> Unit = { }
