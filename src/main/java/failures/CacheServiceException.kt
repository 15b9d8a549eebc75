package failures

/** The cache service cannot go on (no network for the download, ...); the message is shown to the user. */
class CacheServiceException(message: String) : RuntimeException(message)
