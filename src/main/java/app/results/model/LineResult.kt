package app.results.model

/** One series drawn in the line editor, kept by its title. */
data class LineResult(val title: String?)
