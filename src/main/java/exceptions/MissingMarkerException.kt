package exceptions

/**
 * Unchecked. The marker file of a document could not be found or downloaded; the message is the
 * text shown to the user.
 */
class MissingMarkerException(detailMessage: String) : RuntimeException(detailMessage)
