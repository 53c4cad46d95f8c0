/*
 * Holds the views CoreActivity shows, looked up once from activity_core so callers reach them as
 * fields.
 */
package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import `in`.gov.valberio.mellanix.R

/** Views of CoreActivity's layout: the guide's overlay container, the progress and the message area. */
class ActivityCoreBinding(
    val root: FrameLayout,
    val messageLayout: LinearLayout,
    val overlayLayout: FrameLayout,
    val progressBar: ProgressBar,
    val txtMessage: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityCoreBinding {
            // Inflated with no parent, so the caller attaches root itself through setContentView.
            val root = inflater.inflate(R.layout.activity_core, null, false) as FrameLayout
            // Each !! throws NullPointerException here if the layout lacks that id, so a missing
            // view fails at inflation rather than on first use.
            return ActivityCoreBinding(
                root,
                root.findViewById<LinearLayout>(R.id.messageLayout)!!,
                root.findViewById<FrameLayout>(R.id.overlayLayout)!!,
                root.findViewById<ProgressBar>(R.id.progressBar)!!,
                root.findViewById<TextView>(R.id.txtMessage)!!,
            )
        }
    }
}
