/*
 * Fills a fragment transaction for the multi-catalog container. It may first apply the
 * controller's transition animations. It then either puts the given catalog fragment into the
 * container or, when that fragment is null, removes whatever child currently occupies it.
 */
package app.catalog

import androidx.fragment.app.FragmentTransaction
import app.fragments.CatalogTabs
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment

/** Replaces, or removes when there is none, the fragment shown in the catalog container. */
internal class ChildFragmentTransactionAction(
    private val animate: Boolean,
    private val controller: CatalogTabs,
    private val catalogFragment: CatalogFragment?,
    private val multiCatalogFragment: MultiCatalogFragment,
    private val viewHolder: MultiCatalogViewHolder,
) : (@JvmSuppressWildcards FragmentTransaction) -> Unit {
    override fun invoke(tx: FragmentTransaction) {
        if (animate) {
            // The pair's first value is the enter animation and the second the exit animation,
            // each converted to Int.
            tx.setCustomAnimations(
                controller.transitionAnimations.first.toInt(),
                controller.transitionAnimations.second.toInt()
            )
        }
        when (catalogFragment) {
            // With no fragment to show, the container is looked up by id in the multi-catalog
            // fragment's child manager; an empty container means nothing is removed.
            null -> multiCatalogFragment.childFragmentManager
                .findFragmentById(viewHolder.catalogContainer.id)?.also(tx::remove)
            else -> tx.replace(viewHolder.catalogContainer.id, catalogFragment)
        }
    }
}
