/*
 * Describes a view contract that tracks unsaved changes (hasChanges, save, reset), item selection
 * and parametric information keyed by id. It also holds a ConfigurationData snapshot of what was
 * read.
 */
package photo.contracts

import app.gallery.DescriptionAdapter
import app.search.ui.BaseView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import java.io.Serializable
import tabs.Tabs

interface ParametricConfigurationContract : BaseView {
    fun hasChanges(): Boolean

    fun save()

    fun reset()

    fun data(): ConfigurationData

    fun select(item: Any?)

    fun deselect(item: Any?)

    fun setSelectedIndex(index: Int)

    fun addParametricInformation(id: Long, parametricInformation: ParametricInformation?)

    class ConfigurationData : Serializable {
        var id: Long? = null
        var parametricInformation: ParametricInformation? = null
        var configuration: Configuration? = null
        val selectedOptions = ArrayList<Tabs.TabItem>()
        var modified = false

        /** The description tabs of the read configuration, in display order. */
        @JvmField
        internal val tabs = ArrayList<DescriptionAdapter.TabItem>()

        /** Whether the read furniture has a plan to show. */
        @JvmField
        var planAvailable = false

        fun hasConfiguration(): Boolean {
            return configuration != null
        }
    }
}
