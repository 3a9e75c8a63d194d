/*
 * Holds the token response fields, mapped from snake_case JSON names by Gson.
 */
package app.auth

import com.google.gson.annotations.SerializedName

data class Token(
    @SerializedName("user_id") var id:Int?=0,
    @SerializedName("expires_in") var expiresIn:Long?=0,
    @SerializedName("issue_at") var issueAt:Long?=0,
    var token:String?=""
)
