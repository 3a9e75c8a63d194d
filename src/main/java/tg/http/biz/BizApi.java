/*
 * Declares the HTTP endpoints as a Retrofit service interface: every method is a POST whose path,
 * body style and reply type come from its annotations and generic return type, and Retrofit
 * generates the implementation at runtime. BizApiProvider.getApi builds that implementation from
 * RetrofitClient's Retrofit instance and hands out one shared copy. Each method returns an RxJava
 * Observable of Response<T>, and with Retrofit's RxJava call adapter the request is sent when the
 * Observable is subscribed. Every path starts with a slash, so Retrofit resolves it against the
 * host of the base URL and drops any path segments the base URL carries.
 */
package tg.http.biz;

import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.AppVersionBean;
import com.appbase.custom.base.AuthCloseBean;
import com.appbase.custom.base.DrivePostion;
import com.appbase.custom.base.UrgencyNoticeBean;
import com.brirolin.core.data.structure.Response;
import com.brirolin.feature.data.structure.DeviceBatteryResp;
import com.brirolin.feature.data.structure.DeviceLocationResp;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.TGGlobalConfig;
import com.tg.data.http.entity.AIGuardDataBean;
import com.tg.data.http.entity.AdBean;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.AllDriveRecord;
import com.tg.data.http.entity.AppLogToken;
import com.tg.data.http.entity.AssistanceStateBean;
import com.tg.data.http.entity.BatteryBean;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.BindHistryBean;
import com.tg.data.http.entity.BirdDataBean;
import com.tg.data.http.entity.CancelShareBean;
import com.tg.data.http.entity.ChangeDeviceNameBean;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.CountryInfo;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.http.entity.DeviceBindBean;
import com.tg.data.http.entity.DeviceMatchBean;
import com.tg.data.http.entity.DeviceModelBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.DeviceVersionBean;
import com.tg.data.http.entity.DriveRecord;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.EventData;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.FeedbackBean;
import com.tg.data.http.entity.FenceBean;
import com.tg.data.http.entity.FenceList;
import com.tg.data.http.entity.GuardDisplayBean;
import com.tg.data.http.entity.LaboratoryListBean;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.http.entity.LockBellTokenBean;
import com.tg.data.http.entity.LockBellUserBean;
import com.tg.data.http.entity.LoginBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.MessageTipDataBean;
import com.tg.data.http.entity.ModifyNickNameBean;
import com.tg.data.http.entity.NotifyConfigBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.OssTokenBean;
import com.tg.data.http.entity.PopWindowBean;
import com.tg.data.http.entity.ServiceInfoBean;
import com.tg.data.http.entity.SetPasswordBean;
import com.tg.data.http.entity.ShareDeviceBean;
import com.tg.data.http.entity.ShareUser;
import com.tg.data.http.entity.ShouldAiFeedbackBean;
import com.tg.data.http.entity.SimpleStatusBean;
import com.tg.data.http.entity.SmartSpeakerBean;
import com.tg.data.http.entity.TimeZoneBean;
import com.tg.data.http.entity.UploadPicBean;
import com.tg.data.http.entity.UserDeviceListBean;
import com.tg.data.http.entity.UserInfo;
import com.tg.data.http.entity.VerifyCodeBean;
import com.tg.data.http.entity.VersionBean;
import com.tg.data.http.entity.WatchTime;
import com.tg.data.http.entity.WechatInfoBean;
import com.tg.data.http.entity.WorkOrderBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The whole interface is deprecated, so every reference to it, including the return type of
 * BizApiProvider.getApi, draws a compiler deprecation warning; the endpoints still work as
 * declared. Most methods share one shape: the caller builds a map, Retrofit hands it to the
 * converter registered on the Retrofit instance as the request body, and the reply is parsed into
 * the type inside Response.
 */
@Deprecated
public interface BizApi {

