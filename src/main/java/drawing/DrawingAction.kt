package drawing

/**
 * The actions the line drawing editor can take at the moment: clear every line, redo, undo.
 */
enum class DrawingAction {
    CLEAR_ALL,
    REDO,
    UNDO,
}
