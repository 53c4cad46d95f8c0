package app.mellanix.callbacks

/** Reusable (Float, Boolean, Boolean) -> Unit no-op. */
val NoOpFloatBooleans: (Float, Boolean, Boolean) -> Unit = { _, _, _ -> }
