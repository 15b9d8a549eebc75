/*
 * Callback contract for project lifecycle actions; exporting and sharing also receive an Android
 * Context, the others only the project.
 */
package listeners

import android.content.Context
import com.talrerel.quadenix.core.model.objects.runtime.Project

interface ProjectListener2 {
    fun onProjectOpened(project: Project)
    fun onProjectExported(project: Project, context: Context)

    fun onProjectDeleted(project: Project)
    fun onProjectShared(project: Project, context: Context)
    fun onProjectRenamed(project: Project)
}
