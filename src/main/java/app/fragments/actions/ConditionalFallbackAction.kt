/*
 * Runs the fallback only when the predicate returns false for the holder; this class never calls
 * done.
 */
package app.fragments.actions

import ui.widgets.ResourceAwareViewHolder

class ConditionalFallbackAction(
	private val predicate: (ResourceAwareViewHolder) -> Boolean,
	private val fallback: () -> Unit
) : (ResourceAwareViewHolder, () -> Unit) -> Unit {
	override fun invoke(holder: ResourceAwareViewHolder, done: () -> Unit) {
		if (!predicate(holder)) {
			fallback()
		}
	}
}
