package facematch

/** No-op callback that only rejects a null string. */
object NonNullStringCallback : (String) -> Unit {
    /**
     * The non-null parameter makes a null argument fail before this empty body.
     */
    override fun invoke(value: String) {}
}
