package views

import android.view.View
import android.view.ViewGroup

/**
 * Finds a view by id among the descendants of a layout root (not the root itself), for the hand-written bindings.
 */
object ViewFinder {
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val found: View? = rootView.getChildAt(i).findViewById(id)
            if (found != null) return found
        }
        return null
    }
}
