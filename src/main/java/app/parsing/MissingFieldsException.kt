/*
 * A format error that also carries the names of the missing fields.
 */
package app.parsing

import errors.FormatException

class MissingFieldsException(val missingFields: List<String>, message: String?, cause: Throwable?) : FormatException(message, cause)