    @POST("/device_log_upload.php")
    Observable<Response<String>> uploadDeviceLog(
            @Body MultipartBody body);

    /**
     * 设备日志上报
     */
    @POST("/open/device_log_report")
    Observable<Response<String>> reportDeviceLog(
            @Body HashMap<String, String> bodyMap);

    @POST("/device/unbind")
    Observable<Response<String>> unbindDevice(
            @Body HashMap<String, String> bodyMap);

    /**
     * Fetches record information and parses the payload into EventData; the map is opaque here, so
     * the keys the server expects are set by the callers, and any change to them must be made
     * there rather than in this declaration.
     */
    @POST("/device/record_info")
    Observable<Response<EventData>> getRecordInfo(
            @Body HashMap<String, String> bodyMap);

    /**
     * Requests an advertisement and reads it into AdBean; getAiRelays further down reuses AdBean
     * as the element type of its list, so any change to AdBean's fields affects how both endpoints
     * are parsed.
     */
    @POST("/app/ad/get")
    Observable<Response<AdBean>> getAd(@Body HashMap<String, String> bodyMap);

    /**
     * Tells the server an advertisement was closed; the reply payload is a raw String, so a caller
     * that needs more than the Response status must parse that text itself. The map is sent as the
     * body, as for getAd, with keys chosen by the caller.
     */
    @POST("/app/ad/close")
    Observable<Response<String>> closeAd(@Body HashMap<String, String> bodyMap);

    /**
     * App组件设置密码
     */
    @POST("/app/user/device/set/pwd")
    Observable<Response<EmptyBean>> setDevicePassword(
            @Body HashMap<String, String> bodyMap);

    /**
     * Asks the server to authorise an unlock on a user's device and parses the reply into
     * LockBellTokenBean; because the map is String-valued, any numeric argument has to be turned
     * into text by the caller before the call.
     */
    @POST("/app/user/device/apply/unlock")
    Observable<Response<LockBellTokenBean>> applyUnlock(
            @Body HashMap<String, String> bodyMap);

    /**
     * 获取门锁用户列表
     */
    @POST("/app/lockbell/users")
    Observable<Response<List<LockBellUserBean>>> getLockBellUsers(
            @Body HashMap<String, String> bodyMap);

    /**
     * 更新门锁用户
     */
    @POST("/app/lockbell/user/update")
    Observable<Response<EmptyBean>> updateLockBellUser(
            @Body HashMap<String, String> bodyMap);

    /**
     * 修改昵称
     *
     * @param bodyMap 信息
     * @return 返回信息
     */
    @POST("/personal/modifyname")
    Observable<Response<ModifyNickNameBean>> modifyNickName(
            @Body HashMap<String, String> bodyMap);

    /**
     * 修改通知配置
     *
     * @param bodyMap 信息
     * @return 返回信息
     */
    @POST("/personal/new_edit")
    Observable<Response<ChangeNotifyBean>> changeNotify(@Body JSONObject bodyMap);

    /**
     * 删除告警消息
     *
     * @param bodyMap 信息
     * @return 返回信息
     */
    @POST("/app/user/delete/alarm_msg")
    Observable<Response<String>> deleteAlarmMessages(
            @Body HashMap<String, String> bodyMap);

    /**
     * 获取用户协议地址
     *
     * @param mapBody mapBody
     * @return 协议地址
     */
    @POST("/app/protocol/detail/url")
    Observable<Response<String>> getProtocolDetailUrl(
       @Body HashMap<String, String> mapBody);

    /**
     * 获取隐私政策地址
     *
     * @param mapBody mapBody
     * @return 隐私政策地址
     */
    @POST("/app/privacy/detail/url")
    Observable<Response<String>> getPrivacyDetailUrl(
        @Body HashMap<String, String> mapBody);

    /**
     * 通过HTTP获取个人信息
     */
    @POST("/personal/index")
    Observable<Response<NotifyConfigBean>> getPersonalIndex(
            @Body HashMap<String, String> bodyMap);

