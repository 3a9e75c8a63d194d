/*
 * A non-visual LifecycleOwner with the same state machine as the UI component: create, resume,
 * pause and destroy drive its registry and cascade to bound child view models. Children move
 * before this object on resume, pause and destroy, and the subclass hook runs last in each.
 * Children sit in a hash set, so their relative callback order is not defined.
 */
package com.brirolin.module.base.ui.architecture

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Classname：LifecycleViewModel
 */
abstract class LifecycleViewModel : LifecycleOwner {

    private var created = false
    private var resumed = false

    /**
     * Hash set: duplicate binds are ignored and iteration order is unspecified.
     */
    private val childViewModels = hashSetOf<LifecycleViewModel>()

    private val lifecycleRegistry = LifecycleRegistry(this)

    val isCreated: Boolean
        get() = created

    protected abstract fun onCreate()

    val isResumed: Boolean
        get() = resumed

    protected open fun onResume() {}

    protected open fun onPause() {}

    protected open fun onDestroy() {}

    @MainThread
    fun create() {
        if (created) return
        created = true
        // The registry reaches CREATED before onCreate runs, so code in onCreate already sees that
        // state.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        onCreate()
    }

    @MainThread
    fun resume() {
        if (!created || resumed) return
        childViewModels.forEach {
            it.resume()
        }
        resumed = true
        // Moving from CREATED to RESUMED, the registry also dispatches ON_START to observers
        // before ON_RESUME.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        onResume()
    }

    @MainThread
    fun pause() {
        if (!created || !resumed) return
        childViewModels.forEach {
            it.pause()
        }
        resumed = false
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        onPause()
    }

    @MainThread
    fun destroy() {
        if (!created) return
        // Guarantees ON_PAUSE precedes ON_DESTROY for observers and that children are paused
        // before being destroyed.
        if (resumed) {
            pause()
        }
        childViewModels.forEach {
            it.destroy()
        }
        childViewModels.clear()
        // With created false, isCreated reports false and later resume, pause or destroy calls
        // return early.
        created = false
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        onDestroy()
    }

    @MainThread
    protected fun bindChildViewModel(viewModel: LifecycleViewModel) {
        viewModel.create()
        childViewModels.add(viewModel)
        if (resumed) {
            viewModel.resume()
        }
    }

    @MainThread
    protected fun unbindChildViewModel(viewModel: LifecycleViewModel) {
        // Ignores an instance that was never created or is already destroyed; destroy handles
        // pausing.
        if (viewModel.isCreated) {
            viewModel.destroy()
            childViewModels.remove(viewModel)
        }
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }
}
