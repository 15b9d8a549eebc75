/*
 * Declares a recap view that sends lists of ProjectRecapView, shows a sender form result, opens in
 * a container and builds the sender title and content.
 */
package app.search.ui

import androidx.annotation.IdRes
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import app.project.callbacks.ProjectFormType

interface RecapView : BaseView {
    fun startRecapSend(projects: MutableList<ProjectRecapView>, onSuccess: () -> Unit, onError: () -> Unit)
    fun showFormResult(result: SenderFormResult?)
    fun openFragment(mode: BaseFragment.OpeningMode, @IdRes containerId: Int)
    /**
     * Both callbacks default to null, so callers may omit them, unlike startRecapSend where both
     * are required.
     */
    fun startDirectSendProcess(
        projects: MutableList<ProjectRecapView>,
        type: ProjectFormType,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    )
    fun getSenderTitle(): String

    /** The content sent to the web cart's page. */
    fun buildContent(): String
}
