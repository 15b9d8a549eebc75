package com.talrerel.quadenix.android.activities.fragments.visualization.choosers

/** Once the tools have faded in, their panel opens or closes as the user last left it. */
class ToolsAnimationEnd(private val holder: Chooser_Container.ViewHolder) : () -> Unit {
    override fun invoke() {
        holder.setToolsOpen(holder.isToolsOpen())
    }
}
