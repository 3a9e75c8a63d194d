/*
 * Runs the shared device-search screen. onCreate builds the list and the not-found link, then
 * startSearching() arms a 90-second timeout, calls the subclass's search() and starts a
 * once-per-second countdown in the header text. Subclasses report what they find through
 * refresh(), which stops both timers when the list is not empty. Tapping an entry finishes the
 * screen with that device's identity as the result. Both handlers post to the main looper, so
 * countdown ticks, the timeout and UI updates all run on one thread, and onDestroy cancels both
 * handlers.
 */
package com.brirolin.feature.device.binding.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.tg.appcommon.android.ToastUtils
import com.brirolin.base.toolkit.StatusBarUtils
import com.brirolin.base.toolkit.finishWithResult
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.base.toolkit.removeAllCallbacks
import com.brirolin.base.toolkit.show
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceSearchBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

open class DeviceBindingSearchActivity : LifecycleComponentsActivity() {

    companion object {

        @Deprecated("")
        private val TAG = "_DeviceBinding_DeviceBindingSearchActivity_"

        @Deprecated("")
        private const val ONE_SECOND = 1000L

        @Deprecated("")
        private const val SEARCH_DEVICE_TIMEOUT = 90
    }

    private lateinit var binding: ActivityBindingDeviceSearchBinding

    private lateinit var listAdapter: DeviceSearchAdapter

    /**
     * Carries the single timeout post. It is kept apart from countDownHandler so the countdown can
     * end on its own without cancelling the timeout.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    private val countDownHandler = Handler(Looper.getMainLooper())

    /**
     * Seconds shown in the header; startSearching() resets it to SEARCH_DEVICE_TIMEOUT.
     */
    private var timeLeft = SEARCH_DEVICE_TIMEOUT

    // Shows the remaining seconds, ticking once per second until zero.
    private fun countDown() {
        // The decrement comes first, so the first call from startSearching() shows 89, not 90. The
        // plain text appears on the 89th tick, about one second before the 90 000 ms timeout
        // fires.
        timeLeft--
        if (timeLeft > 0) {
            binding.searchText.text = "正在搜索设备(${timeLeft})"
            countDownHandler.postDelayed({ countDown() }, ONE_SECOND)
        } else {
            binding.searchText.text = "正在搜索设备..."
            countDownHandler.removeAllCallbacks()
        }
    }

    private fun startSearching() {
        timeLeft = SEARCH_DEVICE_TIMEOUT
        // Both handlers are cleared first so that repeating a start cannot leave an earlier
        // timeout or countdown chain pending.
        timeoutHandler.removeAllCallbacks()
        countDownHandler.removeAllCallbacks()
        timeoutHandler.postDelayed({
            onSearchTimeout()
        }, SEARCH_DEVICE_TIMEOUT * ONE_SECOND)
        // search() runs after the timeout is posted, so a subclass that reports results at once
        // can still cancel it through refresh().
        search()
        countDown()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02)
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceSearchBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        supportActionBar?.hide()
        listAdapter = DeviceSearchAdapter(listener = createOnSelectedListener())
        binding.list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.list.adapter = listAdapter
        // Subclasses choose this through shouldShowDeviceNotFound(). Tapping the link invokes the
        // same callback as the timeout.
        binding.deviceNotFound.visibility =
            if (shouldShowDeviceNotFound()) View.VISIBLE else View.GONE
        binding.deviceNotFound.invokeOnClick {
            onSearchTimeout()
        }
        startSearching()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both handlers are cleared here so that no countdown tick or timeout runs against a
        // destroyed screen.
        timeoutHandler.removeAllCallbacks()
        countDownHandler.removeAllCallbacks()
    }

    protected fun refresh(result: List<SearchedDevice>) {
        // Only a non-empty result stops the timers. An empty one just clears the list while the
        // countdown and timeout keep running.
        if (result.isNotEmpty()) {
            binding.list.show()
            timeoutHandler.removeAllCallbacks()
            binding.searchText.text = "正在搜索设备..."
            countDownHandler.removeAllCallbacks()
        }
        listAdapter.setDevices(result)
    }

    private fun createOnSelectedListener(): OnDeviceSelectedListener {
        return OnDeviceSelectedListener { device ->
            finishWithResult(
                Intent().apply { putExtra("param_searched_device_identity", device.identity) }
            )
        }
    }

    /**
     * By default the not-found link is shown.
     */
    protected open fun shouldShowDeviceNotFound() = true

    /**
     * Called by the timeout, by the not-found link and by subclasses when a scan fails. Both
     * subclasses call super and so keep this toast.
     */
    protected open fun onSearchTimeout() {
        ToastUtils.showToastTextOnUi("超时处理")
    }

    /**
     * Hook where subclasses start their scan; startSearching() calls it once per start.
     */
    protected open fun search() {}
}
