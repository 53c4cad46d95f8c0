package ixnevel

import coroutine.context.h_2

// Case 0 picks out a ResultObject element, case 1 a ResultMarker element
@Suppress("NOTHING_TO_INLINE")
class SafeCastFunction(
    val caseKind: Int,
) : (h_2) -> Any? {

    /**
     * Any caseKind other than 0 acts as case 1; an element of the wrong type yields null instead
     * of throwing.
     */
    override fun invoke(p1: h_2): Any? = when (caseKind) {
        0 -> p1 as? ResultObject
        else -> p1 as? ResultMarker
    }

    companion object {
        val zeroCase = SafeCastFunction(0)
        val oneCase = SafeCastFunction(1)
    }
}