    /**
     * 修改密码
     */
    @POST("/app/user/change_pwd")
    Observable<Response<EmptyBean>> changePassword(
            @Body HashMap<String, String> bodyMap);

    /**
     * 获取设备密码
     *
     * @param bodyMap body
     * @return 密码
     */
    @POST("/device/getpassword")
    Observable<Response<DeviceItem>> getDevicePassword(
            @Body HashMap<String, String> bodyMap);

    /**
     * Queries a user; the payload is typed EmptyBean, as for other action-style endpoints here
     * such as logout and changePassword, so callers work from the Response wrapper rather than
     * from a dedicated result type.
     */
    @POST("/app/user/query")
    Observable<Response<EmptyBean>> queryUser(@Body HashMap<String, String> body);



    /**
     * 设备确认
     *
     * @param bodyMap body
     */
    @POST("/device/affirm")
    Observable<Response<String>> affirmDevice(
            @Body HashMap<String, String> bodyMap);

    /**
     * 更新版本
     *
     * @param requestBody 传入信息
     * @return 返回信息
     */
    @POST("/version/version_update")
    Observable<Response<String>> updateVersion(
            @Body HashMap<String, String> requestBody);

    /**
     * 获取版本信息
     *
     * @param requestBody 传入信息
     */
    @POST("/version/app_info")
    Observable<Response<AppVersionBean>> getAppInfo(
            @Body HashMap<String, String> requestBody);

    /**
     * 获取服务信息
     */
    @POST("/service/information")
    Observable<Response<ServiceInfoBean>> getServiceInformation(
            @Body HashMap<String, String> requestBody);

    /**
     * 获取观看信息
     */
    @POST("/app/watch_time/query")
    Observable<Response<WatchTime>> queryWatchTime(@Body HashMap<String, String> requestBody);

    /**
     * 观看信息上报
     */
    @POST("/app/watch_time/report")
    Observable<Response<String>> reportWatchTime(@Body HashMap<String, String> requestBody);

    /**
     * 发送分享邮件
     */
    @POST("/app/h5/share/sendmail")
    Observable<Response<String>> sendShareMail(@Body HashMap<String, String> requestBody);


    /**
     * 退出登录
     *
     * @param bodyMap body
     */
    @POST("/app/user/logout")
    Observable<Response<EmptyBean>> logout(
            @Body HashMap<String, String> bodyMap);

    /**
     * 反馈
     *
     * @param questions 问题
     */
    @FormUrlEncoded
    @POST("/personal/feedback")
    Observable<Response<FeedbackBean>> submitFeedback(
            @Field("question") String questions);

    /**
     * 根据设备号批量查看电量
     *
     * @param map map
     * @return 电量
     */
    @POST("/app/v1/device/battery")
    Observable<Response<HashMap<String, DeviceBatteryResp>>> getDeviceBatteries(
            @Body HashMap<String, String> map);

    /**
     * 第三方登录
     *
     * @param map map
     * @return 登录返回信息
     */
    @POST("/app/user/openid/facebook")
    Observable<Response<LoginBean>> loginWithFacebook(
            @Body HashMap<String, String> map);

    /**
     * 第三方登录
     *
     * @param map map
     * @return 登录返回信息
     */
    @POST("/app/user/openid/google")
    Observable<Response<LoginBean>> loginWithGoogle(
            @Body HashMap<String, String> map);
    /**
     * 第三方登录
     *
     * @param map map
     * @return 登录返回信息
     */
@POST("/app/user/openid/line")
    Observable<Response<LoginBean>> loginWithLine(
            @Body HashMap<String, String> map);


    /**
     * 第三方登录
     *
     * @param map map
     * @return 登录返回信息
     */
    @POST("/app/user/openid/wechat")
    Observable<Response<LoginBean>> loginWithWechat(
            @Body HashMap<String, String> map);


