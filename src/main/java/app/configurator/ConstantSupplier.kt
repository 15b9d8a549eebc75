/*
 * Returns the stored scene content for any flag value, true or false.
 */
package app.configurator

import kotlin.jvm.internal.Lambda
import app.scene5.SceneContent

class ConstantSupplier constructor(
    @JvmField val value: SceneContent?
) : Lambda<SceneContent?>(1), (Boolean) -> SceneContent? {
    override fun invoke(flag: Boolean): SceneContent? {
        return value
    }
}
