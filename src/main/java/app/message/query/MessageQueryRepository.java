package app.message.query;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.response.ResponseObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.MessageTipDataBean;
import com.tg.data.http.entity.NotifyDataBean;

import io.reactivex.u16dc_2;
import io.reactivex.u2111_2;

import java.util.HashMap;
import java.util.List;

import backend.RxApiProvider;

/**
 * Each public method wraps a request in a create callback, so every subscription sends its own
 * request.
 */
public class MessageQueryRepository {

    /**
     * Declared to throw Exception so the create callback can call it directly.
     */
    private static void fetchMessageTips(HashMap<String, String> params, u16dc_2<RxResponse<MessageTipDataBean>> e) throws Exception {
        // subscribeOn moves the request off the subscribing thread. Results arrive on the Android
        // main thread, and ResponseObserver forwards them to e.
        RxApiProvider.getApi().queryMessageTips(params).subscribeOn(io.reactivex.schedulers.Schedulers.㡣())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    /**
     * The same map instance is captured, so edits made before subscribing are sent.
     */
    public static u2111_2<RxResponse<MessageTipDataBean>> getMessageTips(final HashMap<String, String> params) {
        return u2111_2.create(e -> fetchMessageTips(params, e));
    }

    private static void fetchNotifyData(String linkUuid, u16dc_2<RxResponse<NotifyDataBean>> e) throws Exception {
        HashMap<String, String> paramsMap = new HashMap<>();
        // The server gets the link id under the key "uuid". A null linkUuid is stored as it is.
        paramsMap.put("uuid", linkUuid);
        RxApiProvider.getApi().queryNotifyData(paramsMap).subscribeOn(io.reactivex.schedulers.Schedulers.㡣())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static u2111_2<RxResponse<NotifyDataBean>> getNotifyData(String linkUuid) {
        return u2111_2.create(e -> fetchNotifyData(linkUuid, e));
    }

    private static void fetchAlertFilters(String linkUuid, u16dc_2<RxResponse<List<AlertMessageFilterBean>>> e) throws Exception {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uuid", linkUuid);
        RxApiProvider.getApi().queryAlertMessageFilters(paramsMap).subscribeOn(io.reactivex.schedulers.Schedulers.㡣())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static u2111_2<RxResponse<List<AlertMessageFilterBean>>> getAlertFilters(String linkUuid) {
        return u2111_2.create(e -> fetchAlertFilters(linkUuid, e));
    }

    private static void fetchMessageStatus(HashMap<String, String> params, u16dc_2<RxResponse<String>> e) throws Exception {
        RxApiProvider.getApi().queryMessageStatus(params).subscribeOn(io.reactivex.schedulers.Schedulers.㡣())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static u2111_2<RxResponse<String>> getMessageStatus(final HashMap<String, String> params) {
        return u2111_2.create(e -> fetchMessageStatus(params, e));
    }

    /**
     * The JSON-body calls take a fastjson JSONObject instead of a string map.
     */
    private static void fetchMessageData(JSONObject params, u16dc_2<RxResponse<MessageDataBean>> e) throws Exception {
        RxApiProvider.getApi().queryMessageData(params).subscribeOn(io.reactivex.schedulers.Schedulers.㡣())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static u2111_2<RxResponse<MessageDataBean>> getMessageData(JSONObject paramsMap) {
        return u2111_2.create(e -> fetchMessageData(paramsMap, e));
    }

    private static void fetchChangeNotify(JSONObject params, u16dc_2<RxResponse<ChangeNotifyBean>> e) throws Exception {
        RxApiProvider.getApi().changeNotify(params).subscribeOn(io.reactivex.schedulers.Schedulers.㡣())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static u2111_2<RxResponse<ChangeNotifyBean>> getChangeNotify(JSONObject params) {
        return u2111_2.create(e -> fetchChangeNotify(params, e));
    }

}