    /**
     * 登录
     *
     * @param loginParams 上传的信息
     * @return 返回的信息
     */
    @POST("/app/user/login")
    Observable<Response<LoginBean>> login(@Body HashMap<String, String> loginParams);


    /**
     * 绑定已有账号
     */
    @POST("/app/user/bind/old")
    Observable<Response<LoginBean>> bindOldAccount(@Body HashMap<String, String> bodyMap);


    /**
     * 绑定新账号
     */
    @POST("/app/user/bind/new")
    Observable<Response<LoginBean>> bindNewAccount(@Body HashMap<String, String> bodyMap);

    /**
     * 设置用户时区
     */
    @POST("/app/user/timezone/set")
    Observable<Response<String>> setUserTimezone(@Body HashMap<String, String> map);

    /**
     * 修改设备时区
     */
    @POST("/device/set_timezone")
    Observable<Response<String>> setDeviceTimezone(
            @Body HashMap<String, String> map);

    /**
     * 获取时区列表
     */
    @POST("/device/timezone_list")
    Observable<Response<ArrayList<TimeZoneBean>>> getTimeZoneList(
            @Body HashMap<String, String> map);


    /**
     * 获取AI中继信息
     *
     * @param map map
     */
    @POST("/app/ai-relay/get")
    Observable<Response<List<AdBean>>> getAiRelays(@Body HashMap<String, String> map);

    /**
     * 获取组件列表详情
     *
     * @param map map
     * @return 组件列表详情
     */
    @POST("/app/device/list/detail")
    Observable<Response<UserDeviceListBean>> getUserDeviceList(
            @Body HashMap<String, String> map);

    /**
     * 解除設備分享
     * @param map map
     * @return  返回結果
     */
    @POST("/device/unshare")
    Observable<Response<List<CancelShareBean>>> unshareDevice(
            @Body HashMap<String, String> map);

    /**
     * Returns a list payload of SmartSpeakerBean. Java erases generics at runtime, so Retrofit
     * reads the element type from the method's generic return type; the full
     * Observable<Response<List<...>>> signature must stay intact for parsing to produce typed
     * elements.
     */
    @POST("/app/device/smart-speakers")
    Observable<Response<List<SmartSpeakerBean>>> getSmartSpeakers(
            @Body HashMap<String, String> map);

    @POST("/app/ai/affirm/should")
    Observable<Response<EmptyBean>> shouldAffirmAi(@Body HashMap<String, String> urlParams);

    /**
     * Submits an AI confirmation with an Object-valued map, so callers may put numbers, booleans
     * or nested collections in it and the converter serialises them as those types instead of as
     * strings; the reply is parsed into ShouldAiFeedbackBean.
     */
    @POST("/app/ai/affirm")
    Observable<Response<ShouldAiFeedbackBean>> affirmAi(@Body HashMap<String, Object> urlParams);

    /**
     * Reads AI guard information into AIGuardDataBean; it belongs to the same /app/guard path
     * family as getGuardDisplay and setGuard, and all three send the caller-built map as the body.
     */
    @POST("/app/guard/info")
    Observable<Response<AIGuardDataBean>> getGuardInfo(@Body HashMap<String, String> urlParams);

    /**
     * Fetches guard display data, parsed into GuardDisplayBean; like getGuardInfo it takes a
     * String-valued map, unlike setGuard whose map accepts typed values.
     */
    @POST("/app/guard/display")
    Observable<Response<GuardDisplayBean>> getGuardDisplay(@Body HashMap<String, String> urlParams);

    /**
     * Writes guard settings; the Object-valued map lets callers send numbers, booleans or lists
     * directly. The reply is typed EmptyBean, so the stored state is not echoed back as a typed
     * payload and has to be fetched with getGuardInfo if it is needed.
     */
    @POST("/app/guard/set")
    Observable<Response<EmptyBean>> setGuard(@Body HashMap<String, Object> urlParams);

