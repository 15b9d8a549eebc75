package app.cache.tables

/** The cache tables' base, named as the table files name it. */
typealias AbstractCacheTable = BaseTable
