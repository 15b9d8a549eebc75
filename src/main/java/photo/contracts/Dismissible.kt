package photo.contracts

/**
 * Contract for views that can be dismissed.
 */
interface Dismissible {

    /**
     * Takes no arguments and returns nothing; implementers react to their own dismissal.
     */
    fun onDismiss()
}
