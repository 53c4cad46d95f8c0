/*
 * A string callback that ignores its argument, shared through one instance.
 */
package app.faceauth.preview

class IgnoreStringHandler : Function1<String, Unit> {
    override fun invoke(value: String) {}

    companion object {
        val instance : IgnoreStringHandler = IgnoreStringHandler()
    }
}
