/*
 * Computes how much of one view another covers on screen, and tests whether a view looks like a
 * centered window that is not full screen.
 */
package io.oblatec.internal.util

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import io.oblatec.internal.logging.AppLogger

object ViewCoverage {
    fun getCoveragePercentage(belowView: View, aboveView: View): Float {
        val belowLocation = IntArray(2)
        belowView.getLocationOnScreen(belowLocation)
        val aboveLocation = IntArray(2)
        aboveView.getLocationOnScreen(aboveLocation)

        // Both rectangles use on-screen positions with padding removed, so only content areas are
        // intersected.
        val belowRect = Rect(
            belowLocation[0] + belowView.paddingLeft,
            belowLocation[1] + belowView.paddingTop,
            belowLocation[0] + belowView.width - belowView.paddingRight,
            belowLocation[1] + belowView.height - belowView.paddingBottom
        )
        val aboveRect = Rect(
            aboveLocation[0] + aboveView.paddingLeft,
            aboveLocation[1] + aboveView.paddingTop,
            aboveLocation[0] + aboveView.width - aboveView.paddingRight,
            aboveLocation[1] + aboveView.height - aboveView.paddingBottom
        )

        val intersectionRect = Rect()
        // setIntersect stores the overlap and returns false when the rectangles do not intersect,
        // which gives 0.
        return if (intersectionRect.setIntersect(belowRect, aboveRect)) {
            val areaCovered = intersectionRect.width() * intersectionRect.height()
            val totalArea = belowView.width * belowView.height
            val coverage = areaCovered.toFloat() / totalArea
            AppLogger.d("areaCovered: $coverage")
            // Example: a 100x100 below view without padding, covered over a 50x40 region, gives
            // 2000 / 10000 = 0.2, returned as 20.
            coverage * 100
        } else {
            0f
        }
    }

    fun View.isLikelyDialogOrInterstitial(): Boolean {
        // Without WindowManager.LayoutParams the cast yields null, gravity cannot equal CENTER,
        // and the result is false; full screen needs both measured dimensions to reach the
        // display's.
        val params = layoutParams as? WindowManager.LayoutParams
        val isFullScreen = measuredWidth >= resources.displayMetrics.widthPixels &&
                measuredHeight >= resources.displayMetrics.heightPixels
        val isCentered = params?.gravity == Gravity.CENTER
        return !isFullScreen && isCentered
    }
}
