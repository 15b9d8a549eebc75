package app.provider

/**
 * Base of the stores that serve an imported JSON project instead of the database. importer is
 * the importer whose JSON they read.
 */
abstract class AbstractJsonProvider(@JvmField val importer: Any)
