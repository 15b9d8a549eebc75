/*
 * Reports a configuration as VALID when any model document in its structure has file type "model"
 * or "param", and as NO_MODEL_ERROR otherwise.
 */
package app.configurator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

internal object ModelPresenceCheck : (Configuration?) -> ConfiguratorOpener.ValidationState {
    override fun invoke(configuration: Configuration?): ConfiguratorOpener.ValidationState {
        // The configuration must be non-null. The first matching document ends the loop, and an
        // empty models list yields NO_MODEL_ERROR.
        for (document in configuration!!.structure().models()) {
            if (document.fileType() == "model") {
                return ConfiguratorOpener.ValidationState.VALID
            } else if (document.fileType() == "param") {
                return ConfiguratorOpener.ValidationState.VALID
            }
        }
        return ConfiguratorOpener.ValidationState.NO_MODEL_ERROR
    }
}
