package events

/**
 * An event posted through EventCenter: its name (the socket event, e.g. "doorbell") and its data
 * as JSON text.
 */
data class DataEvent(val name: String, val data: String)
