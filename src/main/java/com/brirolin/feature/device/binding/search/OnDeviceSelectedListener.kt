/*
 * Receives the device a user taps in the search list.
 */
package com.brirolin.feature.device.binding.search

fun interface OnDeviceSelectedListener {

    fun onDeviceSelected(device: SearchedDevice)
}
