/*
 * Callback contract receiving a string value, possibly null, with its index.
 */
package listeners

interface StringIndexListener {
    fun onValueChanged(value: String?, index: Int)
}
