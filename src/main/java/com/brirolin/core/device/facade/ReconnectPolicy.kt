/*
 * Decides whether a failed connection should retry, and restarts that decision when reset.
 */
package com.brirolin.core.device.facade

abstract class ReconnectPolicy {

    abstract fun shouldReconnect(): Boolean

    abstract fun reset()

}
