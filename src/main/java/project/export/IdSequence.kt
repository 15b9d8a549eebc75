package project.export

/** The ids given to the configurations of one export, in the order they are written. */
internal class IdSequence {
    var nextId: Long = 1L
}
