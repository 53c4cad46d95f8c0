package ixnevel

import coroutine.context.h_2
import coroutine.context.j_2

// Case 0 adds an element to a context; case 1 passes the boolean accumulator through unchanged
@Suppress("NOTHING_TO_INLINE")
class BinaryStepFunction(
    val caseKind: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Any caseKind other than 0 acts as case 1, where p1 must be a Boolean or the cast throws.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = if (caseKind == 0) (p1 as j_2).v(p2 as h_2) else p1 as Boolean

    companion object {
        val zeroCase = BinaryStepFunction(0)
        val oneCase = BinaryStepFunction(1)
    }
}
