/*
 * Stores a coroutine context as a chain that leans to the left. Each node holds one element plus
 * the rest of the context, and the chain ends in a single Element. Lookups walk leftward, removal
 * rebuilds only the nodes up to the removed element, and fold visits the leftmost elements first.
 */
package coroutine.context

import java.io.Serializable

internal class CombinedContext(private val element: Element, private val left: CoroutineContext) : CoroutineContext, Serializable {

    override fun fold(initial: Any?, operation: (Any?, Any?) -> Any?): Any? {
        // The left side is folded before this node's element is applied.
        return operation.invoke(left.fold(initial, operation), element)
    }

    override fun get(key: Key): Element? {
        var current = this
        while (true) {
            // Checks this node's element, then moves left in a loop rather than by recursion, and
            // ends with a direct lookup on the final non-combined context.
            val found = current.element[key]
            if (found != null) {
                return found
            }
            val next = current.left
            if (next is CombinedContext) {
                current = next
                continue
            }
            return next[key]
        }
    }

    override fun minusKey(key: Key): CoroutineContext {
        val element = this.element
        // If this node holds the key, dropping it leaves only the left side.
        if (element[key] != null) {
            return left
        }

        val minus = left.minusKey(key)

        return when {
            // Returns this node unchanged when the left side lacked the key, and returns the bare
            // element when the left side became empty.
            minus === left -> {
                this
            }
            minus === EmptyContext -> {
                element
            }
            else -> {
                CombinedContext(element, minus)
            }
        }
    }

    private fun chainLength(): Int {
        // Starts at 2 because this node and a non-combined left each count. For example, an
        // element over a CombinedContext whose left is an Element gives 3.
        var len = 2
        var cur = left
        while (true) {
            if (cur !is CombinedContext) return len
            len += 1
            cur = cur.left
        }
    }

    public override fun equals(other: Any?): Boolean {
        val that = other
        if (this !== that) {
            if (that is CombinedContext) {
                val size1 = that.chainLength()
                val size2 = chainLength()
                // With equal lengths, finding every element of this chain in the other one makes
                // the two equal regardless of order.
                if (size1 != size2) return false
                var cur = this
                var left: CoroutineContext = cur.left
                while (true) {
                    val element2 = cur.element
                    if (that[element2.getKey()] != element2) return false
                    left = cur.left
                    if (left !is CombinedContext) break
                    cur = left
                }
                val last = left as Element
                if (that[last.getKey()] != last) return false
            } else {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        val h = left.hashCode()
        // Sums the hash codes, so the result does not depend on order, which matches equals.
        return h + this.element.hashCode()
    }

    override fun toString(): String {
        return "[" + (fold("", ContextFolder.TO_STRING) as String) + "]"
    }
}
