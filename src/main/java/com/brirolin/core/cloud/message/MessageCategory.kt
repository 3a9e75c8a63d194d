/*
 * Gson-mapped message category using the same tag, name and icon keys as Event's category fields,
 * each nullable and defaulting to empty.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class MessageCategory(
        @SerializedName("tag") var categoryLabel: String? = "",
        @SerializedName("name") var categoryName: String? = "",
        @SerializedName("icon") var categoryIcon: String? = "") {



    override fun toString(): String {
        return "MessageCategory(categoryLabel=$categoryLabel, categoryName=$categoryName, categoryIcon=$categoryIcon)"
    }

}
