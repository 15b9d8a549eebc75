/*
 * Provides one shared instance of each of several trivial functions, so callers can pass these
 * instead of allocating new lambdas. Each object ignores its arguments or returns the first one
 * unchanged: null, true, Unit or the argument itself. Only ALWAYS_TRUE and UNIT_3 are visible
 * outside the object.
 */
package app.lambdas

/**
 * Shared singleton function objects.
 */
object CommonLambdas {

    /**
     * Returns null for every input.
     */
    private val NULLIFY = NullFunction
    @JvmField
    val ALWAYS_TRUE: (Any?) -> Boolean = TrueFunction
    private val UNIT = UnitFunction
    private val UNIT_2 = UnitFunction2
    @JvmField
    val UNIT_3: (Any?, Any?, Any?) -> Unit = UnitFunction3
    private val IDENTITY = IdentityFunction

    private object NullFunction : (Any?) -> Any? {
        override fun invoke(p1: Any?) = null
    }

    private object TrueFunction : (Any?) -> Boolean {
        override fun invoke(ignored: Any?) = true
    }

    private object UnitFunction : (Any?) -> Unit {
        override fun invoke(ignored: Any?) = Unit
    }

    private object UnitFunction2 : (Any?, Any?) -> Unit {
        override fun invoke(ignored1: Any?, ignored2: Any?) = Unit
    }

    private object UnitFunction3 : (Any?, Any?, Any?) -> Unit {
        override fun invoke(ignored1: Any?, ignored2: Any?, ignored3: Any?) = Unit
    }

    private object IdentityFunction : (Any?) -> Any? {
        /**
         * Returns the same reference it receives, null included.
         */
        override fun invoke(p1: Any?) = p1
    }
}
