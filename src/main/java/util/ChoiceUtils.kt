package util

/** Comparison of configuration choices. */
object ChoiceUtils {

    /** True when both hold the same choices, whatever their order; two missing sets count as equal. */
    @JvmStatic
    fun sameChoices(first: Collection<*>?, second: Collection<*>?): Boolean =
        first?.toSet() == second?.toSet()
}
