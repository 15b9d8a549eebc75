/*
 * Appends each received project to the supplied list, changing that list in place.
 */
package app.fragments

import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectCollector(private val projects: ArrayList<Project>) : (Project) -> Unit {
    override fun invoke(project: Project) {
        projects.add(project)
    }
}
