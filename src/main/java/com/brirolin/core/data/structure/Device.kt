package com.brirolin.core.data.structure

import com.appbase.custom.base.RtcIceServer
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import java.io.Serializable

/**
 * device info data structure
 */
@Deprecated("")
@NotProguard
data class Device(
    // Device id
    @SerializedName("id")
    var id: Long? = 0,
    // Device global identifier
    @SerializedName("uuid")
    var uuid: String? = "",
    // Device custom name
    @SerializedName("name")
    var name: String? = "",
    // Device product type
    @SerializedName("device_type")
    var productType: String? = "",
    // Device cover picture
    @SerializedName("image_path")
    var cover: String? = "",
    // Device ability json
    @SerializedName("abilities")
    var abilities: String? = "",
    // Device attributes json
    @SerializedName("attrs")
    var attributes: String? = "",
    // Device P2P password
    @SerializedName("password")
    var password: String? = "",
    // Device P2P type
    @SerializedName("p2p_type")
    var p2pType: String? = "",
    // Device P2P Identifier
    @SerializedName("p2p_id")
    var p2pId: String? = "",
    // Device P2P Platform
    @SerializedName("p2p_platform")
    var p2pPlatform: String? = "",
    // Device decrypt key
    @SerializedName("des_key")
    var decryptKey: String? = "",
    // P2P preconnect flag
    @SerializedName("preconnect")
    var preConnect: Int? = 0,
    // Relay server info
    @SerializedName("tg_relay")
    var relay: String? = "",
    // Device online status (1-online)
    @SerializedName("is_online")
    var isOnlineValue: Int? = 0,
    // Device bind type
    @SerializedName("bind_type")
    var bindType: Int? = 0,
    // Webrtc iceServers info
    @SerializedName("tg_webrtc")
    var iceServers: List<RtcIceServer>? = emptyList()
) : Serializable {
    /**
     * Copies the connection-related fields from [sourceDevice]
     */
    fun copy(sourceDevice: Device) {
        // Replaces only the connection fields. id, uuid, name, online status and bind type keep
        // this device's values. The ice server list is shared by reference, not duplicated.
        this.password = sourceDevice.password
        this.p2pType = sourceDevice.p2pType
        this.p2pId = sourceDevice.p2pId
        this.p2pPlatform = sourceDevice.p2pPlatform
        this.decryptKey = sourceDevice.decryptKey
        this.relay = sourceDevice.relay
        this.iceServers = sourceDevice.iceServers
    }

    /**
     * Device online status
     */
    fun online(): Boolean {
        // A null value, or any value other than 1, counts as offline.
        return isOnlineValue != null && isOnlineValue == DEVICE_ONLINE
    }

   /**
    * True unless bindType is exactly 1, so a null bind type also counts as shared.
    */
   fun ownByShare():Boolean{
       return bindType == null || bindType != USER_BIND
   }
    /**
     * Both constants equal 1 but belong to different fields, so they can change independently.
     */
    companion object {
        private const val DEVICE_ONLINE: Int = 1
        private const val USER_BIND: Int = 1
    }
}
