package app.config4;

/**
 * API endpoint paths and URL templates.
 */
public class ApiPaths {

    /**
     * All members are compile-time constants, so callers get the values inlined and must be
     * recompiled after a change. Entries starting with "#/" are URL fragment routes, while most
     * others start with "/". Entries ending in "?" or "=" are prefixes that expect a query value
     * appended right after them. Some names share one value: deviceBattery and deviceBatteryLevel,
     * and deviceUpgradeCheck and deviceUpgradable. Editing one does not change the other.
     */
    public static final int mode = 1;

    // ==================== WebView Paths ====================
    /**
     * Car detail page path.
     */
    public static final String carDetail = "#/pages/car/detail";
    /** Help reset device page path. */
    public static final String helpResetDevice = "#/pages/help/how-to-reset-device";
    /** Help share page path. */
    public static final String helpShare = "#/pages/help/share";
    /** Help developer page path. */
    public static final String helpDeveloper = "/#/pages/help/developer";
    /** Help device not found page path. */
    public static final String helpDeviceNotFound = "#/pages/help/device-not-found";
    /** Car buy page path. */
    public static final String carBuy = "#/pages/car/buy";
    /** Sim buy page path. */
    public static final String simBuy = "#/pages/sim/buy";
    /** Storage buy page path. */
    public static final String storageBuy = "#/pages/storage/buy";
    /** Settings account page path. */
    public static final String settingsAccount = "#/pages/settings/account?";
    /** Unicom authentication page path. */
    public static final String unicomAuthPage = "#/pages/authentication/unicom?iccid=";

    // ==================== Service, Personal and Account Paths ====================
    /** Service affirm API path. */
    public static final String serviceAffirm = "/service/affirm";
    /** Service information API path. */
    public static final String serviceInformation = "/service/information";
    /** Personal index page path. */
    public static final String personalIndex = "/personal/index";
    /** Personal questions page path. */
    public static final String personalQuestions = "/personal/questions";
    /** Personal new edit page path. */
    public static final String personalNewEdit = "/personal/new_edit";
    /** Personal change password page path. */
    public static final String personalChangePassword = "/personal/changepassword";
    /** Personal modify name page path. */
    public static final String personalModifyName = "/personal/modifyname";
    /** Personal feedback page path. */
    public static final String personalFeedback = "/personal/feedback";
    /** Privacy detail endpoint path. */
    public static final String privacyDetailUrl = "/app/privacy/detail/url";
    /** Protocol detail endpoint path. */
    public static final String protocolDetailUrl = "/app/protocol/detail/url";
    /** User login API path. */
    public static final String userLogin = "/app/user/login";
    /** User logout API path. */
    public static final String userLogout = "/app/user/logout";
    /** User forget password API path. */
    public static final String userForget = "/app/user/forget";
    /** User change password API path. */
    public static final String userChangePwd = "/app/user/change_pwd";
    /** User timezone setting API path. */
    public static final String userSetTimezone = "/app/user/timezone/set";
    /** User password verification API path. */
    public static final String passwordVerify = "/app/user/password/verify";

    // ==================== Version Paths ====================
    /** Version list API path. */
    public static final String versionList = "/version/version_list";
    /** Version update check API path. */
    public static final String versionUpdate = "/version/version_update";
    /** Version app info API path. */
    public static final String versionAppInfo = "/version/app_info";

    // ==================== Device Paths ====================
    /** Device list detail API path. */
    public static final String deviceListDetail = "/app/device/list/detail";
    /** Device upgrade check API path. */
    public static final String deviceUpgradeCheck = "/app/device/version/upgradable";
    /** Device message API path. */
    public static final String deviceMessage = "/device/message";
    /** Device record API path. */
    public static final String deviceRecord = "/device/record";
    /** Device get record info API path. */
    public static final String deviceRecordInfo = "/device/record_info";
    /** Device get push record API path. */
    public static final String devicePushRecord = "/device/get_push_record";
    /** Device alter API path. */
    public static final String deviceAlter = "/device/alter";
    /** Device push API path. */
    public static final String devicePush = "/device/push";
    /** Device affirm API path. */
    public static final String deviceAffirm = "/device/affirm";
    /** Device set timezone API path. */
    public static final String deviceSetTimezone = "/device/set_timezone";
    /** Device get timezone list API path. */
    public static final String deviceTimezoneList = "/device/timezone_list";
    /** Device share API path. */
    public static final String deviceShare = "/device/share";
    /** Device share list API path. */
    public static final String deviceShareList = "/device/share_list";
    /** Device get password API path. */
    public static final String devicePassword = "/device/getpassword";
    /** Device unshare API path. */
    public static final String deviceUnshare = "/device/unshare";
    /** Device unbind API path. */
    public static final String deviceUnbind = "/device/unbind";

