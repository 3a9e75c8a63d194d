/*
 * Gson-mapped message event: JSON keys icon, name and tag fill the category fields, msg holds the
 * text, and extra keeps an arbitrary JSON object, null by default, while the other fields default
 * to empty strings.
 */
package com.brirolin.core.cloud.message

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class Event(@SerializedName("icon") var categoryIcon: String? = "",
            @SerializedName("msg") var msg: String? = "",
            @SerializedName("name") var categoryName: String? = "",
            @SerializedName("tag") var categoryLabel: String? = "",
            @SerializedName("extra") var extra: JsonObject? = null) {



    override fun toString(): String {
        return "Event(" +
                "categoryIcon=$categoryIcon, " +
                "msg=$msg, " +
                "categoryName=$categoryName, " +
                "categoryLabel=$categoryLabel" +
                ", extra=$extra)"
    }
}
