/*
 * Returns ModelConfiguration's configurator videos flag, whatever Resources it receives.
 */
package app.configurator.menu2

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object VideosEnabled : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return ModelConfiguration.areConfiguratorVideosEnabled
    }
}
