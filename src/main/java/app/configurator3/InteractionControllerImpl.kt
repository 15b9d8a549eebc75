package app.configurator3

/**
 * Tells the bound configurator of each user interaction coming from the source, so it keeps the
 * time of the last one.
 */
class InteractionControllerImpl(private val source: InteractionSource) : InteractionController {
    fun bind(controller: ConfiguratorController) {
        source.onInteraction = { controller.markInteraction() }
    }

    fun unbind() {
        source.onInteraction = null
    }

    override fun onUserInteraction() {
        source.interact()
    }
}

/** Where the interactions come from; calls the bound callback on each. */
class InteractionSource {
    var onInteraction: (() -> Unit)? = null

    fun interact() {
        onInteraction?.invoke()
    }
}
