/*
 * Rule that maps a device to an activity class, or returns null to defer.
 */
package app.videocall

import com.tg.data.bean.DeviceItem

interface DestinationResolver {

    fun resolveClass(deviceItem: DeviceItem): Class<*>?

}
