package schema

/** The product_types table: one server type a row, read back as id, reference, name, abbreviation. */
object ProductTypeSchema {
    const val CREATE_TABLE = "CREATE TABLE product_types (_id INTEGER PRIMARY KEY,reference TEXT,name TEXT,abbreviation TEXT )"
}
