/*
 * Flattens sendables into one ordered upload map, where list sendables add rows and object
 * sendables each add one nested map.
 */
package com.talrerel.quadenix.core.model.objects.server.upload

abstract class Quote(
    private val sendables: List<Sendable>
) {

    open fun toSimpleMap(): MutableMap<String, Any> {
        val quoteMap: MutableMap<String, Any> = LinkedHashMap()
        val listMap: MutableMap<String, MutableList<Any>> = LinkedHashMap()
        val objectMap: MutableMap<String, Any> = LinkedHashMap()
        for (sendable in sendables) {
            if (sendable is SendableList) {
                val listName = sendable.attributeName()
                // Lists with the same attribute name are concatenated in input order.
                listMap.getOrPut(listName) { ArrayList() }.addAll(sendable.toSimpleMaps())
            } else if (sendable is SendableObject) {
                objectMap[sendable.attributeName()] = sendable.toSimpleMap()
            } else {
                throw IllegalArgumentException("Unsupported sendable class")
            }
        }
        quoteMap.putAll(listMap)
        // Objects are put last, so an object key equal to a list key replaces that list.
        quoteMap.putAll(objectMap)
        return quoteMap
    }
}
