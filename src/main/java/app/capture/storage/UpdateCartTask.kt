/*
 * Works through the groups in order and skips any group with no items. For each remaining group
 * the project is saved and finished before its cart rows are built. projectHolder is overwritten
 * each time, so after the run it holds the result for the last non-empty group.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject
import data.sync.TableRows
import data.sync.ValuesBuilder
import kotlin.jvm.internal.Ref

/**
 * Insert the given recaps in the cart table after having saved them to the projects table. The
 * recap id member will also be updated.
 */
internal class UpdateCartTask(
    private val recapViews: List<RecapViewsByProject>,
    private val projectHolder: Ref.ObjectRef<Project>,
    private val project: Project?,
    private val updateExisting: Boolean,
    private val cartTable: CartTable,
) : () -> Unit {
    override fun invoke() {
        // Group updates per project
        for (viewsByProject: RecapViewsByProject in recapViews) {
            val recapProject: Project = viewsByProject.project()

            val items: List<ProjectRecapView> = viewsByProject.items()
            if (items.isEmpty()) {
                continue
            }

            DataLayerRegistry.projectData.save(recapProject, false)
            projectHolder.element =
                DataLayerRegistry.projectData.finishProject(recapProject, project, updateExisting)

            val rows = ArrayList<ValuesBuilder>(items.size)
            val tables = ArrayList<TableRows>(1)
            for (projectRecapView: ProjectRecapView in items) {
                val dataValues = ValuesBuilder()
                // The view's configuration id is replaced by the one the project holds for the
                // same instance id, read after save and finishProject have run; the !! throws if
                // the project has no such configuration.
                projectRecapView.configuration.id =
                    recapProject.getConfiguration(
                        projectRecapView.configuration.instanceId(),
                        true,
                    )!!.id
                dataValues.putLong(
                    "configuration_id",
                    projectRecapView.configuration.id,
                )
                dataValues.putInt("similarity_hashcode", projectRecapView.hashCode())
                dataValues.putInt("quantity", projectRecapView.quantity)
                dataValues.putLong("linked_project", recapProject.id())
                rows.add(dataValues)
            }
            tables.add(TableRows("cart", rows))
            // insertAll gives one id per row in insertion order, which the loop below maps back by
            // index: three items given ids 10, 11 and 12 get 10, 11 and 12.
            val ids: List<Long> = cartTable.database().insertAll(tables)
            val count = items.size
            for (i in 0..<count) {
                items[i].id = ids[i]
            }
        }
    }
}
