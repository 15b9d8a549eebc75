/*
 * Checked exception whose message is the given text, which may be null.
 */
package app.error2

class ApplicationException(additionalInformation: String?) : Exception(additionalInformation) {
    companion object
}
