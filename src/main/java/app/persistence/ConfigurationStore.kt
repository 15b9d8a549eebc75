/*
 * Declares how configurations are identified, saved, deleted and observed as Rows, either by their
 * own id or through their parent id.
 */
package app.persistence

import app.data.row.Row
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

interface ConfigurationStore {
    fun getConfigurationId(configuration: Configuration): Long
    fun save(configuration: Configuration)
    fun delete(configurationId: Long): Boolean
    fun observeItem(configurationId: Long): Row
    fun observeById(confId: Long): Row
    fun observeByParent(configurationId: Long): Row
}
