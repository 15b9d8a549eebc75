/*
 * Declares a project detail view: a BaseView exposing the project, its configurations, a sender
 * RecapView, a nullable form result and the current DetailLayout, with ActionView listeners that
 * can be added, removed and notified.
 */
package app.search.ui

import app.caldaro.ProjectEditState
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import java.io.File

interface ProjectDetailView : BaseView {
    /**
     * Each layout holds three flags that default to false; EMPTY sets none.
     */
    enum class DetailLayout(
    private val backButtonVisible: Boolean = false,
    private val listVisible: Boolean = false,
    private val detailsVisible: Boolean = false
    ) {
        DETAILS_FROM_LIST(backButtonVisible = true, detailsVisible = true),
        DETAILS_SINGLE(detailsVisible = true),
        EMPTY,
        /**
         * LIST shows list and details without a back button, while DETAILS_FROM_LIST shows the
         * back button and no list.
         */
        LIST(listVisible = true, detailsVisible = true);

        fun displayList(): Boolean {
            return this.listVisible
        }

        fun displayBackButton(): Boolean {
            return this.backButtonVisible
        }

        /**
         * Returns the details flag, so it is false only for EMPTY.
         */
        fun hasContent(): Boolean {
            return this.detailsVisible
        }
    }

    val configuration: Configuration?
    fun setState(originalState: ProjectEditState)
    fun addListener(listener: ActionView?)
    fun removeListener(listener: ActionView)
    val project: Project
    fun showProjectNameDialog(photo: File?, origin: ActionDispatcher.Action)
    var formResult: SenderFormResult?
    val sender: RecapView
    val displayMode: DetailLayout
    fun showDetails(configuration: Configuration)
    fun resetToList()
    val isSendAllowed: Boolean
    val configurations: List<Configuration>
    fun openCart()
    fun notifyListeners()
    fun init()
}
