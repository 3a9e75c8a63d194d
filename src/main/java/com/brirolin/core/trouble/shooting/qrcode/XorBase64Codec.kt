/*
 * Reversibly encodes text: each UTF-8 byte is XORed with one fixed seed byte and the result
 * becomes Base64 text. Decode runs the steps backwards, since XOR with the same byte undoes
 * itself.
 */
package com.brirolin.core.trouble.shooting.qrcode

import android.util.Base64

object XorBase64Codec {
    private fun xorEncode(source: String, seed: Byte): String {
        val s = source.toByteArray(Charsets.UTF_8)
        val seedInt = seed.toInt()
        for (i in s.indices)
            // toInt sign-extends the byte, but toByte keeps only the low eight bits, so the result
            // equals a plain byte XOR.
            s[i] = (s[i].toInt().xor(seedInt)).toByte()
        return Base64.encodeToString(s, Base64.DEFAULT)
    }

    private fun xorDecode(source: String, seed: Byte): String {
        val s = Base64.decode(source, Base64.DEFAULT)
        val seedInt = seed.toInt()
        for (i in s.indices)
            s[i] = (s[i].toInt().xor(seedInt)).toByte()
        return String(s, Charsets.UTF_8)
    }

    fun decode(source: String): String = xorDecode(source, 0x9e.toByte())

    fun encode(source: String): String = xorEncode(source, 0x9e.toByte())

}
