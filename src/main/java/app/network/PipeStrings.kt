package app.network

object PipeStrings {
var sharedText: String = ""

/**
 * Normalize a pipe |  separated string to remove spaces surrounding the | separator
 */
fun normalizePipeList(pipeList: String?): String? {
    // Null stays null, and " a | b |c " becomes "a|b|c".
    return pipeList?.split('|')?.joinToString(separator) { it.trim() }
}

/** Set by AppController from its settings. */
var separator: String = "|"
}
