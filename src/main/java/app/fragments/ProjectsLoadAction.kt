package app.fragments

import app.data.row.DataLayerRegistry
import app.project.callbacks.EmptyProjectTask

class ProjectsLoadAction(private val presenter: ProjectController) : () -> Any {
    override fun invoke(): Any {
        // The repository is fetched each time this runs, not captured when it is built.
        val repository = DataLayerRegistry.getProjectRepository()
        // The completion block makes the activity use the fetched data.
        return ze.f.f(EmptyProjectTask(repository), ze.a_2.BUFFER)
            .t(yf.a_2.a)
            .n(ye.b_2.d())
            .q(ProjectDeletedHandler(presenter), ErrorLogger(presenter)) { presenter.activity.useFetchedData() }
    }
}
