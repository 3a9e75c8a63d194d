/*
 * Keeps a set of Instruction consumers and hands each dispatched event to every one of them, while
 * subclasses decide through handleEvent what an incoming event triggers.
 */
package com.brirolin.core.device.facade

import androidx.core.util.Consumer

/**
 * 设备事件广播器
 */
abstract class EventBroadcaster {

    /**
     * Being a set, the same listener is held at most once.
     */
    private val listeners = HashSet<Consumer<Instruction>>()

    /**
     * 处理事件
     * @param event 事件
     */
    abstract fun handleEvent(event: Instruction)

    /**
     * 移除监听器
     */
    fun removeListener(listener: Consumer<Instruction>) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * 添加监听器
     */
    fun addListener(listener: Consumer<Instruction>) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * 分发事件
     * @param event 事件
     */
    fun dispatchEvent(event: Instruction) {
        // The call order follows the HashSet, not the order of adding.
        listeners.forEach {
            it.accept(event)
        }
    }
}
