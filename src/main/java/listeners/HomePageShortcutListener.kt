package listeners

import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut

interface HomePageShortcutListener {
    /**
     * Receives the clicked shortcut; null when the click leaves every shortcut (it clears the
     * shown photo point).
     */
    fun onShortcutClicked(shortcut: HomePageShortcut?)
}