    @POST("/api/ai/user_discern")
    @Multipart
    Observable<Response<UploadPicBean>> uploadUserDiscernPic(@Part List<MultipartBody.Part> requestBody);


    /**
     * 查询可绑定的第三方推送
     */
    @POST("/app/device/can_bind_thirdparty_push")
    Observable<Response<HashMap<String, List<String>>>> checkThirdPartyPushBindable(@Body HashMap<String, String> map);


    /**
     * 获取告警消息开关
     */
    @POST("/app/alarm_msg/switcher")
    Observable<Response<NotifyDataBean>> getAlarmMessageSwitcher(@Body HashMap<String, String> map);

    /**
     * 获取实验室功能列表
     */
    @POST("/app/laboratory")
    Observable<Response<LaboratoryListBean>> getLaboratoryList(@Body HashMap<String, String> map);

    /**
     * 获取实验室功能状态
     */
    @POST("/app/laboratory/status")
    Observable<Response<HashMap<String, Boolean>>> getLaboratoryStatus(@Body HashMap<String, String> map);

    /**
     * 加入实验室功能
     */
    @POST("/app/laboratory/join")
    Observable<Response<EmptyBean>> joinLaboratory(@Body HashMap<String, String> map);

    /**
     * 退出实验室功能
     */
    @POST("/app/laboratory/quit")
    Observable<Response<EmptyBean>> quitLaboratory(@Body HashMap<String, String> map);


    /**
     * 校验第三方token
     */
    @POST("/app/third_party/check_token")
    Observable<Response<UserInfo>> checkThirdPartyToken(@Body HashMap<String, String> map);


    /**
     * 获取第三方推送配置信息
     */
    @POST("/app/device/show_thirdparty_push")
    Observable<Response<WechatInfoBean>> getThirdPartyPushInfo(@Body HashMap<String, String> params);


    /**
     * 获取版本列表
     */
    @POST("/version/version_list")
    Observable<Response<VersionBean>> getVersionList(@Body HashMap<String, String> map);

    /**
     * 获取设备可升级版本
     */
    @POST("/app/device/version/upgradable")
    Observable<Response<DeviceVersionBean>> getUpgradableDeviceVersion(@Body HashMap<String, String> map);

    /**
     * Loads the app-wide configuration into TGGlobalConfig; it shares the /app/user prefix with
     * the account endpoints but takes the same caller-built String map as the rest of the
     * interface.
     */
    @POST("/app/user/get_config")
    Observable<Response<TGGlobalConfig>> getGlobalConfig(@Body HashMap<String, String> map);

    /**
     * 获取设备服务状态
     */
    @POST("/app/v1/device/service")
    Observable<Response<HashMap<String, DeviceServiceStatusBean>>> getDeviceServiceStatus(@Body HashMap<String, String> map);

    /**
     * Returns a map from String key to Long, shaped like the other /app/v1/device batch endpoints
     * around it. The values are boxed, so unboxing the result of get for a key the server left out
     * throws NullPointerException; check for null or use getOrDefault.
     */
    @POST("/app/v1/device/live-time")
    Observable<Response<HashMap<String, Long>>> getDeviceLiveTime(@Body HashMap<String, String> map);

    /**
     * 获取设备位置
     */
    @POST("/app/v1/device/position")
    Observable<Response<HashMap<String, DeviceLocationResp>>> getDevicePositions(@Body HashMap<String, String> map);


    /**
     * 获取设备电量
     */
    @POST("/app/v1/device/battery")
    Observable<Response<HashMap<String, BatteryBean>>> getDeviceBatteryLevels(@Body HashMap<String, String> map);

    /**
     * 获取设备工单
     */
    @POST("/app/v1/device/work-order")
    Observable<Response<HashMap<String, WorkOrderBean>>> getDeviceWorkOrders(@Body HashMap<String, String> map);


