package events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-process event bus: post() hands the event to every registered listener on the caller's
 * thread (SocketIoManager posts the doorbell ring it receives from the server).
 */
object EventCenter {

    fun interface Listener {
        fun onEvent(event: DataEvent)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun post(event: DataEvent) {
        for (listener in listeners) {
            listener.onEvent(event)
        }
    }
}
