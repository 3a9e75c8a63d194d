/*
 * Searches the local network for wired devices with LanDeviceSearcher. Each string the searcher
 * reports becomes a SearchedDevice identity, and the list goes to refresh(). A search that finds
 * nothing is reported as a timeout, and this screen hides the not-found link.
 */
package com.brirolin.feature.device.binding.search

import com.brirolin.ai.core.router.annotations.Destination
import com.tg.appcommon.android.ToastUtils
import com.brirolin.base.toolkit.isAlive
import app.lan.LanDeviceSearcher

@Destination(
    url = "router://brirolin-ai/binding/search/wired",
    description = "设备添加|有线设备搜索"
)
class DeviceBindingWiredSearchActivity : DeviceBindingSearchActivity() {

    private var scanner: LanDeviceSearcher? = null

    override fun onDestroy() {
        super.onDestroy()
        // The searcher is stopped after the base class has cancelled its timers.
        scanner?.stop()
    }

    override fun onSearchTimeout() {
        super.onSearchTimeout()
        ToastUtils.showToastTextOnUi("没搜到！！！")
    }

    override fun search() {
        super.search()
        scanner = LanDeviceSearcher.create(
            this,
            object : LanDeviceSearcher.SearchCallback {
                override fun onFinished(result: List<String>?) {
                    // Results are dropped when isAlive() is false, so a late callback does not
                    // touch a finished screen.
                    if (!isAlive()) {
                        return
                    }
                    val new = mutableListOf<SearchedDevice>()
                    result?.forEach {
                        new.add(SearchedDevice(identity = it))
                    }
                    refresh(new)
                }

                override fun onNoDevice() {
                    if (!isAlive()) {
                        return
                    }
                    onSearchTimeout()
                }
            }
        )
        scanner?.start()
    }

    override fun shouldShowDeviceNotFound() = false
}
