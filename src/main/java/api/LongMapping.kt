package api

import app.util.ApiMapping
import data.sync.ValueMap
import data.sync.ValuesBuilder

/** Copies the long at key into column of row, and returns the long at returnedKey. */
fun ValueMap.getLongOrDefault(key: String, row: ValuesBuilder, column: String, returnedKey: String): Long =
    ApiMapping.mapLong(this, key, row, column, returnedKey)
