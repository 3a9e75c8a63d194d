/*
 * Lazily builds one shared BizApi from RetrofitClient's Retrofit using double-checked locking;
 * reset drops it so the next getApi rebuilds it.
 */
package tg.http.biz;

import com.tg.appcommon.android.TgLogger;

import api.RetrofitClient;

@Deprecated
public class BizApiProvider {
    private static final String logTag = "TGHttp#Biz";
    private static volatile BizApi api = null;

    public static void reset() {
        TgLogger.infoWithProcess(logTag, "[reset] ");
        api = null;
    }

    @Deprecated
    public static BizApi getApi() {
        // The volatile field lets the unlocked first check see a fully built instance.
        if (api == null) synchronized (BizApiProvider.class) {
            if (api == null) {
                TgLogger.infoWithProcess(logTag, "init biz api");
                api = RetrofitClient.getRetrofit().create(BizApi.class);
            }
        }
        return api;
    }
}
