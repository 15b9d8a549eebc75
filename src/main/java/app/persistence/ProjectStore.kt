package app.persistence

import app.data.row.Row
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Projects carry loaded and selected flags, which are set on save.
 */
interface ProjectStore {
    fun observeProject(projectId: Long): Row
    /**
     * Deletes the project with this id and its files; returns the id, or -1 when no row was deleted.
     */
    fun deleteById(id: Long): Long
    fun isLoaded(): Boolean
    /**
     * `tagged` defaults to false; `tagId` may be null.
     */
    fun resultsFor(
        freeForm: Boolean,
        tagged: Boolean = false,
        tagId: Long?,
        constraints: ProjectSearch?
    ): Row

    fun save(project: Project, isLoaded: Boolean, isSelected: Boolean): Long
    fun delete(project: Project)
    fun observeAll(): Row
    fun observeFiltered(tagged: Boolean): Row
    fun observeByIds(ids: Set<Long>): Row
    fun addItems(projectId: Long, elementIds: List<Long>)
    fun removeItems(projectId: Long, elementIds: List<Long>)
    /** Rewrites the stored row of a saved project. */
    fun update(project: Project)
}
