/*
 * Holds one DataLayerRegistry, fixed at construction, in a read-only property.
 */
package app.data.row

class Holder(
    val instance: DataLayerRegistry,
)
