package app.catalog

import android.content.Intent
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment

/** Launches the given intent with the launcher of a given [fragment]. */
internal class ContactFormLauncher(
    private val fragment: CatalogContactFormFragment,
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // The launcher is read from the fragment on each call, not captured at construction.
        fragment.photoPickerLauncher.launch(intent)
    }
}