    // ==================== Car Paths ====================
    /** Car route list API path. */
    public static final String carRouteList = "/app/car_route/list";
    /** Car route current position page path. */
    public static final String carRoutePositionPage = "/car_route/current_position.html";
    /** Car route detail API path. */
    public static final String carRouteDetail = "/app/car_route/detail";
    /** Car route detail page path. */
    public static final String carRouteDetailPage = "/car_route/car_route_detail.html";
    /** Car route current position API path. */
    public static final String carRouteCurrentPosition = "/app/car_route/current_position";

    // ==================== Device Paths ====================
    /** Device bind params API path. */
    public static final String deviceBindParams = "/app/device/bind/params";
    /** Device name list API path. */
    public static final String deviceNameList = "/app/device/namelist";
    /** Device share image API path. */
    public static final String deviceShareImage = "/app/device/share/img";
    /** Device get bind history API path. */
    public static final String deviceBindHistory = "/app/device/get_bind_history";
    /** Device can bind third party push API path. */
    public static final String canBindThirdPartyPush = "/app/device/can_bind_thirdparty_push";
    /** Device show third party push API path. */
    public static final String showThirdPartyPush = "/app/device/show_thirdparty_push";
    /** Device query owner API path. */
    public static final String deviceQueryOwner = "/app/device/query/owner";
    /** Get device type API path. */
    public static final String deviceType = "/app/device/get_device_type";
    /** Device detail API path. */
    public static final String deviceDetail = "/app/device/detail";
    /** Device smart speakers API path. */
    public static final String smartSpeakers = "/app/device/smart-speakers";
    /** Device apply unlock API path. */
    public static final String deviceApplyUnlock = "/app/user/device/apply/unlock";
    /** Device set password API path. */
    public static final String deviceSetPassword = "/app/user/device/set/pwd";
    /** Device UUID key parameter. */
    public static final String deviceUuidKey = "device_uuid";
    /** Device ID key parameter. */
    public static final String deviceIdKey = "device_id";
    /** Device ICCID key parameter. */
    public static final String deviceIccidKey = "device_iccid";
    /** Device type key parameter. */
    public static final String deviceTypeKey = "device_type";

    // ==================== Guard Paths ====================
    /** Guard set API path. */
    public static final String guardSet = "/app/guard/set";
    /** Guard info API path. */
    public static final String guardInfo = "/app/guard/info";
    /** Guard display API path. */
    public static final String guardDisplay = "/app/guard/display";

    // ==================== User Paths ====================
    /** User bind new device API path. */
    public static final String userBindNew = "/app/user/bind/new";
    /** User bind old device API path. */
    public static final String userBindOld = "/app/user/bind/old";
    /** User query alarm messages API path. */
    public static final String queryAlarmMsg = "/app/user/query/alarm_msg";
    /** User query visitor alarm messages API path. */
    public static final String queryVisitorAlarmMsg = "/app/user/query/alarm_msg/visitor";
    /** User delete alarm message API path. */
    public static final String deleteAlarmMsg = "/app/user/delete/alarm_msg";
    /** User query video events API path. */
    public static final String queryVideoEvent = "/app/user/query/video/event";
    /** Query event API path. */
    public static final String queryEvent = "/query/event";
    /** User WeChat login API path. */
    public static final String openIdWechat = "/app/user/openid/wechat";
    /** User register account API path. */
    public static final String userRegister = "/app/user/register";
    /** User send captcha API path. */
    public static final String captchaSend = "/app/user/captcha/send";
    /** User verify captcha API path. */
    public static final String captchaVerify = "/app/user/captcha/verify";
    /** User query information API path. */
    public static final String userQuery = "/app/user/query";
    /** User get config API path. */
    public static final String userGetConfig = "/app/user/get_config";
    /** User Facebook login API path. */
    public static final String openIdFacebook = "/app/user/openid/facebook";
    /** User Google login API path. */
    public static final String openIdGoogle = "/app/user/openid/google";
    /** User Line login API path. */
    public static final String openIdLine = "/app/user/openid/line";
    /** User OSS token for app log upload API path. */
    public static final String ossTokenForAppLog = "/app/user/oss/token-for-app-log";