    /**
     * 获取告警消息过滤项
     */
    @POST("/app/v1/alarm_msg/filter")
    Observable<Response<List<AlertMessageFilterBean>>> getAlertMessageFilters(@Body HashMap<String, String> map);

    /**
     * 获取告警消息过滤项名称
     */
    @Deprecated
    @POST("/app/v1/alarm_msg/filter")
    Observable<Response<List<String>>> getAlertMessageFilterNames(@Body HashMap<String, String> map);

    /**
     * 获取访客告警消息过滤项
     */
    @POST(" /app/visitor/alarm_msg/filter")
    Observable<Response<List<String>>> getVisitorAlarmMessageFilters(@Body HashMap<String, String> map);

    /**
     * 获取工单未读消息
     */
    @POST("/app/work_order/count/unread")
    Observable<Response<WorkOrderBean>> getUnreadWorkOrderCount(@Body HashMap<String, String> map);

    /**
     * 获取分享图片
     *
     * @param bodyMap body
     */
    @POST("/app/device/share/img")
    Observable<Response<String>> getDeviceShareImage(
            @Body HashMap<String, String> bodyMap);

    /**
     * 获取分享码
     *
     * @param bodyMap body
     */
    @POST("/app/device-share/code")
    Observable<Response<SimpleStatusBean>> getDeviceShareCode(
            @Body HashMap<String, String> bodyMap);

    /**
     * 验证分享码
     *
     * @param bodyMap body
     */
    @POST("/app/device-share/code/verify")
    Observable<Response<SimpleStatusBean>> verifyDeviceShareCode(
            @Body HashMap<String, String> bodyMap);

    /**
     * Updates an existing share on the base /app/device-share path, whose /code and /code/verify
     * children above handle share codes; the reply is typed EmptyBean, so only the Response status
     * comes back.
     */
    @POST("/app/device-share")
    Observable<Response<EmptyBean>> updateDeviceShare(
            @Body HashMap<String, String> bodyMap);

    /**
     * 添加地理围栏
     *
     * @param bodyMap body
     */
    @POST("/app/geofence/create")
    Observable<Response<FenceBean>> createGeofence(
            @Body HashMap<String, Object> bodyMap);



    /**
     * 获取车辆行驶路线状态（位置）
     */
    @POST("/app/car_route/current_position")
    Observable<Response<DrivePostion>> getCurrentDrivePosition(
            @Body HashMap<String, String> bodyMap);


    /**
     * 获取车辆行驶路线列表（位置）
     */
    @POST("/app/car_route/list")
    Observable<Response<AllDriveRecord>> getDriveRecordList(
            @Body HashMap<String, String> bodyMap);


    /**
     * 获取车辆行驶路线详情（位置）
     */
    @POST("/app/car_route/detail")
    Observable<Response<DriveRecord>> getDriveRecordDetail(
            @Body HashMap<String, String> bodyMap);


    /**
     * 获取日志token
     */
    @POST("/app/user/oss/token-for-app-log")
    Observable<Response<AppLogToken>> getAppLogToken(@Body HashMap<String, String> bodyMap);


