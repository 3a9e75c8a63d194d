/*
 * Gson-mapped user holding "user_id" and "nickname", both nullable, defaulting to 0 and empty
 * string.
 */
package com.brirolin.core.builtin.account

import com.google.gson.annotations.SerializedName

data class UserInfo(@SerializedName("user_id") var id: Int? = 0,
                     @SerializedName("nickname") var nickName: String? = "") {

    override fun toString(): String {
        return "UserInfo(id=$id, nickName=$nickName)"
    }

}
