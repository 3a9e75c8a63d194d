package app.binding

/**
 * 绑定流程相关的路由地址
 * */

object BindingRoutes {

    /**
     * Prefix shared by every route below, so changing it changes all addresses, and registered
     * routes and callers must change with it.
     */
    const val routerScheme = "router://"
    /**
     * Second part of every route, placed straight after routerScheme with no separator added.
     */
    const val scheme = "brirolin-ai"

    /**
     * 绑定入口
     * */
    const val prepare = "$routerScheme$scheme/binding/prepare"
    /**
     * 权限
     * */
    const val permission = "$routerScheme$scheme/binding/permission"
    /**
     * 绑定结果：成功
     */
    const val resultSuccess = "$routerScheme$scheme/binding/result/success"
    /**
     * 绑定结果：失败
     */
    const val resultFail = "$routerScheme$scheme/binding/result/fail"
    /**
     * 绑定结果：已被他人绑定
     */
    const val boundByOther = "$routerScheme$scheme/binding/result/bound-by-other"
    /**
     * 绑定结果：不支持
     */
    const val resultUnsupported = "$routerScheme$scheme/binding/result/unsupported"
    /**
     * 二维码展示
     */
    const val qrcodeDisplay = "$routerScheme$scheme/binding/qrcode/display"
    /**
     * 绑定类型
     */
    const val type = "$routerScheme$scheme/binding/type"
    /**
     * 有线搜索
     */
    const val searchWired = "$routerScheme$scheme/binding/search/wired"
    /**
     * 热点搜索
     */
    const val searchAp = "$routerScheme$scheme/binding/search/ap"
    /**
     * 选择Wi-Fi
     */
    const val wifiSelect = "$routerScheme$scheme/binding/wifi/select"
    /**
     * 加入Wi-Fi
     */
    const val wifiJoin = "$routerScheme$scheme/binding/wifi/join"
    /**
     * 热点配网
     */
    const val configureAp = "$routerScheme$scheme/binding/network/configure/ap"
    /**
     * 直接配网
     */
    const val configureDirectly = "$routerScheme$scheme/binding/network/configure/directly"
    /**
     * 反向二维码配网
     */
    const val reverseQrcodeConfigure = "$routerScheme$scheme/binding/network/configure/reverse-qrcode"
    /**
     * 二维码配网
     */
    const val qrcodeDistribution = "$routerScheme$scheme/binding/qrcode/distribution"
    /**
     * 设备首页
     */
    const val deviceHome = "$routerScheme$scheme/device/home"
}
