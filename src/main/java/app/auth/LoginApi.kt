/*
 * Logs in with an account and password and hands the resulting token string to a callback. Empty
 * input is rejected at once with code -1. Otherwise the request runs on the IO scheduler, and its
 * JSON body is checked on the main thread for a non-empty token.
 */
package app.auth

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Deprecated("")
object LoginApi {
    @SuppressLint("CheckResult")
    fun login(account: String, password: String, callback: Consumer<Resp<String>>) {
        // Rejected before any network work, so in this case the callback runs on the caller's
        // thread.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            callback.accept(Resp.error(-1, "empty input"))
            return
        }
        HttpConfigurations.getInstance().setPackageName("com.norrator.icam365")
        RequestFactory
            .newBlankBuilder()
            .setPath("/app/user/login")
            .putParam("username", account)
            .putParam("pwd", password)
            .postObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp: HttpResponse? ->
                val respData =
                    resp?.asJsonObject()
                // A missing token field becomes an empty string and is reported as an error with
                // the response's code and message, or -1 and an empty message when the response is
                // null.
                val token = respData?.get("token")?.asString ?: ""
                if (!TextUtils.isEmpty(token)) {
                    callback.accept(Resp.success(token))
                } else {
                    callback.accept(
                        Resp.error(
                            (
                                resp?.code
                                    ?: -1
                            ),
                            (
                                resp?.message
                                    ?: ""
                            )
                        )
                    )
                }
            }) { throwable: Throwable -> callback.accept(Resp.error(-1, throwable.message ?:"")) }
    }
}
