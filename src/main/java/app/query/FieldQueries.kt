/*
 * Declares one field lookup for owner ids of a single fieldable type.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.fields.FieldableType

interface FieldQueries {
    fun findFields(ownerIds: Collection<Long>, fieldableType: FieldableType): Row
}
