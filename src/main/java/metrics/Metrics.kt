package metrics

/**
 * Labelled values shown in the configurator's metrics overlay, in display order.
 */
class Metrics {
    @JvmField
    val entries: MutableList<Entry> = ArrayList()

    class Entry(@JvmField val label: String, @JvmField val value: String)
}
