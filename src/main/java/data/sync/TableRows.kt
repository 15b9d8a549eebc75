/*
 * Pairs a table name with its rows of built values.
 */
package data.sync

class TableRows(val tableName: String, val rows: List<ValuesBuilder>)
