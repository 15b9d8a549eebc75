/*
 * Holds SQL for the analytics table: a V1 create statement, plus steps that move V1 data into a V2
 * table that adds a NOT NULL f_c_ref column.
 */
package app.db.schema

object AnalyticsSchema {
    val analyticsCreateV1: String by lazy { "CREATE TABLE analytics(_id INTEGER PRIMARY KEY,timestamp DATETIME NOT NULL,action TEXT NOT NULL,c_id INTEGER NOT NULL,f_id INTEGER NOT NULL,f_ref TEXT NOT NULL )" }
    val analyticsRenameOld: String by lazy { "ALTER TABLE analytics RENAME TO _analytics_old;" }
    val analyticsCreateV2: String by lazy { "CREATE TABLE analytics(_id INTEGER PRIMARY KEY,timestamp DATETIME NOT NULL,action TEXT NOT NULL,c_id INTEGER NOT NULL,f_id INTEGER NOT NULL,f_ref TEXT NOT NULL,f_c_ref TEXT NOT NULL )" }
    /**
     * Fills f_c_ref from f_ref to meet NOT NULL; it must run after the rename and V2 create, and
     * before _analytics_old is dropped.
     */
    val analyticsCopyOld: String by lazy { """INSERT INTO analytics(_id, timestamp, action, c_id, f_id, f_ref, f_c_ref)
                SELECT _id, timestamp, action, c_id, f_id, f_ref, f_ref
                FROM _analytics_old;
        """ }
    val analyticsDropOld: String by lazy { "DROP TABLE _analytics_old;" }
}
