package loader

import android.content.Context

/**
 * Loads the native libraries the journey needs before it starts. This build ships none (face
 * detection and the models run in Java), so there is nothing to load and nothing can fail.
 */
class LibraryLoader {
    fun load(context: Context) {
    }
}
