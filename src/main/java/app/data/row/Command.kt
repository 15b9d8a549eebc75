package app.data.row

/**
 * Base for operations bound to a registry; onFinish does nothing unless overridden.
 */
abstract class Command(val instance: DataLayerRegistry) {
    open fun onFinish() {}
}
