/*
 * Stores analytics events in an analytics table and serves them back as an ElementStore: addFilter
 * writes one row per event, observeElement reads the rows at or after a timestamp, and removeIds
 * deletes rows by their _id. createTable must run before any of these, and dropTable removes the
 * table with all its rows. Every call goes through the database that the StorageManager holds.
 */
package app.capture.storage

import analytics.AnalyticsRecorder
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.persistence.ElementStore
import data.sync.QueryBuilder
import data.sync.RowReader.DataType.LONG
import data.sync.RowReader.DataType.STRING
import data.sync.ValuesBuilder

class AnalyticsTable(storage: StorageManager, dataType: DataLayerRegistry.DataLayerType) :
    Table(storage),
    ElementStore {
    /**
     * Writes one event as one row; every column other than _id is declared NOT NULL in
     * createTable, so the row needs all six values.
     */
    override fun addFilter(analyticEvent: AnalyticsRecorder.AnalyticEvent) {
        val dataValues = ValuesBuilder()
        dataValues.put("timestamp", analyticEvent.timestamp)
        dataValues.putString("action", analyticEvent.action)
        dataValues.put("c_id", analyticEvent.catalogId)
        dataValues.put("f_id", analyticEvent.furnitureId)
        dataValues.putString("f_ref", analyticEvent.furnitureReference)
        dataValues.putString("f_c_ref", analyticEvent.furnitureClientReference)
        database().insert("analytics", dataValues)
    }

    // region ElementStore
    override fun observeElement(timestamp: Long): Row {
        val queryBuilder: QueryBuilder = QueryBuilder.createQuery(100)
        queryBuilder.selectColumns(
            "analytics",
            true,
            "_id",
            "timestamp",
            "action",
            "c_id",
            "f_id",
            "f_ref",
            "f_c_ref",
        )
        queryBuilder.from("analytics")
        queryBuilder.whereLongCondition(
            "analytics",
            "timestamp",
            QueryBuilder.Operator.MORE_OR_EQUAL,
            timestamp,
        )
        // The type list follows the selected columns in order, _id to f_c_ref, so a reader takes
        // index 2 as a string and index 3 as a long.
        return database().query(
            queryBuilder.toString(),
            LONG,
            LONG,
            STRING,
            LONG,
            LONG,
            STRING,
            STRING,
        )
    }

    // endregion
    override fun dropTable() {
        database().execute("DROP TABLE IF EXISTS analytics")
    }

    override fun removeIds(ids: List<Long>) {
        database().delete("analytics", QueryBuilder.inClause("analytics", "_id", ids))
    }

    override fun createTable() {
        database().execute(
            ("CREATE TABLE analytics (" +
                "_id INTEGER PRIMARY KEY," +
                "timestamp DATETIME NOT NULL," +
                "action TEXT NOT NULL," +
                "c_id INTEGER NOT NULL," +
                "f_id INTEGER NOT NULL," +
                "f_ref TEXT NOT NULL," +
                "f_c_ref TEXT NOT NULL" +
                " )"),
        )
    }
}