    // ==================== Bell Paths ====================
    /** Bell alarm audio list API path. */
    public static final String bellAlarmAudioList = "/app/bell/alarm/audio/list";

    // ==================== Laboratory and Geofence Paths ====================
    /** Laboratory join API path. */
    public static final String laboratoryJoin = "/app/laboratory/join";
    /** Laboratory quit API path. */
    public static final String laboratoryQuit = "/app/laboratory/quit";
    /** Laboratory status API path. */
    public static final String laboratoryStatus = "/app/laboratory/status";
    /** Laboratory API path. */
    public static final String laboratory = "/app/laboratory";
    /** Geofence list API path. */
    public static final String geofenceList = "/app/geofence/list";
    /** Geofence create API path. */
    public static final String geofenceCreate = "/app/geofence/create";

    // ==================== AI Paths ====================
    /** AI user discern API path. */
    public static final String aiUserDiscern = "/api/ai/user_discern";
    /** AI affirm API path. */
    public static final String aiAffirm = "/app/ai/affirm";
    /** AI affirm should API path. */
    public static final String aiAffirmShould = "/app/ai/affirm/should";
    /** Manual correct AI label API path. */
    public static final String manualCorrectAiLabel = "/app/manual/correct/ai_label";
    /** AI bird recognition stat API path. */
    public static final String birdRecognitionStat = "/app/bird-recognition/stat";
    /** AI relay get API path. */
    public static final String aiRelayGet = "/app/ai-relay/get";

    // ==================== Ad Paths ====================
    /** Get ad API path. */
    public static final String adGet = "/app/ad/get";
    /** Close ad API path. */
    public static final String adClose = "/app/ad/close";

    // ==================== Share Paths ====================
    /** Share send mail API path. */
    public static final String shareSendMail = "/app/h5/share/sendmail";

    // ==================== Webview Paths ====================
    /** Wiki home page get API path. */
    public static final String wikiHomePage = "/app/wiki-home-page/get";
    /** Thailand service price list webview path. */
    public static final String thailandServicePriceList = "/webview/docs/thailand-service-price-list";
    /** Pay index page path. */
    public static final String payIndexPage = "pages/payIndex/payIndex?rc_result=";
    /** ICCID auth close tips API path. */
    public static final String iccidAuthCloseTips = "/app/iccid/auth_close_tips";

    // ==================== Report Paths ====================
    /** Open exception report API path. */
    public static final String exceptionReport = "/open/exception_report";
    /** Open device log report API path. */
    public static final String deviceLogReport = "/open/device_log_report";
    /** Call state report API path. */
    public static final String callStateReport = "/app/callstate/report";

    // ==================== Tools Paths ====================
    /** Tools SIM API path. */
    public static final String toolsSim = "/tools/sim";

    // ==================== Socket IO and Other Paths ====================
    /** Socket IO API path. */
    public static final String socketIoPath = "/socket.io/";
    /** Third party check token API path. */
    public static final String thirdPartyCheckToken = "/app/third_party/check_token";
    /** Visitor alarm message filter API path. */
    public static final String visitorAlarmMsgFilter = "/app/visitor/alarm_msg/filter";

