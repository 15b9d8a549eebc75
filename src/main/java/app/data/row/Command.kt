package app.data.row

/**
 * Base for operations bound to a registry; onFinish does nothing unless overridden.
 */
abstract class Command(val instance: DataLayerRegistry) {
    /** The registry, under the name the data layers read it by. */
    val delegate: DataLayerRegistry get() = instance

    open fun onFinish() {}
}
