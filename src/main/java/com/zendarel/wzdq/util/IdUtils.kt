package com.zendarel.wzdq.util

import java.security.MessageDigest

/**
 * Tokens sent to the service and ids kept on this device are the MD5 of a string, in lower-case hex.
 */
object IdUtils {

    /** The 32 hex digits, or with [short] the middle 16 (the short form local ids use). */
    fun hash(text: String, short: Boolean): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val hex = digest.joinToString("") { "%02x".format(it) }
        return if (short) hex.substring(8, 24) else hex
    }
}
