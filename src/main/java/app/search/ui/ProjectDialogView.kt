/*
 * Shows a dialog for a given Project, dismisses it, and sets a loading flag.
 */
package app.search.ui

import com.talrerel.quadenix.core.model.objects.runtime.Project

interface ProjectDialogView {
    fun setLoading(status: Boolean)
    fun showDialog(project: Project)
    fun dismissDialog()
}
