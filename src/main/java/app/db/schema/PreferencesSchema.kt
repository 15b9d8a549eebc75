/*
 * Lazily builds the preferences table CREATE statement, with a UNIQUE constraint on key that
 * aborts on conflict.
 */
package app.db.schema

import com.google.common.base.Joiner

object PreferencesSchema {
    /**
     * Joiner appends the one-element column list after " UNIQUE (", so the text ends in "UNIQUE
     * (key) ON CONFLICT ABORT  )".
     */
    val createPreferencesStatement: String by lazy {
        StringBuilder("CREATE TABLE preferences (_id INTEGER PRIMARY KEY,key INTEGER,value TEXT,")
            .append(
                Joiner.on(',').appendTo(StringBuilder(" UNIQUE ("), arrayOf("key").asList())
                    .append(") ON CONFLICT ABORT ")
                    .toString(),
            )
            .append(" )")
            .toString()
    }
    /**
     * Differs from the statement above only by the missing space before the opening parenthesis.
     */
    val createPreferencesStatementCompact: String by lazy {
        StringBuilder("CREATE TABLE preferences(_id INTEGER PRIMARY KEY,key INTEGER,value TEXT,")
            .append(
                Joiner.on(',').appendTo(StringBuilder(" UNIQUE ("), arrayOf("key").asList())
                    .append(") ON CONFLICT ABORT ")
                    .toString(),
            )
            .append(" )")
            .toString()
    }
}
