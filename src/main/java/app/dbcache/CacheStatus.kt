package app.dbcache

/**
 *
 * Contains the current status of the database.
 *
 * [NEEDS_POST_PROCESS], [FILES_TO_DOWNLOAD] & [OUTDATED] all mark the database as not usable.
 *
 */
enum class CacheStatus constructor(val isUsable: Boolean) {
    EMPTY(false),
    FILES_TO_DOWNLOAD(false),
    NEEDS_POST_PROCESS(false),
    /**
     * Only OK and REFRESH_RECOMMANDED are usable. EMPTY is unusable too.
     */
    OK(true),
    OUTDATED(false),
    REFRESH_RECOMMANDED(true);
}
