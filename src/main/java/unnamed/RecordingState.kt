package unnamed

/**
 * State of the recording shown on the record screen: the note attached to it, null while it has
 * none (the note icon is then hidden).
 */
class RecordingState {
    var noteState: Any? = null
}
