package hg

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Same as RestrictedSuspendLambda, but built on ContinuationImpl, so it keeps its own context.
 */
internal abstract class SuspendLambda(override val arity: Int, completion: Continuation<Any?>?) :
        ContinuationImpl(completion), FunctionBase<Any?> {
    constructor(arity: Int) : this(arity, null)

    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
