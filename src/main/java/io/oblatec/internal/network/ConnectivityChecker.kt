package io.oblatec.internal.network

import android.content.Context
import io.oblatec.internal.util.DensityUtils

/**
 * Checks network connectivity.
 */
internal interface ConnectivityChecker {

    /**
     * Returns `true` if the device is connected to a network, `false` otherwise.
     */
    fun isConnected(): Boolean

    /**
     * [ConnectivityChecker] backed by an Android [Context]; reports no connection when the context is null.
     */
    class ContextConnectivityChecker(@JvmField val context: Context?) : ConnectivityChecker {
        override fun isConnected(): Boolean {
            // A null context counts as offline, so a checker built without one reports false
            // instead of failing.
            if (context == null) return false
            return DensityUtils.isNetworkConnected(context)
        }
    }
}
