package app.configurator3

import com.talrerel.quadenix.core.model.objects.server.Shade
import kotlinx.coroutines.flow.FlowCollector

class ShadeListCollector(
    private val onError: ((Throwable) -> Unit)?,
    private val controller: ConfiguratorController,
) : FlowCollector<List<Shade>> {
    /**
     * A failure while adding one list is reported, and collection continues with later lists.
     */
    override suspend fun emit(value: List<Shade>) {
        try {
            controller.model.addConfigurations(value)
        } catch (t: Throwable) {
            onError?.invoke(t)
        }
    }
}
