/*
 * Splits a newline-separated binding configuration and returns one of its four lines: the header,
 * Wi-Fi name, Wi-Fi password or token.
 */
package com.brirolin.feature.binding.prepare

object BindingConfigParser {

    /**
     * Each getter splits the string again and needs exactly four parts; any other count, such as
     * the five parts a trailing newline gives, returns an empty string.
     */
    fun getWifiName(bindingConfiguration: String): String {
        val split = bindingConfiguration.split("\n").toTypedArray()
        if (split.size == 4) {
            return split[1]
        }
        return ""
    }

    fun getWifiPassword(bindingConfiguration: String): String {
        val split = bindingConfiguration.split("\n").toTypedArray()
        if (split.size == 4) {
            return split[2]
        }
        return ""
    }

    fun getToken(bindingConfiguration: String): String {
        val split = bindingConfiguration.split("\n").toTypedArray()
        if (split.size == 4) {
            return split[3]
        }
        return ""
    }

    fun getHeader(bindingConfiguration: String): String {
        val split = bindingConfiguration.split("\n").toTypedArray()
        if (split.size == 4) {
            return split[0]
        }
        return ""
    }

}
