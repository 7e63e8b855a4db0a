/*
 * Returns the http.agent system property, or, when unset, a Dalvik-style string built from device
 * Build fields.
 */
package io.oblatec.internal.util

import android.os.Build

object UserAgent {
    fun getUserAgentString(): String {
        return System.getProperty("http.agent")
            ?: String.format("Dalvik/2.1.0 (Linux; U; Android %s; %s Build/%s)",
                Build.VERSION.RELEASE, Build.MODEL, Build.ID
            )
    }
}
