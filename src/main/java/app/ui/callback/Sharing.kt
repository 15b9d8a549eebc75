/*
 * Declares callbacks signalling when a send begins and when it ends.
 */
package app.ui.callback

interface Sharing {
    fun onSendStarted()

    fun onSendFinished()
}
