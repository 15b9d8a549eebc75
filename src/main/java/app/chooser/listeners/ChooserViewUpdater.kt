/*
 * Refreshes a chooser holder's tools: the two buttons, the opacity toggle and the apply-everywhere
 * toggle. It acts only when the fragment that triggered it is the container's selected fragment.
 * It reads the chooser state and current part from the model, finds the section of the navigation
 * item and derives three flags from the view configuration and the section's theme. It then wires
 * listeners for the enabled tools and shows, hides or refreshes them through ToolsVisibilityUpdate
 * and a fade animation. Last, it pushes the theme's guidance, or null, back to the model.
 */
package app.chooser.listeners

import androidx.fragment.app.Fragment
import app.ui.click.CatalogClickListener
import app.chooser.navigation.NavigationItem
import app.configurator2.AppController
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.search.ui.PartChooserView
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.ToolsAnimationEnd
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.ToolsVisibilityUpdate
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

/** Updates the tools of the view for the selected fragment. */
class ChooserViewUpdater(
    private val container: Chooser_Container,
    private val fragment: Fragment,
    private val model: PartChooserView,
    private val item: NavigationItem
) : (Chooser_Container.ViewHolder) -> Unit {
    override fun invoke(holder: Chooser_Container.ViewHolder) {
        // When no tab is selected the index is null and the whole update is skipped, guidance
        // reset included.
        val index = Chooser_Container.selectedItemStatic(container)
        if (index != null) {
            val findSelectedFragment = Chooser_Container.fragmentsStatic(container)[index] as ChooserNavigation_Base?
            if (findSelectedFragment != null) {
                // Check that the fragment that triggered the update is the selected one.
                if (findSelectedFragment == fragment) {
                    val data = model.data()
                    val info = model.currentPart()
                    val section = item.findSection(data)
                    // Every tool starts disabled and guidance starts null, so a missing part or
                    // section hides the tools and clears the guidance.
                    var fetchButtons = false
                    var toggleVisible = false
                    var isRotatable = false
                    var guidance: String? = null
                    if (info != null && section != null) {
                        val flags = data.viewConfiguration
                        // The buttons follow rotationActivable and the opacity toggle follows
                        // opacityActivable.
                        fetchButtons = flags.rotationActivable
                        toggleVisible = flags.opacityActivable
                        val theme = section.section
                        if (theme != null) {
                            guidance = theme.guidance
                            // The OR lets a theme enable the buttons but never disable them. For
                            // example, rotationActivable false with autoApplyEverywhere true gives
                            // true.
                            fetchButtons = fetchButtons || theme.autoApplyEverywhere
                            // isRotatable comes only from the theme, so it stays false when the
                            // section has no theme.
                            isRotatable = theme.rotatable
                        }
                        // The !! assumes a configuration exists whenever a part and a section were
                        // found. A null configuration throws here.
                        val instanceId = data.configuration!!.instanceId()
                        val part = info.revision
                        // The second button's lambda reads the auto-apply mode from the toggle at
                        // click time, not when the listener is set.
                        if (fetchButtons) {
                            holder.firstButton.value.setOnClickListener(
                                CatalogClickListener(section, isRotatable, holder, 2)
                            )
                            // The second button rotates the other way.
                            holder.secondButton.value.setOnClickListener {
                                AppController.getInstance().configurator().getChooserSections().applySelection(
                                    section, false, Chooser_Container.autoApplyModeFromToggle(isRotatable, holder.applyEverywhereToggle)
                                )
                            }
                        }
                        if (toggleVisible) {
                            // The listener is detached first so that setting isChecked from the
                            // project state does not fire OpaqueToggleListener.
                            holder.doubledToggle.setOnCheckedChangeListener(null)
                            // The toggle is checked only when this part's state reports opaque. A
                            // null anywhere in the chain leaves it unchecked.
                            holder.doubledToggle.isChecked = AppController.getInstance().data().projectState
                                .findConfiguration(instanceId)?.instanceState(part)?.isOpaque() == true
                            holder.doubledToggle.setOnCheckedChangeListener(
                                OpaqueToggleListener(instanceId, part)
                            )
                        }
                        if (isRotatable) {
                            // Remove the old listener before setting the value.
                            holder.applyEverywhereToggle.setOnCheckedChangeListener(null)
                            // Set the value without triggering the listener.
                            holder.applyEverywhereToggle.isChecked =
                                AppController.getInstance().configurator().presenter.autoApplyMode
                                    .autoApplies(false)
                            holder.applyEverywhereToggle
                                .setOnCheckedChangeListener(ChooserCheckedListener.INSTANCE)
                        }
                    }
                    // The tools are shown when any of the three is enabled. holder.toolsOpen keeps
                    // the last decision, so the fade runs only on a change.
                    val containsItems = fetchButtons || toggleVisible || isRotatable
                    val visibilityUpdate = ToolsVisibilityUpdate(
                        holder, fetchButtons, toggleVisible, isRotatable
                    )

                    // Hidden to shown refreshes the tools and then fades them in. Shown to hidden
                    // only fades them out. Unchanged and open refreshes them in place. Unchanged
                    // and closed does nothing.
                    if (containsItems != holder.toolsOpen) {
                        // Actual change of visibility
                        holder.toolsOpen = containsItems
                        if (containsItems) {
                            // Update the tools before showing them.
                            visibilityUpdate()
                        }
                        ViewAnimator.create(
                            holder.animatedLayout.value,
                            if (holder.toolsOpen) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
                        ).also { it.delay = 350 }.also {
                            // ToolsAnimationEnd is attached only when opening and only when
                            // isToolsOpen() differs from initialToolsOpen.
                            if (holder.toolsOpen && holder.isToolsOpen() != holder.initialToolsOpen) {
                                it.onEnd = ToolsAnimationEnd(holder)
                            }
                        }.start()
                    } else if (holder.toolsOpen) {
                        // Update the visible tools
                        visibilityUpdate()
                    }
                    // This runs for the selected fragment even without a section, and then clears
                    // the guidance with null.
                    model.setGuidanceSection(guidance)
                }
            }
        }
    }
}
