package devicehttp;

import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.NotifyDataBean;

import io.reactivex.Observable;

/**
 * Per-device queries of the backend. Failures arrive as a failed RxResponse through onNext.
 */
public interface DeviceHttpApi {
    /** The alarm message switches of the device with this uuid. */
    Observable<RxResponse<NotifyDataBean>> uuid(String uuid);
}
