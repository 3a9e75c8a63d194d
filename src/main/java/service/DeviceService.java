/*
 * Posts a device id to the detail path and maps the raw reply into an RxResponse. Content is
 * filled on success, and an error code and message otherwise; nothing is sent until the returned
 * Observable is subscribed.
 */
package service;

import com.brirolin.core.backend.service.request.RequestFactory;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.core.data.structure.Device;

import io.reactivex.Observable;

/**
 * One device's details from the server, as the connection code reads them (password, P2P id
 * and platform, relay, ice servers).
 */
public class DeviceService {
    private static final String PATH_DEVICE_DETAIL = "/app/device/detail";

    public static Observable<RxResponse<Device>> queryDevice(Long deviceId) {
        // String.valueOf on a null id sends the text "null" as device_id.
        return RequestFactory.INSTANCE.newBlankBuilder()
                .setPath(PATH_DEVICE_DETAIL)
                .putParam("device_id", String.valueOf(deviceId))
                .postObservable()
                .map(resp -> {
                    RxResponse<Device> response = new RxResponse<>();
                    // A null reply counts as a failure, so each branch below can rely on isSuccess
                    // alone.
                    response.isSuccess = resp != null && resp.isSuccess();
                    if (response.isSuccess) {
                        response.content = resp.parse(Device.class);
                    } else {
                        // A null reply or a null code both give errorCode -1, and with a null
                        // reply errorMsg stays null too.
                        response.errorCode = resp == null || resp.getCode() == null ? -1 : resp.getCode();
                        response.errorMsg = resp == null ? null : resp.getMessage();
                    }
                    return response;
                });
    }
}
