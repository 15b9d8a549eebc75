package app.network

/** Trims the spaces around one segment of a pipe separated list, as in "a | b" giving "a|b". */
object PipeSegmentTrimmer : (String) -> CharSequence {
    override fun invoke(segment: String): CharSequence = segment.trim()
}

/** The pipe separated list with the spaces around each separator removed; null stays null. */
fun String?.normalizePipes(): String? = PipeStrings.normalizePipeList(this)
