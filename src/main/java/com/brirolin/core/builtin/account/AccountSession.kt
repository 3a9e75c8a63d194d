/*
 * Sends login and logout requests through RequestFactory and turns each HttpResponse into a Resp
 * or Ret handed to the caller's Consumer. A parsed login result has its access token stored in
 * HttpConfigurations before the consumer is called. Failures carry the response code, or -1 when
 * it is null, and the response message, or an empty string.
 */
package com.brirolin.core.builtin.account

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

class AccountSession {

    /**
     * Posts the account name, password and area code, which defaults to "86"; the consumer learns
     * the outcome only through handleLoginResponse.
     */
    fun login(accountName: String,
              password: String,
              phoneAreaCode: String = "86",
              consumer: Consumer<Resp<LoginRet>>) {
        RequestFactory.newBuilder()
                .setPath("v2/user/login")
                .putParam("username", accountName)
                .putParam("pwd", password)
                .putParam("area_code", phoneAreaCode)
                .post { response ->
                    handleLoginResponse(consumer, response)
                }
    }

    fun logout(consumer: Consumer<Ret>) {
        // Logout is a GET with no parameters, and its reply is reduced to a plain Ret with no
        // data.
        RequestFactory.newBuilder()
                .setPath("v2/user/logout")
                .get { response ->
                    handleLogoutResponse(consumer, response)
                }
    }

    private fun handleLoginResponse(consumer: Consumer<Resp<LoginRet>>, response: HttpResponse) {
        if (response.isSuccess()) {
            val loginRet = response.parse(LoginRet::class.java)
            // A successful reply whose body cannot be parsed into LoginRet is still reported as
            // error -1.
            if (loginRet == null) {
                consumer.accept(Resp.error(-1, "error while parse"))
            } else {
                // The token is stored before the consumer runs, so code in the callback already
                // sees it; a null accessToken is stored as an empty string.
                HttpConfigurations.getInstance().setUserToken(loginRet.accessToken ?: "")
                consumer.accept(Resp.success(loginRet))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun handleLogoutResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }
}
