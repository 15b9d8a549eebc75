package diagnostics

/** The steps whose timing the [Diagnostics] recorder marks. */
enum class DiagnosticEvent {
    DB_LOAD_START,
    DB_LOAD_END,
    MODEL3D_LOAD_START,
    MODEL3D_LOAD_END,
    MODEL3D_PREPARATION_START,
    MODEL3D_PREPARATION_END,
}