    /**
     * 获取告警消息提示
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/alarm_msg/tip")
    Observable<Response<MessageTipDataBean>> getAlarmMessageTip(
            @Body HashMap<String, String> map);


    /**
     * 手动纠正AI标签
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/manual/correct/ai_label")
    Observable<Response<EmptyBean>> correctAiLabel(
            @Body HashMap<String, String> map);

    /**
     * 获取报警铃声选项
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/bell/alarm/audio/list")
    Observable<Response<List<DeviceBellBean>>> getBellAlarmAudioList(@Body HashMap<String, String> map);


    /**
     * 获取报警设置提示
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/alarm_setup/tip")
    Observable<Response<MessageTipDataBean>> getAlarmSetupTip(@Body HashMap<String, String> map);

    /**
     * 获取紧急通知
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/user/urgency/notice")
    Observable<Response<UrgencyNoticeBean>> getUrgencyNotice(@Body HashMap<String, String> map);


    /**
     * 获取鸟类识别统计
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/bird-recognition/stat")
    Observable<Response<BirdDataBean>> getBirdRecognitionStat(@Body HashMap<String, String> map);


    /**
     * 获取学习助理视频
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/learning-assistance/video")
    Observable<Response<List<LampEventMessageBean>>> getLearningVideos(@Body HashMap<String, String> map);

    /**
     * 获取不良坐姿提醒状态
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/learning-assistance/bad-posture-notice-state/get")
    Observable<Response<AssistanceStateBean>> getBadPostureNoticeState(@Body HashMap<String, String> map);


    /**
     * 设置不良坐姿提醒状态
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/learning-assistance/bad-posture-notice-state/set")
    Observable<Response<EmptyBean>> setBadPostureNoticeState(@Body HashMap<String, Object> map);

    /**
     * 获取绑定历史
     *
     * @param map map
     * @return 返回结果
     */
    @POST("/app/device/get_bind_history")
    Observable<Response<List<BindHistryBean>>> getBindHistory(@Body HashMap<String, String> map);


    /**
     * 查询视频事件
     *
     * @param bodyMap body
     */
    @POST("/app/user/query/video/event")
    Observable<Response<EventMessageBean>> queryVideoEvent(
            @Body HashMap<String, Object> bodyMap);

    /**
     * Queries alarm messages with a fastjson JSONObject body; JSONObject implements Map<String,
     * Object>, so filters can hold nested objects, arrays and numbers rather than only strings.
     * The visitor variant below takes the same body type and returns the same MessageDataBean, so
     * both replies can be handled by the same parsing code.
     */
    @POST("/app/user/query/alarm_msg")
    Observable<Response<MessageDataBean>> queryAlarmMessages(
            @Body JSONObject bodyMap);

    /**
     * 查询访客告警消息
     */
    @POST("/app/user/query/alarm_msg/visitor")
    Observable<Response<MessageDataBean>> queryVisitorAlarmMessages(
            @Body JSONObject bodyMap);



    /**
     * Reports call state to the server; the payload is typed EmptyBean, so the Response status is
     * the only result, and every value must be a string because the map is String-valued.
     */
    @POST("/app/callstate/report")
    Observable<Response<EmptyBean>> reportCallState(
            @Body HashMap<String, String> bodyMap);


    /**
     * Lists geofences into FenceList; it is the read-side companion of createGeofence above, which
     * sends an Object-valued map and returns a single FenceBean.
     */
    @POST("/app/geofence/list")
    Observable<Response<FenceList>> getGeofenceList(
            @Body HashMap<String, String> bodyMap);

    /**
     * Asks for system pop-ups with an Object-valued map, so typed values reach the converter
     * without being turned into strings first, and parses the reply into PopWindowBean.
     */
    @POST("/app/system/pop-ups")
    Observable<Response<PopWindowBean>> getPopWindow(
            @Body HashMap<String, Object> bodyMap);

    /**
     * 异常上报
     */
    @POST("/open/exception_report")
    Observable<Response<String>> reportException(@Body HashMap<String, String> map);

    /**
     * 获取问题列表
     */
    @POST("/personal/questions")
    Observable<Response<Object>> getPersonalQuestions(@Body HashMap<String, String> map);

    /**
     * 注册
     */
    @POST("/app/user/register")
    Observable<Response<SetPasswordBean>> register(@Body HashMap<String, String> map);

    /**
     * 忘记密码
     */
    @POST("/app/user/forget")
    Observable<Response<String>> sendForgetPasswordCode(@Body HashMap<String, String> map);

    /**
     * 发送验证码
     */
    @POST("/app/user/captcha/send")
    Observable<Response<VerifyCodeBean>> sendCaptcha(@Body HashMap<String, String> map);

