/*
 * Accepts a similarity score and two flags, and ignores all three.
 */
package facematch

/** No-op callback. */
object FloatFlagsCallback : (Float, Boolean, Boolean) -> Unit {
    override fun invoke(similarity: Float, valid: Boolean, authentic: Boolean) {
    }
}
