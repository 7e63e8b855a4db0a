/*
 * Reports the display's pixel width, height and density as a plain value, so callers can supply a
 * lambda in place of reading system resources.
 */
package io.oblatec.internal.adview

import android.content.res.Resources

internal fun interface DisplayMetricsProvider {
    fun getDisplayMetrics(): DisplayMetrics

    data class DisplayMetrics(
        val widthPixels: Int,
        val heightPixels: Int,
        val density: Float,
    )

    class SystemDisplayMetricsProvider : DisplayMetricsProvider {
        /**
         * Resources.getSystem() gives the device-wide display metrics, not those of any one app
         * context.
         */
        override fun getDisplayMetrics(): DisplayMetrics =
            Resources.getSystem().displayMetrics.run {
                DisplayMetrics(
                    widthPixels,
                    heightPixels,
                    density,
                )
            }
    }
}
