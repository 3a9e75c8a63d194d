/*
 * Holds the current session token and sends token results and error reports back to the main
 * thread. requestToken puts the caller's user token into the shared HTTP configuration and posts
 * to the token endpoint. On a parsed success it records the token, sets the user id and the WebRTC
 * id, and starts the persistent connection before delivering the result. clearToken resets the
 * token and the user token and destroys that connection.
 */
package app.auth

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.camera.hub.CameraHub
import com.brirolin.module.socket.PersistentConnectionWrapper
import errors.ErrorNotifier

object AuthManager {
    var currentToken: Token? = null
        private set

    private var errorCallback: Consumer<ApiError>? = null

    /**
     * Bound to the main looper, so callbacks posted here run on the UI thread whichever thread the
     * response or error arrives on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun dispatchError(errorCode: Int, errorMsg: String) {
        errorCallback?.accept(ApiError(errorCode, errorMsg))
    }

    // 切换到主线程分发错误
    private fun postError(errorCode: Int, errorMsg: String) {
        mainHandler.post { dispatchError(errorCode, errorMsg) }
    }

    private fun deliver(tokenCallback: Consumer<Resp<Token>>, resp: Resp<Token>) {
        tokenCallback.accept(resp)
    }

    fun registerErrorCallback(consumer: Consumer<ApiError>) {
        this.errorCallback = consumer
        // Each ErrorNotifier report is moved to the main thread before it reaches the registered
        // consumer.
        ErrorNotifier.setListener { errorCode, errorMsg ->
            postError(errorCode, errorMsg)
        }
    }

    fun clearToken() {
        currentToken = null
        HttpConfigurations.getInstance().userToken = ""
        // 断开长连接
        PersistentConnectionWrapper.destroy()
    }

    fun requestToken(brirolinUserToken: String, callback: Consumer<Resp<Token>>) {
        // 先设置 userToken
        HttpConfigurations.getInstance().userToken = brirolinUserToken
        RequestFactory
            .newBuilder()
            .setUnauthorizedDispatch(false)
            .setPath("v2/auth/token")
            .post { resp ->
                // 判断返回是否成功
                val isSuccess = resp.isSuccess()
                val tokenValue = resp.data

                // 如果返回成功，处理 respData
                val respData = if (isSuccess && tokenValue != null) {
                    // Success needs both a success flag and non-null data; a null parse still
                    // yields a success Resp carrying a null token.
                    val token = resp.parse(Token::class.java)

                    if (token != null) {
                        currentToken = token

                        // A missing id falls back to 0 for the user id, the WebRTC id and the
                        // connection.
                        HttpConfigurations.getInstance().userId = token.id ?: 0
                        HttpConfigurations.getInstance().userToken = brirolinUserToken
                        CameraHub.getInstance().setWebrtcId(token.id ?: 0)
                        // 启动长连接
                        PersistentConnectionWrapper.launch(token.id ?: 0)

                        // 保存用户 token
                        token.token = brirolinUserToken
                    }
                    Resp<Token>(true, 0, "", token)
                } else {
                    // 如果返回失败
                    Resp.error<Token>(resp.code ?: 0, resp.message ?: "")
                }

                // 在主线程执行回调
                mainHandler.post {
                    deliver(callback, respData)
                }
            }
    }
}
