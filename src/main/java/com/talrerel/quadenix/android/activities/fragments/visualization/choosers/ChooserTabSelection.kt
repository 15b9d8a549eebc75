package com.talrerel.quadenix.android.activities.fragments.visualization.choosers

import androidx.fragment.app.FragmentManager
import app.configurator.menu.MenuItem2
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import ui.widgets.ResourceAwareViewHolder

/**
 * Shows the navigation of [tab] in the container's main content. With [hideThenOpen] the content
 * is hidden at once and fades in with the new navigation; with [restoreTools] the tools panel then
 * goes back to the state the user last left it in.
 */
class ChooserTabSelection(
    private val hideThenOpen: Boolean,
    private val restoreTools: Boolean,
    private val holder: Chooser_Container.ViewHolder,
    private val container: Chooser_Container,
    private val tab: MenuItem2
) : (ResourceAwareViewHolder, FragmentManager) -> Unit {
    override fun invoke(content: ResourceAwareViewHolder, manager: FragmentManager) {
        val mainContent = holder.mainContent
        if (hideThenOpen) {
            val hide = ViewAnimator.create(mainContent, Transition2.ALPHA_OUT)
            hide.setTiming(AnimationMode.INSTANT)
            hide.start()
        }
        manager.beginTransaction()
            .replace(mainContent.id, container.getNavigationFragment(tab))
            .commit()
        if (hideThenOpen) {
            ViewAnimator.create(mainContent, Transition2.ALPHA_IN).start()
        }
        if (restoreTools) {
            holder.setToolsOpen(holder.isToolsOpen())
        }
    }
}
