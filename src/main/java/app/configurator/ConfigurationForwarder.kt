/*
 * Passes a configuration to the wrapped consumer. The consumer must be non-null when invoked, or
 * the `!!` throws.
 */
package app.configurator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import kotlin.jvm.internal.Lambda
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationForwarder(@JvmField val consumer: Consumer<Configuration>?) :
    Lambda<Unit>(1), (Configuration) -> Unit {
    override fun invoke(configuration: Configuration) {
        consumer!!.accept(configuration)
    }
}
