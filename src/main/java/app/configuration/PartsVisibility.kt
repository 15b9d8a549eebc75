package app.configuration

import app.ui.callback.Displayable

/**
 * Manages the display state for configuration parts.
 */
internal class PartsVisibility
{
    internal var scene: ConcurrentSetRegistry? = null
    internal var visibility: Visibility = Visibility.DISPLAYED

    internal fun setPartsVisible(visible: Boolean)
    {
        // Local copy, so the null check holds for the whole loop even if scene is reassigned.
        // Without a scene this is a no-op.
        val scene = scene ?: return
        for (child: Displayable in scene.displayables)
        {
            child.setVisible(visible)
        }
    }

    // Hides every typeA entry whatever the visibility value is. Does nothing while scene is unset.
    internal fun refreshParts()
    {
        val scene: ConcurrentSetRegistry = scene ?: return
        for (element: Displayable in scene.displayables)
        {
            element.hide()
        }
    }

    /**
     * States relative to the display choice for a part.
     */
    internal enum class Visibility
    {
        /** Part is not visible. */
        HIDDEN,

        DISPLAYED,

        FORCE_DISPLAYED
    }
}
