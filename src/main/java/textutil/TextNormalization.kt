package textutil

private val WHITESPACE_RUN = Regex("\\s+")

/** text trimmed, with each run of whitespace (line breaks included) made one space. */
fun normalizeText(text: String): String = text.trim().replace(WHITESPACE_RUN, " ")
