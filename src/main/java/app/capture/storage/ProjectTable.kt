/*
 * Stores projects in the project table and their links to configurations in
 * project_config_relationship, answering the ProjectStore queries, inserts, updates and deletes
 * through the database() handle inherited from Table. resultsFor is a two-stage search: it first
 * refills TempProjectTagLinks with one row per matching project per filter, marked with that
 * filter's index, and then selects from project only the rows whose links reach the count of
 * active filters. Every other query is assembled with QueryBuilder.SqlHelper and returns a Row
 * cursor whose column types are declared at the call. createTable has to run before any query,
 * because it creates both tables, the delete trigger and the temp-table index.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.db.schema.ProjectDeleteCleanupTrigger
import app.db.temp.TempProjectTagLinksIndexes
import app.files.FileCache
import app.model.loader.ModelHelpers
import app.persistence.ProjectStore
import util.DateFormatter
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting
import com.talrerel.quadenix.core.model.enums.project.SearchField
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValuesBuilder
import java.io.File
import java.util.Date

class ProjectTable(
    storageManager: StorageManager,
    dataLayer: DataLayerRegistry.DataLayerType,
) : Table(storageManager), ProjectStore {
    /**
     * Always true; nothing in this class loads or caches data ahead of its queries.
     */
    override fun isLoaded(): Boolean = true

    override fun resultsFor(
        isHiddenVisible: Boolean,
        retrieveHiddenMainProject: Boolean,
        currentProjectId: Long?,
        projectSearch: ProjectSearch?,
    ): Row {
        // PRICE is left out here, so it never becomes a link query, never fills the temp table and
        // never counts toward the required number of matches.
        val tagFields = ArrayList<ProjectField>()
        projectSearch?.activatedPredefinedFields()?.forEach { raw ->
            val field: ProjectField = raw
            if (field.predefined != SearchField.PRICE) {
                tagFields.add(field)
            }
        }
        val hasFilters = tagFields.isNotEmpty()
        // With no non-price filter, the temp table is neither cleared nor read, and the main query
        // below reads from project alone.
        if (hasFilters) {
            val tagQuery = database()
            val query = QueryBuilder.SqlHelper
            // Links from any earlier search are cleared first; stale rows would otherwise add to a
            // project's count and let it pass filters it does not match this time.
            tagQuery.delete("TempProjectTagLinks", null)
            var union: QueryBuilder? = null
            // Each filter adds a SELECT that returns (project id, filter index), and the parts are
            // chained with union so a single INSERT can load them all. For example, NAME at index
            // 0 and CUSTOMER at index 1 give the rows (7, 0) and (7, 1) for a project 7 that
            // matches both.
            tagFields.forEachIndexed { index, raw ->
                val projectField = raw
                // textMainValue is force-unwrapped in every supported branch, so a field with no
                // text throws a NullPointerException before the insert runs.
                val part = when (projectField.predefined) {
                    SearchField.CUSTOM_TAGS -> {
                        buildTagFilter(
                            index,
                            LocalTag.ProjectTagCategory.CUSTOM,
                            projectField.textMainValue!!,
                        )
                    }
                    SearchField.CUSTOMER -> {
                        buildTagFilter(
                            index,
                            LocalTag.ProjectTagCategory.CUSTOMER_NAME,
                            projectField.textMainValue!!,
                        )
                    }
                    SearchField.NAME -> {
                        // Names are matched directly on the project table, with the search text
                        // wrapped by likePattern, while the tag-based fields go through
                        // buildTagFilter.
                        val sqlQueryBuilder = query.createQuery(50)
                        sqlQueryBuilder.selectColumns("project", true, "_id")
                        val query2 = sqlQueryBuilder.selectValue(index.toLong())
                        query2.from("project")
                        query2.addCondition(
                            "project",
                            "name",
                            QueryBuilder.Operator.LIKE,
                            query.likePattern(projectField.textMainValue!!),
                        )
                        query2
                    }
                    SearchField.USER_LOGIN -> {
                        buildTagFilter(
                            index,
                            LocalTag.ProjectTagCategory.USER_LOGIN,
                            projectField.textMainValue!!,
                        )
                    }
                    else -> {
                        // Any other field aborts the search here, after the temp table has already
                        // been cleared; PRICE never reaches this point because it was removed
                        // above.
                        throw IllegalArgumentException(ModelHelpers.newBuilderFrom("Unsupported search field : ").append(projectField.predefined!!).toString())
                    }
                }
                // The first part becomes the head of the chain, and each later part is appended to
                // it with union.
                if (union == null) {
                    union = part
                } else {
                    union!!.union(part)
                }
            }
            if (union != null) {
                val execDatabase = database()
                val queryStringBuilder2 = QueryBuilder.SqlHelper
                val query3 = queryStringBuilder2.createQuery(1000)
                // The columns are listed in the same order in which each part selects them: the
                // project id, then the filter index, stored as category.
                query3.insertInto("TempProjectTagLinks", union!!, "project_id", "category")
                execDatabase.execute(query3.toString())
            }
        }
        val query4 = QueryBuilder.SqlHelper
        val sqlQueryBuilder2 = query4.createQuery(30)
        sqlQueryBuilder2.selectColumns("project", false)
        sqlQueryBuilder2.from("project")
        if (hasFilters) {
            // Keeps only the projects matched by every active filter
            val sqlQueryBuilder3 = query4.createQuery(80)
            // The subquery is tied to the outer row through project_id = project._id, so in the
            // example above project 7 needs both of its rows to reach the threshold of 2.
            sqlQueryBuilder3.selectColumns("TempProjectTagLinks", true, "category")
            sqlQueryBuilder3.from("TempProjectTagLinks")
            sqlQueryBuilder3.whereColumnEquals("TempProjectTagLinks", "project_id", "project", "_id")
            sqlQueryBuilder3.groupBy("TempProjectTagLinks", "project_id")
            sqlQueryBuilder3.having(QueryBuilder.Operator.MORE_OR_EQUAL, tagFields.size.toLong())
            sqlQueryBuilder2.whereExists(sqlQueryBuilder3)
        }
        // The hidden-main-project flag is matched exactly, so true returns only hidden main
        // projects and false returns only ordinary ones.
        sqlQueryBuilder2.whereBoolean(
            "project",
            "is_hidden_main_project",
            retrieveHiddenMainProject,
        )
        // A non-null id narrows the result to that one project, which must still meet the other
        // conditions.
        if (currentProjectId != null) {
            sqlQueryBuilder2.whereLong("project", "_id", currentProjectId)
        }
        // When isHiddenVisible is true, only rows with is_visible set are returned; when it is
        // false, visibility is not filtered.
        if (isHiddenVisible) {
            sqlQueryBuilder2.whereBoolean("project", "is_visible", true)
        }
        // The order comes from the global ItemSorting setting, not from a parameter. Both price
        // orders add no ORDER BY, so the database's default order is kept, and any other value
        // throws.
        when (ItemSorting.projectSorting()) {
            ProjectSorting.DATE -> {
                sqlQueryBuilder2.orderBy(
                    "project",
                    "updated_at",
                    QueryBuilder.SortOrder.ASC,
                )
            }
            ProjectSorting.DATE_INVERSED -> {
                sqlQueryBuilder2.orderBy(
                    "project",
                    "updated_at",
                    QueryBuilder.SortOrder.DESC,
                )
            }
            ProjectSorting.NAME -> {
                sqlQueryBuilder2.orderBy("project", "name", QueryBuilder.SortOrder.ASC)
            }
            ProjectSorting.NAME_INVERSED -> {
                sqlQueryBuilder2.orderBy("project", "name", QueryBuilder.SortOrder.DESC)
            }
            ProjectSorting.PRICE -> Unit
            ProjectSorting.PRICE_INVERSED -> Unit
            else -> {
                throw IllegalArgumentException("Unsupported project sorting : ${ItemSorting.projectSorting()}")
            }
        }
        // The five reader types match, in order, the columns _id, name, updated_at,
        // environment_type and project_photo as declared in createTable.
        return database().query(
            sqlQueryBuilder2.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
        )
    }

    /**
     * Returns only the ids, read as longs, of rows flagged is_hidden_main_project.
     */
    override fun observeAll(): Row {
        val query2 = QueryBuilder.SqlHelper
        val sqlQueryBuilder2 = query2.createQuery(30)
        sqlQueryBuilder2.selectColumns("project", true, "_id")
        sqlQueryBuilder2.from("project")
        sqlQueryBuilder2.whereBoolean("project", "is_hidden_main_project", true)
        return database().query(sqlQueryBuilder2.toString(), RowReader.DataType.LONG)
    }

    override fun observeProject(id: Long): Row {
        val query2 = QueryBuilder.SqlHelper
        val sqlQueryBuilder2 = query2.createQuery(30)
        sqlQueryBuilder2.selectColumns("project", false, "name")
        sqlQueryBuilder2.from("project")
        // The id is bound to the ? placeholder through the argument array rather than written into
        // the SQL text.
        sqlQueryBuilder2.addCondition("project", "_id", QueryBuilder.Operator.EQUAL, "?")
        return database().query(sqlQueryBuilder2.toString(), arrayOf(id.toString()), RowReader.DataType.STRING)
    }

    /**
     * Inserts a new row stamped with the current time in updated_at, and returns the first entry
     * of insertAll's result as a Long.
     */
    override fun save(
        project: Project,
        isHiddenVisible: Boolean,
        retrieveHiddenMainProject: Boolean,
    ): Long {
        val values = ValuesBuilder()
        val rows = ArrayList<ValuesBuilder>(1)
        val tableRows = ArrayList<TableRows>(1)
        values.putString("updated_at", DateFormatter.format(Date()))
        values.putString("name", project.name())
        values.putString("environment_type", project.environment().type().serverValue())
        values.putString("project_photo", project.photo())
        // A row saved as the hidden main project is never visible. For example, true and true
        // store false; only isHiddenVisible true with retrieveHiddenMainProject false stores true.
        values.booleans.put(
            "is_visible",
            isHiddenVisible && !retrieveHiddenMainProject,
        )
        values.booleans.put("is_hidden_main_project", retrieveHiddenMainProject)
        rows.add(values)
        tableRows.add(TableRows("project", rows))
        return database().insertAll(tableRows).get(0).toLong()
    }

    /** Rewrites name, photo, environment type and update date of the project's row. */
    override fun update(project: Project) {
        val values = ValuesBuilder()
        values.putString("updated_at", DateFormatter.format(Date()))
        values.putString("name", project.name())
        values.putString("environment_type", project.environment().type().serverValue())
        values.putString("project_photo", project.photo())
        // Only the row whose _id equals project.id() changes, and is_visible and
        // is_hidden_main_project keep their stored values.
        database().updateAll(
            listOf(TableRows("project", listOf(values))),
            QueryBuilder.equalsLongClause("project", "_id", project.id()),
        )
    }

    /**
     * Returns id when the row was deleted and -1 when no row matched.
     */
    override fun deleteById(id: Long): Long {
        var id2 = -1L
        val captureModes = DataLayerRegistry.environmentData
        val mutableList = captureModes.filesFor(BaseCapture.CaptureType.USER, id)
        val addAll = captureModes.filesFor(BaseCapture.CaptureType.WHITEPAGE, id)
        // The cast expects filesFor to return an ArrayList; any other list type throws a
        // ClassCastException here. Capture files of both the USER and WHITEPAGE types end up in
        // this one list.
        val list = mutableList as ArrayList<File>
        list.addAll(addAll)
        val execDatabase = database()
        val query2 = QueryBuilder.SqlHelper
        val sqlQueryBuilder2 = query2.createQuery(30)
        // The photo path is read before the row is deleted, since that row is the only place where
        // it is stored.
        sqlQueryBuilder2.selectColumns("project", false, "project_photo")
        sqlQueryBuilder2.from("project")
        sqlQueryBuilder2.whereLong("project", "_id", id)
        execDatabase.query(sqlQueryBuilder2.toString(), RowReader.DataType.FILE).use { rows: Row ->
            while (rows.moveToNext()) {
                val file = rows.getFile(0)
                if (file != null) {
                    list.add(file)
                }
            }
        }
        // The delete runs inside runInTransaction, and the lambda records success in the captured
        // id2 when the deleted count is positive.
        runInTransaction {
            val execDatabase2 = database()
            val queryStringBuilder3 = QueryBuilder.SqlHelper
            val deleted = execDatabase2.delete(
                "project",
                queryStringBuilder3.equalsLongClause("project", "_id", id),
            )
            if (deleted > 0) {
                id2 = id
            }
        }
        // Files are removed only after the transaction block returns, whether or not a row was
        // deleted; files that no longer exist are skipped.
        list.forEach { file: File ->
            if (file.exists()) {
                file.delete()
            }
        }
        return id2
    }

    /**
     * Writes the project's name and photo into its existing row; no row is removed here.
     */
    override fun delete(project: Project) {
        val rows = ArrayList<ValuesBuilder>(1)
        val list = ArrayList<TableRows>(1)
        val values = ValuesBuilder()
        values.putString("name", project.name())
        values.putString("project_photo", project.photo())
        rows.add(values)
        list.add(TableRows("project", rows))
        val execDatabase = database()
        val queryStringBuilder = QueryBuilder.SqlHelper
        execDatabase.updateAll(
            list,
            queryStringBuilder.equalsLongClause("project", "_id", project.id()),
        )
    }

    override fun removeItems(projectId: Long, itemIds: List<Long>) {
        val queryStringBuilder = QueryBuilder.SqlHelper
        val query = queryStringBuilder.createQuery(70)
        // The DELETE is written by hand onto the builder's text, and the project condition is then
        // added through whereLong.
        query.query.append("DELETE FROM ").append("project_config_relationship")
        query.whereLong("project_config_relationship", "project_id", projectId)
        // An empty itemIds skips the IN clause, so every configuration link of the project is
        // removed; for example, removeItems(3, emptyList()) clears all links of project 3.
        if (!itemIds.isEmpty()) {
            query.whereIn("project_config_relationship", "config_id", itemIds)
        }
        database().execute(query.toString())
    }

    override fun addItems(projectId: Long, itemsId: List<Long>) {
        // Returning early here means insertAll is never called with an empty row list.
        if (itemsId.isEmpty()) {
            return
        }
        // One row is built per configuration id, each with the same project id, and duplicate ids
        // in itemsId produce one row each.
        val rows = ArrayList<ValuesBuilder>(itemsId.size)
        val list = ArrayList<TableRows>(1)
        rows.addAll(
            itemsId.map {
                val values = ValuesBuilder()
                values.longs.put("project_id", projectId)
                values.longs.put("config_id", it)
                values
            },
        )
        list.add(TableRows("project_config_relationship", rows))
        database().insertAll(list)
    }

    override fun observeByIds(projectIds: Set<Long>): Row {
        val query2 = QueryBuilder.SqlHelper
        val sqlQueryBuilder2 = query2.createQuery(60)
        sqlQueryBuilder2.selectColumns(
            "project_config_relationship",
            true,
            "config_id",
            "project_id",
        )
        sqlQueryBuilder2.from("project_config_relationship")
        // Each result row holds config_id and then project_id, matching the two LONG reader types
        // below.
        sqlQueryBuilder2.whereIn("project_config_relationship", "project_id", projectIds)
        return database().query(
            sqlQueryBuilder2.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
        )
    }

    override fun observeFiltered(isVisible: Boolean): Row {
        val query2 = QueryBuilder.SqlHelper
        val sqlQueryBuilder2 = query2.createQuery(40)
        sqlQueryBuilder2.selectColumns("project", true, "_id")
        sqlQueryBuilder2.from("project")
        // The hidden main project is always excluded, and isVisible additionally keeps only the
        // rows flagged visible.
        sqlQueryBuilder2.whereBoolean("project", "is_hidden_main_project", false)
        if (isVisible) {
            sqlQueryBuilder2.whereBoolean("project", "is_visible", true)
        }
        return database().query(sqlQueryBuilder2.toString(), RowReader.DataType.LONG)
    }

    override fun createTable() {
        // updated_at is NOT NULL, which save and update satisfy by always writing the current
        // date.
        database().execute(
            ((("CREATE TABLE project (" + "_id INTEGER PRIMARY KEY," + "name TEXT," + "updated_at DATETIME NOT NULL," + "environment_type TEXT," + "project_photo TEXT," + "is_visible BOOLEAN," + "is_hidden_main_project BOOLEAN " + ")"))),
        )
        val execDatabase = database()
        // The prepared trigger SQL is run once the project table exists.
        val queryStringBuilder = ProjectDeleteCleanupTrigger.createTriggerSql
        execDatabase.execute(queryStringBuilder)
        // category holds the filter index written by resultsFor, not a tag category.
        database().execute(
            ("CREATE TABLE TempProjectTagLinks (" + "_id INTEGER PRIMARY KEY," + "project_id INTEGER," + "category INTEGER " + ")"),
        )
        val execDatabase2 = database()
        val queryStringBuilder2 = TempProjectTagLinksIndexes.projectIdIndex
        execDatabase2.execute(queryStringBuilder2)
    }

    override fun dropTable() {
        // Both tables are dropped with IF EXISTS, so the call succeeds even when either one is
        // absent.
        database().execute("DROP TABLE IF EXISTS ".toString() + "project")
        database().execute("DROP TABLE IF EXISTS ".toString() + "TempProjectTagLinks")
        // Also deletes the project screenshot directory through the model's file helper, so stored
        // screenshots are cleared together with the tables.
        Model.files().delete(
            FileCache.directoryFor(DirectoryType.PROJECT_SCREENSHOT).absolutePath,
        )
    }

    /**
     * Builds one filter part: the taggable ids of project-type tag links whose tag has the given
     * category and a name matching value, each paired with the constant index so that resultsFor
     * can count distinct filters.
     */
    fun buildTagFilter(
        index: Int,
        tagCategory: LocalTag.ProjectTagCategory,
        value: String
    ): QueryBuilder {
        val query2 = QueryBuilder.SqlHelper
        val sqlQueryBuilder2 = query2.createQuery(60)
        sqlQueryBuilder2.selectColumns("local_tag_link", true, "taggable_id")
        val filterQuery = sqlQueryBuilder2.selectValue(index.toLong())
        filterQuery.from("local_tag_link")
        val joinCondition = QueryBuilder.JoinCondition(
            "local_tag",
            "_id",
            "local_tag_link",
            "tag_id",
        )
        joinCondition.addEqualsString("local_tag", "category", tagCategory.dbValue)
        // value is used as the LIKE pattern exactly as given, without the likePattern wrapping
        // applied to NAME, so wildcards apply only if the caller includes them.
        joinCondition.addCondition(
            "local_tag",
            "name",
            QueryBuilder.Operator.LIKE,
            value,
        )
        filterQuery.innerJoin(joinCondition)
        filterQuery.whereString("local_tag_link", "taggable_type", Taggable.TaggableType.PROJECT.dbValue)
        return filterQuery
    }
}
