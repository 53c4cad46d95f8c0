/*
 * Provides the two fold operations on context elements. TO_STRING renders them as a
 * comma-separated list for CombinedContext.toString, and PLUS merges one element into an
 * accumulated context.
 */
package coroutine.context

/**
 * Fold operation over context elements: mode 0 joins their string forms,
 * mode 1 adds an element to a context while keeping the continuation interceptor outermost.
 */
internal class ContextFolder(private val mode: Int) : (Any?, Any?) -> Any? {

    override fun invoke(acc: Any?, element: Any?): Any? {
        when (mode) {
            0 -> {
                val text = acc as String
                val item = element as Element
                // The first element gets no separator; folding a then b from "" yields "a, b".
                return if (text.length == 0) item.toString() else "$text, $item"
            }
            else -> {
                val context = acc as CoroutineContext
                val item = element as Element
                // Removing any element with the same key first lets the new item replace it.
                val minus = context.minusKey(item.getKey())

                if (minus === EmptyContext) {
                    return item
                }

                val interceptor = minus[InterceptorKey] as ContinuationInterceptor?

                if (interceptor == null) {
                    return CombinedContext(item, minus)
                }

                // A present interceptor is taken out and re-added as the outermost node, so
                // lookups check it first.
                val left = minus.minusKey(InterceptorKey)

                if (left === EmptyContext) {
                    return CombinedContext(interceptor, item)
                }

                return CombinedContext(interceptor, CombinedContext(item, left))
            }
        }
    }

    companion object {
        @JvmField
        val TO_STRING = ContextFolder(0)

        @JvmField
        val PLUS = ContextFolder(1)
    }
}