    /**
     * 校验验证码
     */
    @POST("/app/user/captcha/verify")
    Observable<Response<String>> verifyCaptcha(@Body HashMap<String, String> map);

    /**
     * 忘记密码
     */
    @POST("/app/user/forget")
    Observable<Response<SetPasswordBean>> forgetPassword(@Body HashMap<String, String> map);

    /**
     * Fetches the close tips under the /app/iccid path into AuthCloseBean; the body is the usual
     * caller-built String map.
     */
    @POST("/app/iccid/auth_close_tips")
    Observable<Response<AuthCloseBean>> getAuthCloseTips(@Body HashMap<String, String> map);

    /**
     * Fetches the wiki home page with a JSONObject body and gets back a map from String to String;
     * values are typed as text, and get returns null for any key the server did not send.
     */
    @POST("/app/wiki-home-page/get")
    Observable<Response<HashMap<String, String>>> getWikiHomePage(@Body JSONObject map);


    /**
     * 校验密码
     */
    @POST("/app/user/password/verify")
    Observable<Response<EmptyBean>> verifyPassword(@Body HashMap<String, String> map);

    /**
     * 获取设备名称列表
     */
    @POST("/app/device/namelist")
    Observable<Response<List<String>>> getDeviceNameList(@Body HashMap<String, String> map);

    /**
     * 获取设备详情
     */
    @POST("/app/device/detail")
    Observable<Response<DeviceModelBean>> getDeviceDetail(
            @Body HashMap<String, String> bodyMap);


    /**
     * 获取设备绑定参数
     */
    @POST("/app/device/bind/params")
    Observable<Response<DeviceBindBean>> getDeviceBindParams(
            @Body HashMap<String, String> bodyMap);

    /**
     * 修改设备名称
     */
    @POST("/device/alter")
    Observable<Response<ChangeDeviceNameBean>> alterDeviceName(
            @Body HashMap<String, String> bodyMap);


    /**
     * 获取设备类型
     */
    @POST("/app/device/get_device_type")
    Observable<Response<DeviceTypeBean>> getDeviceType(
            @Body HashMap<String, String> bodyMap);


    /**
     * 查询设备主人
     */
    @POST("/app/device/query/owner")
    Observable<Response<String>> queryDeviceOwner(
            @Body HashMap<String, String> bodyMap);

    /**
     * 获取推送记录
     */
    @POST("/device/get_push_record")
    Observable<Response<MessageDataBean.ItemsBean>> getPushRecord(@Body HashMap<String, String> bodyMap);

    /**
     * 分享设备
     */
    @POST("/device/share")
    Observable<Response<ShareDeviceBean>> shareDevice(@Body HashMap<String, String> bodyMap);

    /**
     * 获取国家码
     */
    @POST("/app/country-code-phone-code")
    Observable<Response<List<CountryInfo>>> getCountryCodes(@Body HashMap<String, String> bodyMap);

    /**
     * 获取分享用户列表
     */
    @POST("/device/share_list")
    Observable<Response<List<ShareUser>>> getShareUsers(@Body HashMap<String, String> bodyMap);


    /**
     * 上报拉流记录
     */
    @POST("/stats/app/streaming-record")
    Observable<Response<EmptyBean>> reportStreamingRecord(
            @Body HashMap<String, Object> bodyMap);

    /**
     * 绑定设备
     */
    @POST("/app/device/bind")
    Observable<Response<BindDeviceBean>> bindDevice(@Body Map<String, String> bodyMap);

    /**
     * 按绑定令牌查询设备配网结果
     */
    @POST("/device/matching")
    Observable<Response<DeviceMatchBean>> queryMatch(@Body HashMap<String, Object> bodyMap);

    /**
     * 获取云存储下载凭证
     */
    @POST("/app/oss/token")
    Observable<Response<OssTokenBean>> getOssToken(@Body HashMap<String, String> bodyMap);

}
