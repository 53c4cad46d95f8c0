/*
 * Returns the current VerdictHolder.checker on each call.
 */
package app.defaults

public object DefaultProvider : () -> Any? {
    public override fun invoke(): Any? = VerdictHolder.checker
}
