package schema

/** The shade_types table: one server type a row, read back as id, reference, name, abbreviation. */
object ShadeTypeSchema {
    const val CREATE_TABLE = "CREATE TABLE shade_types (_id INTEGER PRIMARY KEY,reference TEXT,name TEXT,abbreviation TEXT )"
}