    // ==================== Device Status Paths ====================
    /** Device battery API path. */
    public static final String deviceBattery = "/app/v1/device/battery";
    /** Watch time query API path. */
    public static final String watchTimeQuery = "/app/watch_time/query";
    /** Watch time report API path. */
    public static final String watchTimeReport = "/app/watch_time/report";
    /** Device service API path. */
    public static final String deviceService = "/app/v1/device/service";
    /** Device live time API path. */
    public static final String deviceLiveTime = "/app/v1/device/live-time";
    /** Device battery API path. */
    public static final String deviceBatteryLevel = "/app/v1/device/battery";
    /** Device position API path. */
    public static final String devicePosition = "/app/v1/device/position";
    /** Alarm message filter API path. */
    public static final String alarmMsgFilter = "/app/v1/alarm_msg/filter";
    /** Device work order API path. */
    public static final String deviceWorkOrder = "/app/v1/device/work-order";
    /** Unread work order count API path. */
    public static final String workOrderUnreadCount = "/app/work_order/count/unread";
    /** Device upgradable version API path. */
    public static final String deviceUpgradable = "/app/device/version/upgradable";

    // ==================== Desk Lamp Paths ====================
    /** Desk lamp study overview API path. */
    public static final String deskLampStudyOverview = "/webview/devices/desk-lamp-with-camera/study-overview";

    // ==================== Door Lock with Camera Paths ====================
    /** Door lock with camera webview path. */
    public static final String doorLockDeviceOffline = "/webview/docs/door-lock-with-camera/device-offline";
    /** Door lock with camera call setup guide webview path. */
    public static final String doorLockCallSetupGuide = "/webview/docs/door-lock-with-camera/android-call-setup-guide";
    /** Door lock with camera config network guide webview path. */
    public static final String doorLockConfigNetworkGuide = "/webview/docs/door-lock-with-camera/how-to-enter-config-network-mode";
    /** Door lock with camera operation logs webview path. */
    public static final String doorLockOperationLogs = "/webview/devices/door-lock-with-camera/operation-logs";
    /** Lock bell users API path. */
    public static final String lockbellUsers = "/app/lockbell/users";
    /** Lock bell user update API path. */
    public static final String lockbellUserUpdate = "/app/lockbell/user/update";

// ==================== Learning Assistance Paths ====================
    /** Learning assistance video API path. */
    public static final String learningAssistanceVideo = "/app/learning-assistance/video";
    /** Bad posture notice set API path. */
    public static final String badPostureNoticeSet = "/app/learning-assistance/bad-posture-notice-state/set";

    // ==================== Alarm Paths ====================
    /** Alarm set up tip API path. */
    public static final String alarmSetupTip = "/app/alarm_setup/tip";
    /** Alarm message tip API path. */
    public static final String alarmMsgTip = "/app/alarm_msg/tip";

    // ==================== Other Keys and Paths ====================
    /** Bad posture notice get API path. */
    public static final String badPostureNoticeGet = "/app/learning-assistance/bad-posture-notice-state/get";
    /** Auth status key parameter. */
    public static final String authStatusKey = "authStatus";

    // ==================== Documentation Paths ====================
    /** Add device help video webview path. */
    public static final String addDeviceHelpVideo = "/webview/docs/help/add-device-help-video";

    // ==================== AI Learning Assistant Paths ====================
    /** AI learning assistant webview path. */
    public static final String aiLearningAssistantPage = "/webview/services/ai/learning-assistant";

    // ==================== Miscellaneous Paths ====================
    /** User urgency notice API path. */
    public static final String userUrgencyNotice = "/app/user/urgency/notice";
    /** Alarm message switcher API path. */
    public static final String alarmMsgSwitcher = "/app/alarm_msg/switcher";
    /** Country code and phone code API path. */
    public static final String countryCodePhoneCode = "/app/country-code-phone-code";
    /** Device share API path. */
    public static final String deviceShareRoot = "/app/device-share";
    /** System pop-ups API path. */
    public static final String systemPopUps = "/app/system/pop-ups";
    /** Video play path. */
    public static final String videoPlay = "/video/play";

    // ==================== Device Share Paths ====================
    /** Device share code API path. */
    public static final String deviceShareCode = "/app/device-share/code";
    /** Device share code verify API path. */
    public static final String deviceShareCodeVerify = "/app/device-share/code/verify";

    // ==================== Share Page Paths ====================
    /** Share device page path. */
    public static final String shareDevicePage = "/webview/share-device";

// ==================== Stats Paths ====================
    /** Streaming record stats API path. */
    public static final String streamingRecordStats = "/stats/app/streaming-record";
}
