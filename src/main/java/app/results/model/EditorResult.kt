package app.results.model

/** One page of the mask editor: the path of its exported mask and the page's text. */
data class EditorResult(val path: String, val text: String?)
