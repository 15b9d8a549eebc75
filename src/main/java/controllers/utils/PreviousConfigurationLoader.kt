package controllers.utils

import app.configurator.DisposableRegistry
import com.talrerel.quadenix.core.model.objects.server.Furniture

/** Opens the product before [furniture] in its category list (the last one before the first). */
class PreviousConfigurationLoader(
    private val furniture: Furniture,
    private val subscriptions: DisposableRegistry,
) : () -> Any? {
    override fun invoke(): Any? = openNeighbour(furniture, -1, subscriptions)
}
