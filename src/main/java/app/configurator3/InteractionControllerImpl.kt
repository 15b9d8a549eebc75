package app.configurator3

import event.Observable2
import input.InputBindings

/**
 * Tells the bound configurator of each user interaction coming from the source, so it keeps the
 * time of the last one.
 */
class InteractionControllerImpl(private val source: InteractionSource) : InteractionController {
    fun bind(controller: ConfiguratorController) {
        source.onInteraction = { controller.markInteraction() }
        InputBindings.mousePressEvents.addListener(source)
    }

    fun unbind() {
        source.onInteraction = null
        InputBindings.mousePressEvents.removeListener(source)
    }

    override fun onUserInteraction() {
        source.interact()
    }
}

/** Where the interactions come from: each touch of the 3D view (its libGDX input) calls the bound callback. */
class InteractionSource : Observable2.Listener<InputBindings.MouseEvent> {
    var onInteraction: (() -> Unit)? = null

    override fun onUpdate(data: InputBindings.MouseEvent) = interact()

    fun interact() {
        onInteraction?.invoke()
    }
}
