package facematch

/** Forwards the received flag to [callback], combined with [flag] by a logical AND. */
class AndFlagCallback(val callback: (Boolean) -> Unit, val flag: Boolean) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // When flag is false the result is always false, whatever value arrives.
        callback.invoke(flag && value)
    }
}
