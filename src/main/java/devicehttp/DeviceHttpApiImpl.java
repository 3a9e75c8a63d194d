/*
 * Wraps the alarm switch request in a new Observable. Each subscription builds the uuid parameter
 * map, starts the request on the io scheduler and passes the emitter to a DeviceInfoQueryCallback
 * that subscribes to it.
 */
package devicehttp;

import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.device.info.DeviceInfoQueryCallback;
import com.tg.data.http.entity.NotifyDataBean;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import tg.http.biz.BizApiProvider;

public class DeviceHttpApiImpl implements DeviceHttpApi {
    @Override
    public Observable<RxResponse<NotifyDataBean>> uuid(String uuid) {
        // Nothing is sent until subscription, and each subscriber starts its own request.
        return Observable.create(emitter -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("uuid", uuid);
            BizApiProvider.getApi().getAlarmMessageSwitcher(params)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DeviceInfoQueryCallback<>(emitter));
        });
    }
}
