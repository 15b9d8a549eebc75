package app.results.model

/** What the user asked of an editor's history. */
enum class ResultAction {
    CLEAR_ALL,
    UNDO,
    REDO,
    VALIDATE,
}
