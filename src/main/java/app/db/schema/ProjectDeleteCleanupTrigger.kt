package app.db.schema

import com.talrerel.quadenix.core.model.interfaces.Taggable

/**
 * SQL creating a trigger that deletes a project's LocalTagLinks when the project is deleted.
 */
object ProjectDeleteCleanupTrigger {
    /**
     * Fires once per deleted project row. The type check keeps links of other taggables that share
     * that _id.
     */
    val createTriggerSql =
        StringBuilder("CREATE TRIGGER IF NOT EXISTS project_delete_cleanup")
            .append(" AFTER DELETE ON project BEGIN")
            .append(" DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \"")
            .append(Taggable.TaggableType.PROJECT.dbValue)
            .append("\"; END;")
            .toString()
}
