/*
 * Refreshes the delete, sort and search buttons of the project list from the controller's button
 * states. Each button's visibility follows its on state, and sort and search also get click
 * listeners bound to the fragment and item. A local flag passes through the steps in a fixed order
 * and tells styleButton whether any earlier button is shown, so delete must be handled before sort
 * and sort before search.
 */
package projects.ui

import androidx.appcompat.content.res.AppCompatResources
import app.listeners.NeutralButtonListener as ButtonClickListener
import app.listeners.CellClickListener
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import app.search.ui.ProjectListView.ProjectListAction
import ui.widgets.TintableButton

/**
 * Updates [ProjectFragment]'s list action buttons from the controller's button states.
 */
class ProjectToolbarUpdater(
    val fragment: ProjectFragment,
    val item: ProjectNavigationItem
) : (ProjectFragment.ProjectViewHolder) -> Unit {

    override fun invoke(holder: ProjectFragment.ProjectViewHolder) {
        // The flag starts as the negation of the delete state, so it stays true only while no
        // earlier button in the row is shown; delete itself is always styled with true.
        var lastButtonEnabled =
            fragment.controller!!.data().buttonStates
                .isButtonOn(ProjectListAction.DELETE).apply {
                    holder.setButtonVisible(ProjectListAction.DELETE, this)
                    fragment.styleButton(holder.getButton(ProjectListAction.DELETE), true)
                }.not()
        // When the controller disables sorting, this block is skipped, which leaves the sort
        // button's visibility and listener as they were and the flag unchanged.
        if (fragment.controller!!.isButtonEnabled(ProjectListAction.SORT)) {
            lastButtonEnabled =
                fragment.controller!!.data().buttonStates
                    .isButtonOn(ProjectListAction.SORT).apply {
                        holder.setButtonVisible(ProjectListAction.SORT, this)
                        holder.getButton(ProjectListAction.SORT)
                            .setOnClickListener(CellClickListener(fragment, item, 6))
                        // This runs inside apply, before the reassignment completes, so it sees
                        // the flag from the delete step. For example, with delete off and sort on,
                        // true is passed here, and the let then clears the flag to false.
                        fragment.styleButton(
                            holder.getButton(ProjectListAction.SORT), lastButtonEnabled)
                    }
                    .let { if (it) false else lastButtonEnabled }
        }
        // Search is styled with whatever flag the earlier steps left. With delete off and sort off
        // it is still true; with either one shown it is false.
        if (fragment.controller!!.isButtonEnabled(ProjectListAction.SEARCH)) {
            fragment.controller!!.data().buttonStates
                .isButtonOn(ProjectListAction.SEARCH).apply {
                    holder.setButtonVisible(ProjectListAction.SEARCH, this)
                    holder.getButton(ProjectListAction.SEARCH)
                        .setOnClickListener(ButtonClickListener(fragment, item, 7))
                    // Tints are applied only when the search button is shown. A selected search
                    // gets the neutral themable colours and an unselected one gets the opaque
                    // background colours.
                    if (this) {
                        // tints follow the selection state of the search button
                        (holder.getButton(ProjectListAction.SEARCH) as TintableButton)
                            .apply {
                                if (fragment.controller!!.data().buttonStates.isButtonSelected(
                                        ProjectListAction.SEARCH)) {
                                    setBackgroundTint(AppCompatResources.getColorStateList(
                                        holder.context, R.color.buttons_themable_neutral_background))
                                    setTopColor(AppCompatResources.getColorStateList(
                                        holder.context, R.color.button_themable_neutral_top_color))
                                    setDrawableTint(AppCompatResources.getColorStateList(
                                        holder.context, R.color.button_themable_neutral_top_color))
                                }
                                else {
                                    setBackgroundTint(AppCompatResources.getColorStateList(
                                        holder.context, R.color.buttons_background_opaque))
                                    setTopColor(AppCompatResources.getColorStateList(
                                        holder.context,  R.color.buttons_background_opaque_top_color))
                                    setDrawableTint(AppCompatResources.getColorStateList(
                                        holder.context,  R.color.buttons_background_opaque_top_color))
                                }
                            }
                    }
                    fragment.styleButton(holder.getButton(ProjectListAction.SEARCH), lastButtonEnabled)
                }
        }
    }
}
