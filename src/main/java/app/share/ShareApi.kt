/*
 * Wraps the backend's sharing endpoints as callback-style calls. Each public method builds one
 * request through RequestFactory and fills in a path under /v2/share with a device id, share id or
 * code. It sends the request as GET, POST or DELETE and passes the HttpResponse to the private
 * handler that matches the method. Each handler turns the response into a Ret (status only) or a
 * Resp carrying parsed data. It delivers that to the caller's Consumer with exactly one accept
 * call per response. The object keeps no state between calls.
 */
package app.share

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

object ShareApi {
    /**
     * Status-only handler: on success any response body is ignored, and on failure a missing
     * status code becomes -1 and a missing message an empty one. The other Ret handlers below
     * follow the same rule.
     */
    private fun handleAcceptResult(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * Only the code field of the body is read. A body that fails to parse is reported as error -1,
     * the same code used for a missing HTTP status, so callers cannot tell the two apart by code
     * alone. A success may still carry a null code.
     */
    private fun handleShareCodeResult(consumer: Consumer<Resp<String?>>, response: HttpResponse) {
        if (response.isSuccess()) {
            val resp = response.parse(ShareCodeResp::class.java)
            if (resp == null) {
                consumer.accept(Resp.error(-1, "parse resp error"))
            } else {
                consumer.accept(Resp.success(resp.code))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * Unlike the share-code handler, this passes on the whole parsed ShareCode object rather than
     * one field of it.
     */
    private fun handleShareCodeInfoResult(consumer: Consumer<Resp<ShareCode?>>, response: HttpResponse) {
        if (response.isSuccess()) {
            val resp = response.parse(ShareCode::class.java)
            if (resp == null) {
                consumer.accept(Resp.error(-1, "parse resp error"))
            } else {
                consumer.accept(Resp.success(resp))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun handleUsingCodeResult(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun handleShareWithUserResult(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun handleCancelResult(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * A null response.data counts as an empty list, not a parse error, so callers get a non-null
     * list for an empty reply. When data is present, the list comes from the items field and can
     * still be null.
     */
    private fun handleShareListResult(consumer: Consumer<Resp<MutableList<ShareInfo>?>>, response: HttpResponse) {
        if (response.isSuccess()) {
            if (response.data == null) {
                consumer.accept(Resp.success(ArrayList<ShareInfo>()))
            } else {
                val resp = response.parse(ShareUserResp::class.java)
                if (resp == null) {
                    consumer.accept(Resp.error(-1, "parse resp error"))
                } else {
                    consumer.accept(Resp.success(resp.list))
                }
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun handleQuitResult(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun handleApplicationResult(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    private fun handleRejectionResult(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }


    /**
     * Uses the same path as listShares. The HTTP method (POST here, GET there) is the only thing
     * that tells the two requests apart.
     */
    fun shareWithUser(userName: String, deviceId: String, consumer: Consumer<Ret>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/${deviceId}")
            .putParam("username", userName)
            .post {
                handleShareWithUserResult(consumer, it)
            }
    }

    fun useShareCode(shareCode: String, consumer: Consumer<Ret>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/using-code")
            .putParam("code", shareCode)
            .post {
                handleUsingCodeResult(consumer, it)
            }
    }

    /**
     * Sent as POST with the code as a parameter, whereas getShareCode fetches a code with GET. The
     * reply is parsed as a full ShareCode.
     */
    fun getShareCodeInfo(shareCode: String, consumer: Consumer<Resp<ShareCode?>>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/code")
            .putParam("code", shareCode)
            .post {
                handleShareCodeInfoResult(consumer, it)
            }
    }

    fun rejectShare(shareId: Int, consumer: Consumer<Ret>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/rejection/${shareId}")
            .post {
                handleRejectionResult(consumer, it)
            }
    }

    /**
     * The only DELETE request here: the device id goes in the path and no parameters are sent.
     */
    fun quitShare(deviceId: String, consumer: Consumer<Ret>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/quit/${deviceId}")
            .delete {
                handleQuitResult(consumer, it)
            }
    }

    fun listShares(deviceId: String, consumer: Consumer<Resp<MutableList<ShareInfo>?>>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/${deviceId}")
            .get {
                handleShareListResult(consumer, it)
            }
    }

    /**
     * shareId and shareType are sent as share_id and share_type, the same key names ShareInfo
     * reads from the list reply.
     */
    fun cancelShare(deviceId: String, shareId: Int, shareType: Int, consumer: Consumer<Ret>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/cancel/${deviceId}")
            .putInt("share_id", shareId)
            .putInt("share_type", shareType)
            .post {
                handleCancelResult(consumer, it)
            }
    }

    fun acceptShare(shareId: Int, consumer: Consumer<Ret>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/acceptance/${shareId}")
            .post {
                handleAcceptResult(consumer, it)
            }
    }

    fun applyForShare(deviceId: String, consumer: Consumer<Ret>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/application/${deviceId}")
            .post {
                handleApplicationResult(consumer, it)
            }
    }

    /**
     * expiresIn goes into the path, not a parameter; for example, device d1 with 300 gives
     * /v2/share/code/d1/300.
     */
    fun getShareCode(deviceId: String, expiresIn: Int, consumer: Consumer<Resp<String?>>) {
        RequestFactory
            .newBuilder()
            .setPath("/v2/share/code/${deviceId}/${expiresIn}")
            .get {
                handleShareCodeResult(consumer, it)
            }
    }

    fun getDefaultShareCode(deviceId: String, consumer: Consumer<Resp<String?>>) {
        // 10 * 60 = 600, so the request path ends in /600.
        val SHARE_CODE_EXPIRES_IN = 10 * 60
        return getShareCode(deviceId, SHARE_CODE_EXPIRES_IN, consumer)
    }
}
