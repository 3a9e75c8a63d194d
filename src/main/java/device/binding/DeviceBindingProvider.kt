/*
 * Serves fixed device-binding configuration as JSON text through an RxJava Observable, chosen by a
 * lookup key. Each subscription checks the key against two private keys and emits one of the two
 * embedded JSON documents, or an empty string when neither key matches. It then completes, so
 * subscribers get exactly one value.
 */
package device.binding

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

/**
 * Declared as an object, so every caller shares one instance and the same constant strings.
 */
object DeviceBindingProvider {
    /**
     * Matched by substring, so any key containing this text, such as
     * "x.device.binding.qrcode.distribution.1", selects the QR-code content.
     */
    private val qrCodeDistributionKey: String = "device.binding.qrcode.distribution"

    /**
     * A single binding-way node with name, desc, type and an extra block of guide and failure
     * texts and images; it is returned as-is and never parsed here.
     */
    private val qrCodeDistributionContent: String = """{
    "name": "4G添加",
    "desc": "设备插入4G卡，然后添加",
    "type": "way_direct",
    "extra": {
        "guideTitle": "连通电源",
        "guideDesc": "插入4G卡！<br>重置设备，等候提示灯快闪，具体看<a href=\"https://www.qq.com/\">教程</a>",
        "guideImage": "http://p8.itc.cn/images01/20200712/0b262919b80242bcb72d9e4d0e0c20c1.jpeg",
        "failedTitle": "",
        "failedDesc": "1. 检测设备是否通电<br>2. 检查WiFi密码是否正确<br>3. 检测设备是否已经<a href=\"https://www.qq.com/\">重置复位</a>",
        "failedImage": "http://p8.itc.cn/images01/20200712/0b262919b80242bcb72d9e4d0e0c20c1.jpeg"
    }
}"""

    /**
     * A category tree in which each node has name, desc and optionally icon, with nested child
     * lists ending in binding-way leaves; each leaf has a type and an extra block.
     */
    private val deviceTreeJson: String = """{"name":"","type":"","desc":"","child":[{"name":"摄像机","desc":"","icon":"https://cdn.icon-icons.com/icons2/3685/PNG/96/youtube_logo_icon_229295.png","child":[{"name":"WiFi摄像机","type":"WiFi-Camera","type":"device_group","desc":"通过WiFi或者网线来连接的摄像机","child":[{"name":"快速添加","desc":"通过设备AP连接配对WiFi","type":"way_ap","extra":{"guideTitle":"连通电源","guideDesc":"等候提示灯快闪或者听到提示音","guideImage":"https://cdn.icon-icons.com/icons2/3685/PNG/512/messenger_logo_icon_229285.png","failedTips":"检查设备是否通电"}},{"name":"设备扫码添加","desc":"设备扫描手机上的二维码配对WiFi","type":"way_reverse_qrcode","extra":{"guideTitle":"连通电源","guideDesc":"等候提示灯快闪或者听到<a href=\"https://www.qq.com/\">访问教程</a>","guideImage":"http://p8.itc.cn/images01/20200712/0b262919b80242bcb72d9e4d0e0c20c1.jpeg","failedTitle":"添加失败","failedDesc":"1. 检测设备是否通电<br>2. 检查WiFi密码是否正确<br>3. 检测设备是否已经<a href=\"https://www.qq.com/\">重置复位</a>","failedImage":"http://p8.itc.cn/images01/20200712/0b262919b80242bcb72d9e4d0e0c20c1.jpeg"}},{"name":"有线添加","desc":"设备插入网线，与路由器连接","type":"way_wired","extra":{"guideTitle":"连通电源","guideDesc":"插入网线！<br>等候提示灯快闪或者听到<a href=\"https://www.qq.com/\">访问教程</a>","guideImage":"http://p8.itc.cn/images01/20200712/0b262919b80242bcb72d9e4d0e0c20c1.jpeg","failedTitle":"添加失败","failedDesc":"1. 检测设备是否通电<br>2. 检查WiFi密码是否正确<br>3. 检测设备是否已经<a href=\"https://www.qq.com/\">重置复位</a>","failedImage":"http://p8.itc.cn/images01/20200712/0b262919b80242bcb72d9e4d0e0c20c1.jpeg"}}]},{"name":"4G摄像机","desc":"通过插4G卡来连接的摄像机","child":[{"name":"扫码添加","desc":"手机扫描设备二维码","type":"way_scan_qrcode","extra":{"guideTitle":"连通电源","guideDesc":"重置4G设备！<br>等候提示灯快闪或者听到<a href=\"https://www.qq.com/\">访问教程</a>","guideImage":"http://p8.itc.cn/images01/20200712/0b262919b80242bcb72d9e4d0e0c20c1.jpeg","failedTitle":"添加失败","failedDesc":"1. 检测设备是否通电<br>2. 检查WiFi密码是否正确<br>3. 检测设备是否已经<a href=\"https://www.qq.com/\">重置复位</a>","failedImage":"http://p8.itc.cn/images01/20200712/0b262919b80242bcb72d9e4d0e0c20c1.jpeg"}},{"name":"有线添加","desc":"设备插入网线，与路由器连接","type":"way_wired","extra":{"guideTitle":"连通电源","guideDesc":"等候提示灯快闪或者听到提示音","guideImage":"https://cdn.icon-icons.com/icons2/3685/PNG/512/messenger_logo_icon_229285.png","failedTips":"检查设备是否通电"}}]}]},{"name":"行车记录仪","type":"","desc":"","icon":"https://cdn.icon-icons.com/icons2/3685/PNG/96/messenger_logo_icon_229285.png","child":[{"name":"快速添加","desc":"","type":"ap","extra":{"guideTitle":"连通电源","guideDesc":"等候提示灯快闪或者听到提示音","guideImage":"https://cdn.icon-icons.com/icons2/3685/PNG/512/messenger_logo_icon_229285.png","failedTips":"检查设备是否通电"}},{"name":"设备扫码添加","desc":"","type":"reverseQrCode","extra":{"guideTitle":"连通电源","guideDesc":"等候提示灯快闪或者听到提示音","guideImage":"https://cdn.icon-icons.com/icons2/3685/PNG/512/messenger_logo_icon_229285.png","failedTips":"检查设备是否通电"}}]}]}"""

    /**
     * Unlike the QR key, this key must match the whole requested key exactly.
     */
    private val byTypeKey: String = "device.binding.by.type"

    // Emits the JSON matching the key (or an empty string), then completes.
    fun observeConfig(key: String): Observable<String> {

        // The emitter body runs again for each subscription, synchronously on the subscribing
        // thread unless the caller adds a scheduler.
        return Observable.create(ObservableOnSubscribe<String>
        {
            // The exact match is tested first, but this key does not contain the QR key, so
            // swapping the two checks would not change any result.
            if (key == byTypeKey) {
                it.onNext(deviceTreeJson)
            } else if (key.contains(qrCodeDistributionKey)) {
                it.onNext(qrCodeDistributionContent)
            } else {
                // An unknown key yields an empty string rather than an error, so callers must
                // treat "" as "no configuration".
                it.onNext("")
            }
            // Completing after the single onNext ends the stream, so operators that wait for
            // completion finish.
            it.onComplete()
        })
    }

    fun reportContent(content: String) {

    }
}
