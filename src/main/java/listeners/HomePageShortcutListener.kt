package listeners

import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut

interface HomePageShortcutListener {
    /**
     * Receives the clicked shortcut, never null.
     */
    fun onShortcutClicked(shortcut: HomePageShortcut)
}
