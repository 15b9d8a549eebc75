/*
 * Builds the CREATE TABLE statements for documents and documents_temp from one shared function, so
 * both tables get identical columns and the same unique key, and holds the index SQL for each.
 * TABLE_NAME holds a whole statement, not a bare name. DocumentsTempTable is a separate object, so
 * its strings are built only when it is first accessed.
 */
package app.db.tables

import app.db.temp.IndexSqlBuilder
import com.google.common.base.Joiner
import data.sync.QueryBuilder
import java.util.Arrays

object DocumentsTable {
    val TABLE_NAME: String = DocumentsSchema.createTableStatement("documents")
    val FILEABLE_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "fileable_id",
            "file_type",
            "fileable_type",
        )
    /**
     * Covers the same three columns as FILEABLE_INDEX_SQL, passed to the builder in a different
     * order with file_type first.
     */
    val FILE_TYPE_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "file_type",
            "fileable_type",
            "fileable_id",
        )
    val DOWNLOAD_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "downloaded",
            "ignored",
        )
    val INTERNAL_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "documents",
            QueryBuilder.SortOrder.ASC,
            "internal_id",
            "internal_type",
        )

    private object DocumentsSchema {
        // Joins the key columns with commas into a table constraint placed after the last column,
        // so a statement ends in last_modification DATETIME, UNIQUE
        // (internal_type,fileable_type,internal_id) ON CONFLICT ABORT ). Under ON CONFLICT ABORT,
        // SQLite rejects a statement that repeats that triple and undoes that statement's changes.
        fun createTableStatement(tableName: String?): String {
            @Suppress("ktlint:standard:max-line-length")
            val columns =
                arrayOf("internal_type", "fileable_type", "internal_id")
            val builder = StringBuilder(" UNIQUE (")
            Joiner.on(',').appendTo(builder, Arrays.asList(*columns))
            val uniqueClause = builder.append(") ON CONFLICT ABORT ").toString()
            return "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY," +
                "internal_id INTEGER," +
                "internal_type TEXT," +
                "url VARCHAR," +
                "size INTEGER," +
                "position INTEGER," +
                "fileable_id INTEGER," +
                "fileable_type VARCHAR," +
                "file_type VARCHAR," +
                "directory VARCHAR," +
                "downloaded BOOLEAN NOT NULL," +
                "ignored BOOLEAN NOT NULL," +
                "last_modification DATETIME," +
                uniqueClause +
                " )"
        }
    }

    object DocumentsTempTable {
        val TABLE_NAME: String = DocumentsSchema.createTableStatement("documents_temp")
        val INDEX_SQL =
            IndexSqlBuilder.createIndexSql(
                "documents_temp",
                QueryBuilder.SortOrder.ASC,
                "internal_id",
                "internal_type",
                "last_modification",
            )
    }
}
