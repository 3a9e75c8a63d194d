/*
 * Turns raw device records into DeviceItem objects and then overlays extra per-device data onto
 * them. toDeviceItem builds a new item by copying every non-null field of a DeviceBasicResp,
 * converting some string values to numbers. The three apply methods mutate an existing item in
 * place and write disjoint fields, so they can run in any order after the item is built. Each step
 * also stores its whole source object on the item, which keeps fields that are not copied
 * reachable.
 */
package com.brirolin.feature.device.query

import com.appbase.custom.base.ServiceBought
import com.brirolin.feature.data.structure.DeviceBasicResp
import com.brirolin.feature.data.structure.DeviceBatteryResp
import com.brirolin.feature.data.structure.DeviceLocationResp
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.DeviceServiceStatusBean

object DeviceItemMapper {
// Unparsable numeric strings fall back to 0
fun toDeviceItem(deviceBasic: DeviceBasicResp): DeviceItem {
    // Each assignment below runs only when its source field is non-null, so a null field leaves
    // whatever value DeviceItem already holds instead of overwriting it with null.
    val deviceItem = DeviceItem()
    deviceBasic.abilities?.let { deviceItem.abilities = it }
    // For example, actived "1" gives 1, while "yes" fails toIntOrNull and gives 0.
    deviceBasic.actived?.let { deviceItem.actived = it.toIntOrNull() ?: 0 }
    deviceBasic.attributes?.let { deviceItem.attrs = it }
    deviceBasic.bindType?.let { deviceItem.bind_type = it.toIntOrNull() ?: 0 }
    deviceBasic.city?.let { deviceItem.city = it }
    deviceBasic.connectWay?.let { deviceItem.connect_way = it }
    deviceBasic.country?.let { deviceItem.country = it }
    deviceBasic.versionName?.let { deviceItem.current_version = it }
    deviceBasic.versionCode?.let { deviceItem.current_version_code = it }
    deviceBasic.decryptKey?.let { deviceItem.des_key = it }
    deviceBasic.productType?.let { deviceItem.device_type = it }
    deviceBasic.firmwareId?.let { deviceItem.firmware_id = it }
    deviceBasic.hasLockPassword?.let { deviceItem.has_doorlock_pwd = it }
    deviceBasic.iccid?.let { deviceItem.iccid = it }
    deviceBasic.id?.let { deviceItem.id = it.toLong() }
    deviceBasic.cover?.let { deviceItem.image_path = it }
    deviceBasic.isOnline?.let { deviceItem.is_online = it.toIntOrNull() ?: 0 }
    deviceBasic.isOpen?.let { deviceItem.is_open = it.toInt() }
    deviceBasic.isUpgrade?.let { deviceItem.is_upgrade = it.toInt() }
    deviceBasic.name?.let { deviceItem.name = it }
    deviceBasic.notice?.let { deviceItem.notice = it.toInt() }
    deviceBasic.p2pId?.let { deviceItem.p2p_id = it }
    deviceBasic.p2pPlatform?.let { deviceItem.p2p_platform = it }
    deviceBasic.p2pType?.let { deviceItem.p2p_type = it }
    deviceBasic.password?.let { deviceItem.password = it }
    // startTime is parsed as a Long with the same fallback, so "abc" becomes 0L.
    deviceBasic.startTime?.let { deviceItem.start_time = it.toLongOrNull() ?: 0L }
    deviceBasic.timezone?.let { deviceItem.timezone = it }
    deviceBasic.updateProgress?.let { deviceItem.update_progress = it }
    deviceBasic.updateStatus?.let { deviceItem.update_status = it }
    deviceBasic.uuid?.let { deviceItem.uuid = it }
    deviceBasic.iceServers?.let { deviceItem.iceServers = it }
    deviceBasic.gpsModel?.let { deviceItem.gps_model = it.toInt() }
    deviceBasic.preconnect?.let { deviceItem.preconnect = it.toInt() }
    deviceBasic.relay?.let { deviceItem.tg_relay = it }
    // The raw response is attached unconditionally, so callers can still read fields that are not
    // mapped above.
    deviceItem.deviceBasicResp = deviceBasic

    return deviceItem
}

/**
 * Copies the coordinates and speed into the item's own fields, alongside the full location
 * response.
 */
fun applyLocation(bizDevice: DeviceItem, locationResp: DeviceLocationResp) {
    bizDevice.deviceLocationResp = locationResp
    bizDevice.lat = locationResp.latitude
    bizDevice.lng = locationResp.longitude
    bizDevice.speed = locationResp.speed
}

/**
 * Copies the service flags and per-service data into the item, then converts the purchased-service
 * booleans into the 1/0 integers ServiceBought uses.
 */
fun applyServiceStatus(bizDevice: DeviceItem, serviceStatus: DeviceServiceStatusBean) {
    bizDevice.deviceServiceResp = serviceStatus
    bizDevice.should_show_super_ai = serviceStatus.is_super_ai
    bizDevice.is_directional = serviceStatus.is_directional
    bizDevice.device_notice = serviceStatus.notice
    bizDevice.ai_server_data = serviceStatus.ai
    bizDevice.car_server_data = serviceStatus.car
    bizDevice.server_data = serviceStatus.storage
    bizDevice.sim_server_data = serviceStatus.sim
    bizDevice.foreignServiceHook = serviceStatus.foreign_service_hook

    val serviceBought = ServiceBought()
    val bought = serviceStatus.bought
    // For example, bought.ai true gives ai_server = 1 and false gives 0; bought.storage feeds the
    // field named server.
    serviceBought.ai_server = if (bought.ai) 1 else 0
    serviceBought.sim_server = if (bought.sim) 1 else 0
    serviceBought.car_server = if (bought.car) 1 else 0
    serviceBought.server = if (bought.storage) 1 else 0
    bizDevice.server_bought = serviceBought
}

/**
 * Copies the low-battery, qoe and charging values into the item, alongside the full battery
 * response.
 */
fun applyBattery(bizDevice: DeviceItem, deviceBatteryResp: DeviceBatteryResp) {
    bizDevice.deviceBatteryResp = deviceBatteryResp
    bizDevice.low_battery = deviceBatteryResp.lowBattery
    bizDevice.qoe = deviceBatteryResp.qoe
    bizDevice.charging = deviceBatteryResp.charging
}
}
