/*
 * Cancels the wrapped call each time it is invoked, for every classId, and returns Unit.
 */
package app.subscription

internal class CancelOnErrorLambda(private val call: CancellableCall, private val classId: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        obj as Throwable?
        when (classId) {
            0 -> call.cancel()
            1 -> call.cancel()
            else -> call.cancel()
        }
        return Unit
    }
}
