/*
 * Wraps two user endpoints: a PATCH that sets the nickname and a GET that loads the user record.
 * Both callbacks turn a failed reply into its server code and message, or -1 and an empty string
 * when those are missing.
 */
package com.brirolin.core.builtin.account

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

class ProfileManager {

    fun updateNickname(
        nickName: String,
        consumer: Consumer<Ret>
    ) {
        RequestFactory.newBuilder()
            .setPath("v2/user/nickname")
            .putParam("nickname", nickName)
            .patch {
                if (it.isSuccess()) {
                    consumer.accept(Ret.success())
                } else {
                    val code = it.code ?: -1
                    consumer.accept(Ret.error(code, it.message ?: ""))
                }
            }
    }
    fun fetchUserInfo(
        consumer: Consumer<Resp<UserInfo>>
    ) {
        RequestFactory.newBuilder()
            .setPath("v2/user")
            .get {
                // If a successful reply's body parses to null, it is reported as error -1, so
                // success always carries a UserInfo.
                if (it.isSuccess()) {
                    val user = it.parse(UserInfo::class.java)
                    if (user == null) {
                        consumer.accept(Resp.error(-1, "error while parse"))
                    } else {
                        consumer.accept(Resp.success(user))
                    }
                } else {
                    val code = it.code ?: -1
                    consumer.accept(Resp.error(code, it.message ?: ""))
                }
            }
    }
}
