/*
 * A LifecycleOwner for a piece of UI that drives its own LifecycleRegistry and any bound child
 * components and view models through create, resume, pause and destroy. The created and resumed
 * flags make every transition idempotent, so repeated or out-of-order calls return early. On
 * resume and pause, child components move first, then this registry, then child view models, then
 * the subclass hook. Destroy pauses first when needed, so observers see ON_PAUSE before
 * ON_DESTROY.
 */
package com.brirolin.module.base.ui.architecture

import android.content.Context
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Classname：LifecycleUiComponent
 */
abstract class LifecycleUiComponent(
    val context: Context
) : LifecycleOwner {

    private var created = false
    private var resumed = false

    /**
     * Linked set so child components receive callbacks in the order they were bound.
     */
    private val uiComponents = linkedSetOf<LifecycleUiComponent>()
    private val viewModels = linkedSetOf<LifecycleViewModel>()

    /**
     * Receives events only from the transition methods below.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    protected abstract fun onCreate()

    protected open fun onResume() {}
    protected open fun onPause() {}

    protected open fun onDestroy() {}

    val isCreated: Boolean
        get() = created

    val isResumed: Boolean
        get() = resumed

    @MainThread
    fun create() {
        if (created) return
        created = true
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        onCreate()
    }

    @MainThread
    fun resume() {
        // Returns before create, after destroy (which clears created) and when already resumed;
        // calling resume twice sends ON_RESUME once.
        if (!created || resumed) return
        uiComponents.forEach {
            it.resume()
        }
        resumed = true
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        viewModels.forEach {
            it.resume()
        }
        onResume()
    }

    @MainThread
    fun pause() {
        if (!created || !resumed) return
        uiComponents.forEach {
            it.pause()
        }
        resumed = false
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        viewModels.forEach {
            it.pause()
        }
        onPause()
    }

    @MainThread
    fun destroy() {
        if (!created) return
        // Pausing here means children and observers are paused before they are destroyed.
        if (resumed) {
            pause()
        }
        uiComponents.forEach {
            it.destroy()
        }
        // Child components are destroyed and forgotten before this registry reaches DESTROYED.
        uiComponents.clear()
        created = false
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        viewModels.forEach {
            it.destroy()
        }
        onDestroy()
    }

    @MainThread
    protected fun bindChildUiComponent(component: LifecycleUiComponent) {
        // The child is created before it is stored; if this component is already resumed the child
        // is resumed straight away.
        component.create()
        uiComponents.add(component)
        if (resumed) {
            component.resume()
        }
    }

    @MainThread
    protected fun unbindChildUiComponent(component: LifecycleUiComponent) {
        // No explicit pause is needed because destroy pauses a resumed child itself.
        if (component.created) {
            component.destroy()
            uiComponents.remove(component)
        }
    }

    protected fun bindChildViewModel(viewModel: LifecycleViewModel) {
        viewModel.create()
        viewModels.add(viewModel)
        if (resumed) {
            viewModel.resume()
        }
    }

    protected fun unbindChildViewModel(viewModel: LifecycleViewModel) {
        if (viewModel.isCreated) {
            if (viewModel.isResumed) {
                viewModel.pause()
            }
            viewModel.destroy()
            viewModels.remove(viewModel)
        }
    }

    /**
     * Exposes the registry so observers follow this component's transitions.
     */
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

}
