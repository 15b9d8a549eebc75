/*
 * Ignores its input and returns a new, empty mutable list, so no two calls share a list.
 */
package app.configurator3

import app.util.Pair2

object EmptyListProvider :
    (List<Pair2<PartChooser.ChooserSection, List<Any>>>) -> MutableList<Pair2<PartChooser.ChooserSection, List<Any>>> {
    override fun invoke(
        it: List<Pair2<PartChooser.ChooserSection, List<Any>>>
    ): MutableList<Pair2<PartChooser.ChooserSection, List<Any>>> {
        return mutableListOf()
    }
}
