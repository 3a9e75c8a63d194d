package api;

import com.brirolin.core.backend.service.http.HttpClientFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import tg.http.biz.BizApi;
import tg.http.biz.BizApiProvider;

/**
 * The Retrofit instance of the business API, on the current ApiUrl.host. reset() drops it (and the
 * BizApi built on it), so the next call is built on the host set since.
 */
public class RetrofitClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiUrl.host)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpClientFactory.getClient())
                    .build();
        }
        return retrofit;
    }

    public static BizApi getApi() {
        return BizApiProvider.getApi();
    }

    public static synchronized void reset() {
        retrofit = null;
        BizApiProvider.reset();
    }
}
