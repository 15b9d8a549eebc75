package errors

/** A report file could not be written or replaced. */
class ReportException(message: String) : RuntimeException(message)
