/*
 * Converts a non-null map to a ValueMap with the flag true, and throws NullPointerException on
 * null.
 */
package app.api.calls

import data.sync.ValueMap

internal object ContentResultMapper : (Map<String, Any>?) -> ValueMap {
    override fun invoke(content: Map<String, Any>?): ValueMap {
        return ValueMap(content!!, true)
    }

}
