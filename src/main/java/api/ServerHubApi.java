package api;

import com.brirolin.core.data.structure.Response;
import com.tg.data.http.entity.ServerHub;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The hub, asked at start (and again after a failed business call) for the hosts to use.
 */
public interface ServerHubApi {

    @POST("/v1/hub")
    Observable<Response<ServerHub>> getHub(@Body HashMap<String, String> body);
}
