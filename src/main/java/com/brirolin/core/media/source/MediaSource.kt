/*
 * Base for frame producers that feeds two listener sets: dispatchFrame feeds the primary set and
 * dispatchSecondaryFrame the secondary one. It also keeps the audio and video flags and an
 * optional result callback. dispatchFrame runs the observer once, on the first frame after
 * firstFrame is set. Listeners must not be added or removed from inside a listener callback, since
 * HashSet iteration would then throw ConcurrentModificationException.
 */
package com.brirolin.core.media.source

import androidx.core.util.Consumer
import app.events.Callback
import com.brirolin.core.data.structure.Ret

/**
 * Subclasses set the audio and video flags through the protected setters and push frames
 * through dispatchFrame.
 */
open class MediaSource {
    /**
     * HashSet gives no delivery order, and a listener added twice is held only once.
     */
    private val listeners = HashSet<Consumer<MediaFrame>>()
    private val secondaryListeners = HashSet<Consumer<MediaFrame>>()
    private var resultCallback: Consumer<Ret>? = null
    /**
     * Invoked by dispatchFrame only while firstFrame is true.
     */
    private var observer: Callback? = null

    var isAudioEnabled = false
        private set
    /**
     * Starts true so the very first dispatchFrame triggers the observer, and it is cleared after
     * every dispatch.
     */
    private var firstFrame = true
    var isVideoEnabled = false
        private set


    fun addListener(l: Consumer<MediaFrame>) {
        if (!listeners.contains(l)) {
            listeners.add(l)
        }
    }

    fun removeListener(l: Consumer<MediaFrame>) {
        if (listeners.contains(l)) {
            listeners.remove(l)
        }
    }

    fun addSecondaryListener(l: Consumer<MediaFrame>) {
        if (!secondaryListeners.contains(l)) {
            secondaryListeners.add(l)
        }
    }

    fun removeSecondaryListener(l: Consumer<MediaFrame>) {
        if (secondaryListeners.contains(l)) {
            secondaryListeners.remove(l)
        }
    }

    fun setObserver(observer: Callback?) {
        this.observer = observer
    }


    fun setResultCallback(callback: Consumer<Ret>?) {
        resultCallback = callback
    }

    /**
     * The base type is 0, and subclasses may override it.
     */
    open fun getType(): Int {
        return 0
    }

    protected fun updateResultCallback(callback: Consumer<Ret>?) {
        resultCallback = callback
    }

    protected fun getResultCallback(): Consumer<Ret>? {
        return resultCallback
    }

    protected fun updateObserver(callback: Callback?) {
        observer = callback
    }

    protected fun getObserver(): Callback? {
        return observer
    }

    protected fun updateAudioEnabled(isAudioEnabled: Boolean) {
        this.isAudioEnabled = isAudioEnabled
    }

    protected fun updateVideoEnabled(isVideoEnabled: Boolean) {
        this.isVideoEnabled = isVideoEnabled
    }


    protected fun isVideoOn(): Boolean {
        return isVideoEnabled
    }

    protected fun isAudioOn(): Boolean {
        return isAudioEnabled
    }

    protected fun isFirstFrame(): Boolean {
        return firstFrame
    }

    protected fun setFirstFrame(firstFrame: Boolean) {
        this.firstFrame = firstFrame
    }

    /**
     * Listeners run on the caller's thread before the observer. For example, after
     * setFirstFrame(true) the next frame fires the observer and the one after does not.
     */
    protected fun dispatchFrame(avFrames: MediaFrame) {
        for (consumer in listeners) {
            consumer.accept(avFrames)
        }

        if (firstFrame) {
            observer?.invoke()
        }

        firstFrame = false
    }

    /**
     * Secondary frames never touch firstFrame or the observer.
     */
    protected fun dispatchSecondaryFrame(avFrames: MediaFrame) {
        for (consumer in secondaryListeners) {
            consumer.accept(avFrames)
        }
    }

    /**
     * Writes the same field as updateAudioEnabled, but this setter is public and open for
     * subclasses to override.
     */
    open fun setAudioEnabled(enabled: Boolean) {
        this.isAudioEnabled = enabled
    }

    open fun setVideoEnabled(enabled: Boolean) {
        this.isVideoEnabled = enabled
    }
}
