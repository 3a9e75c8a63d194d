/*
 * An AppCompatActivity base that forwards its own resume, pause and destroy callbacks to UI
 * components and view models attached with the bind methods. Binding creates the object at once
 * and resumes it if the activity is already resumed, so late additions catch up. Components are
 * visited before view models, each in bind order. Teardown runs at most once, early in onPause
 * when the activity is finishing or else in onDestroy.
 */
package com.brirolin.module.base.ui.architecture

import androidx.appcompat.app.AppCompatActivity

/**
 * Classname：LifecycleComponentsActivity
 * Description：管理多个组件/ViewModel的Activity
 */
open class LifecycleComponentsActivity : AppCompatActivity() {

    /**
     * True between onResume and the next onPause; the bind methods read it to decide whether a new
     * object must be resumed immediately.
     */
    private var activityResumed = false
    /**
     * Guards performDestroy, which both onDestroy and a finishing onPause call, so the destroy
     * cascade runs once.
     */
    private var activityDestroyPerformed = false

    /**
     * Linked sets keep bind order for every callback and ignore a second bind of the same
     * instance.
     */
    private val boundUiComponents = linkedSetOf<LifecycleUiComponent>()
    private val boundViewModels = linkedSetOf<LifecycleViewModel>()

    private fun performDestroy() {
        if (activityDestroyPerformed) return
        activityDestroyPerformed = true
        boundUiComponents.forEach {
            it.destroy()
        }
        boundViewModels.forEach {
            it.destroy()
        }
    }

    protected fun bindUiComponent(component: LifecycleUiComponent) {
        component.create()
        boundUiComponents.add(component)
        if (activityResumed) {
            component.resume()
        }
    }

    protected fun bindViewModel(viewModel: LifecycleViewModel) {
        viewModel.create()
        boundViewModels.add(viewModel)
        if (activityResumed) {
            viewModel.resume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        performDestroy()
    }

    override fun onPause() {
        super.onPause()
        activityResumed = false
        boundUiComponents.forEach {
            it.pause()
        }
        boundViewModels.forEach {
            it.pause()
        }
        // A finishing activity tears down bound objects at pause time; the later onDestroy then
        // returns at the flag.
        if (isFinishing) {
            performDestroy()
        }
    }

    override fun onResume() {
        super.onResume()
        activityResumed = true
        boundUiComponents.forEach {
            it.resume()
        }
        boundViewModels.forEach {
            it.resume()
        }
    }

    /**
     * Does nothing for a component that is not created.
     */
    protected fun unbindUiComponent(component: LifecycleUiComponent) {
        if (component.isCreated) {
            if (component.isResumed) {
                component.pause()
            }
            component.destroy()
            boundUiComponents.remove(component)
        }
    }

    protected fun unbindViewModel(viewModel: LifecycleViewModel) {
        if (viewModel.isCreated) {
            if (viewModel.isResumed) {
                viewModel.pause()
            }
            viewModel.destroy()
            boundViewModels.remove(viewModel)
        }
    }
}
