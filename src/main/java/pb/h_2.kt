/*
 * Adds an arity to its base class and, when the inherited b is null, renders itself through
 * Reflection's lambda-to-string form.
 */
package pb

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection
import coroutine.context.e_2

internal abstract class h_2(
    override val arity: Int,
    completion: e_2<Any?>?
) : c_2(completion), FunctionBase<Any?> {
    override fun toString(): String =
        if (b == null) Reflection.renderLambdaToString(this) else super.toString()
}
