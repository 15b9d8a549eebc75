/*
 * Adds every ProjectRecapView it is called with to the ArrayList given at construction, so the
 * caller collects the views in a list it owns.
 */
package app.fragments

import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import kotlin.jvm.internal.Lambda

class CollectRecapView(private val recapViews: ArrayList<ProjectRecapView>) :
    (ProjectRecapView) -> Unit,
    Lambda<Unit>(1) {
    override fun invoke(recapView: ProjectRecapView) {
        recapViews.add(recapView)
    }
}
