/*
 * Exposes six backend message calls as RxJava Observables: message tips, notify switch data, alert
 * filters, deletion, message queries and notify changes. Each public method wraps a private fetch
 * in Observable.create. When subscribed, the fetch obtains the API from BizApiProvider, calls one
 * endpoint, runs the request on the io scheduler, observes it on the Android main thread, and
 * feeds the outcome to a ResponseObserver built around the outer emitter. Three calls build their
 * request from a single uuid, while the others pass the caller's map or JSON object through.
 */
package app.message.query;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.response.ResponseObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.MessageTipDataBean;
import com.tg.data.http.entity.NotifyDataBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.HashMap;
import java.util.List;

import tg.http.biz.BizApiProvider;

public class MessageQueryRepository {

    /**
     * Runs only once the Observable from getMessageTips is subscribed; the request executes on the
     * io scheduler, and its events reach the ResponseObserver on the main thread.
     */
    private static void fetchMessageTips(HashMap<String, String> params, ObservableEmitter<RxResponse<MessageTipDataBean>> e) throws Exception {
        BizApiProvider.getApi().getAlarmMessageTip(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static Observable<RxResponse<MessageTipDataBean>> getMessageTips(final HashMap<String, String> params) {
        // Observable.create defers the work, so nothing is sent until subscription and each new
        // subscription sends a fresh request.
        return Observable.create(e -> fetchMessageTips(params, e));
    }

    private static void fetchNotifyData(String linkUuid, ObservableEmitter<RxResponse<NotifyDataBean>> e) throws Exception {
        // Builds a one-entry map under the key "uuid"; a null linkUuid is stored as a null value,
        // since HashMap allows null values.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uuid", linkUuid);
        BizApiProvider.getApi().getAlarmMessageSwitcher(paramsMap).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static Observable<RxResponse<NotifyDataBean>> getNotifyData(String linkUuid) {
        return Observable.create(e -> fetchNotifyData(linkUuid, e));
    }

    /**
     * Uses the same uuid-only request shape as fetchNotifyData, but the result type is a list of
     * filter beans.
     */
    private static void fetchAlertFilters(String linkUuid, ObservableEmitter<RxResponse<List<AlertMessageFilterBean>>> e) throws Exception {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uuid", linkUuid);
        BizApiProvider.getApi().getAlertMessageFilters(paramsMap).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static Observable<RxResponse<List<AlertMessageFilterBean>>> getAlertFilters(String linkUuid) {
        return Observable.create(e -> fetchAlertFilters(linkUuid, e));
    }

    /**
     * Passes the caller's map unchanged, so the caller must supply every key the delete endpoint
     * expects.
     */
    private static void fetchDeleteMessages(HashMap<String, String> params, ObservableEmitter<RxResponse<String>> e) throws Exception {
        BizApiProvider.getApi().deleteAlarmMessages(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static Observable<RxResponse<String>> deleteMessages(final HashMap<String, String> params) {
        return Observable.create(e -> fetchDeleteMessages(params, e));
    }

    /**
     * Sends a fastjson JSONObject body instead of a string map, the same shape fetchChangeNotify
     * uses.
     */
    private static void fetchMessageData(JSONObject params, ObservableEmitter<RxResponse<MessageDataBean>> e) throws Exception {
        BizApiProvider.getApi().queryAlarmMessages(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static Observable<RxResponse<MessageDataBean>> getMessageData(JSONObject paramsMap) {
        return Observable.create(e -> fetchMessageData(paramsMap, e));
    }

    private static void fetchChangeNotify(JSONObject params, ObservableEmitter<RxResponse<ChangeNotifyBean>> e) throws Exception {
        BizApiProvider.getApi().changeNotify(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<>(e));
    }

    public static Observable<RxResponse<ChangeNotifyBean>> getChangeNotify(JSONObject params) {
        return Observable.create(e -> fetchChangeNotify(params, e));
    }

}
