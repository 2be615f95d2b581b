package dorrerix.ui.message

/** A page of the message tab that MessageFragment can ask to reload its messages. */
interface MessageView {
    /** Reloads the first page of messages. */
    fun refreshMessages()
}
