package io.oblatec.internal.util

import android.util.DisplayMetrics
import android.view.View
import android.widget.PopupWindow
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import io.oblatec.internal.logging.AppLogger
import io.oblatec.sdk.AdPosition
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Ensures the left offset respects the startSystemGestureInset.
 *
 * @param startSystemGestureInset The inset (e.g., gesture) from the left edge.
 * @param xOffset The user-defined horizontal offset.
 * @return The adjusted offset, or the given offset, whichever is greater.
 *
 */
private fun maxLeftOffset(startSystemGestureInset: Int, xOffset: Int): Int {
    return maxOf(xOffset, startSystemGestureInset)
}

/**
 * Ensures the right offset respects the endSystemGestureInset.
 *
 * @param endSystemGestureInset The inset from the right edge.
 * @param xOffset The user-defined horizontal offset.
 * @return The adjusted offset, or the given offset, whichever is greater.
 */
private fun maxRightOffset(endSystemGestureInset: Int, xOffset: Int): Int {
    return maxOf(xOffset, endSystemGestureInset)
}

/**
 * Ensures the top offset respects the top system inset (e.g., status bar).
 *
 * @param topSystemGestureInset The inset from the top edge.
 * @param yOffset The user-defined vertical offset.
 * @return The adjusted offset, or the given offset, whichever is greater.
 */
private fun maxTopOffset(topSystemGestureInset: Int, yOffset: Int): Int {
    return maxOf(yOffset, topSystemGestureInset)
}

/**
 * Ensures the bottom offset respects the bottom system inset (e.g., navigation bar).
 *
 * @param bottomSystemGestureInset The inset from the bottom edge.
 * @param yOffset The user-defined vertical offset.
 * @return The adjusted offset, or the given offset, whichever is greater.
 */
private fun maxBottomOffset(bottomSystemGestureInset: Int, yOffset: Int): Int {
    return maxOf(yOffset, bottomSystemGestureInset)
}

/**
 * Calculates the (x, y) position of a popup based on a named ad position,
 * with configurable offsets and optional system inset support.
 *
 * @param parentWidth Width of the parent container.
 * @param parentHeight Height of the parent container.
 * @param childWidth Width of the popup window.
 * @param childHeight Height of the popup window.
 * @param adPosition Enum value specifying where to align the popup.
 * @param xOffset Optional horizontal offset from the position.
 * @param yOffset Optional vertical offset from the position.
 * @param insets Optional system insets (used to avoid OS UI overlaps).
 * @param allowUnsafeZone Whether to ignore system insets.
 * @param rootView Optional view to fetch display metrics for orientation logic.
 * @return A pair of x and y coordinates for placing the popup.
 */
fun positionByAdPosition(
    parentWidth: Int,
    parentHeight: Int,
    childWidth: Int,
    childHeight: Int,
    adPosition: AdPosition,
    xOffset: Int = 0,
    yOffset: Int = 0,
    insets: WindowInsetsCompat? = null,
    allowUnsafeZone: Boolean = false,
    rootView: View? = null,
): Pair<Int, Int> {
    val systemBarInsets = insets?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        ?: Insets.NONE

    // Negative insets are treated as unusable, and the child is simply centered in the parent.
    if (systemBarInsets.left < 0 || systemBarInsets.top < 0 || systemBarInsets.right < 0 || systemBarInsets.bottom < 0) {
        return Pair((parentWidth - childWidth) / 2, (parentHeight - childHeight) / 2)
    }

    // Orientation comes from the parent's own size, not from the device configuration.
    val isLandscape = parentWidth > parentHeight
    AppLogger.i("Orientation: ${if (isLandscape) "Landscape" else "Portrait"}")
    var startGesture = systemBarInsets.left
    var topGesture = systemBarInsets.top
    var endGesture = systemBarInsets.right
    var bottomGesture = systemBarInsets.bottom

    // Insets the parent already stays clear of; in landscape they are added back to the horizontal offset
    var startExtra = 0
    var endExtra = 0

    // If the parent already fits inside the real display minus an inset, it sits clear of that
    // inset and must not be shifted by it again.
    if (rootView != null) {
        val metrics = DisplayMetrics()
        rootView.display?.getRealMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels

        if (isLandscape) {
            if (systemBarInsets.left > 0 && parentWidth <= width - systemBarInsets.left) {
                startExtra = startGesture
                startGesture = 0
            }
            if (systemBarInsets.right > 0 && parentWidth <= width - systemBarInsets.right) {
                endExtra = endGesture
                endGesture = 0
            }
        } else {
            if (systemBarInsets.top > 0 && parentHeight <= height - systemBarInsets.top) {
                topGesture = 0
            }
            // The bottom inset is dropped only when the parent height equals the display height
            // minus the inset exactly.
            if (systemBarInsets.bottom > 0 && parentHeight == height - systemBarInsets.bottom) {
                bottomGesture = 0
            }
        }
    }

    // Unsafe zone ignores all insets, including any already moved into startExtra or endExtra.
    if (allowUnsafeZone) {
        startGesture = 0
        topGesture = 0
        endGesture = 0
        bottomGesture = 0
        startExtra = 0
        endExtra = 0
    }
    // Centering happens within the area between the insets, then is shifted by the start or top
    // inset.
    val usableWidth = parentWidth - startGesture - endGesture
    val usableHeight = parentHeight - topGesture - bottomGesture

    val position = when (adPosition) {
        AdPosition.IconPosition.TopLeft -> Pair(
            maxLeftOffset(startGesture, xOffset.plus(if (isLandscape) startExtra else 0)),
            maxTopOffset(topGesture, yOffset),
        )

        AdPosition.IconPosition.TopCenter -> Pair(
            startGesture + (usableWidth - childWidth) / 2,
            maxTopOffset(topGesture, yOffset),
        )

        // Right edge: x = parentWidth - max(endGesture, xOffset) - childWidth. Example: 2000 -
        // max(48, 20) - 100 = 1852.
        AdPosition.IconPosition.TopRight -> Pair(
            parentWidth -
                maxRightOffset(endGesture, xOffset) -
                childWidth +
                if (!isLandscape) {
                    0
                } else {
                    endExtra
                },
            maxTopOffset(topGesture, yOffset),
        )

        AdPosition.IconPosition.CenterLeft -> Pair(
            maxLeftOffset(startGesture, xOffset.plus(if (isLandscape) startExtra else 0)),
            topGesture + (usableHeight - childHeight) / 2,
        )

        AdPosition.IconPosition.Centered -> Pair(
            startGesture + (usableWidth - childWidth) / 2,
            topGesture + (usableHeight - childHeight) / 2,
        )

        AdPosition.IconPosition.CenterRight -> Pair(
            parentWidth -
                maxRightOffset(endGesture, xOffset) -
                childWidth +
                if (!isLandscape) {
                    0
                } else {
                    endExtra
                },
            topGesture + (usableHeight - childHeight) / 2,
        )

        AdPosition.IconPosition.BottomLeft -> Pair(
            maxLeftOffset(startGesture, xOffset.plus(if (isLandscape) startExtra else 0)),
            parentHeight - maxBottomOffset(bottomGesture, yOffset) - childHeight,
        )

        AdPosition.IconPosition.BottomCenter -> Pair(
            startGesture + (usableWidth - childWidth) / 2,
            parentHeight - maxBottomOffset(bottomGesture, yOffset) - childHeight,
        )

        AdPosition.IconPosition.BottomRight -> Pair(
            parentWidth -
                maxRightOffset(endGesture, xOffset) -
                childWidth +
                if (!isLandscape) {
                    0
                } else {
                    endExtra
                },
            parentHeight - maxBottomOffset(bottomGesture, yOffset) - childHeight,
        )

        // Banners ignore xOffset and yOffset and sit flush against the remaining inset.
        AdPosition.BannerPosition.TopCenter -> Pair(startGesture + (usableWidth - childWidth) / 2, topGesture)

        AdPosition.BannerPosition.BottomCenter ->
            Pair(
                startGesture + (usableWidth - childWidth) / 2,
                // centered with bottom inset
                parentHeight - bottomGesture - childHeight,
            )
    }

    val rawX = position.first
    val rawY = position.second
    // Clamps the child inside the parent. If the child is larger than the parent, the coordinate
    // becomes 0.
    return Pair(
        rawX.coerceIn(0, (parentWidth - childWidth).coerceAtLeast(0)),
        rawY.coerceIn(0, (parentHeight - childHeight).coerceAtLeast(0)),
    )
}

/**
 * Repositions a [PopupWindow] dynamically within the given parent layout dimensions.
 *
 * This method measures the popup's content if it hasn't been shown before,
 * then calculates its ideal screen position using [positionByAdPosition]
 * with the provided ad position and optional offsets. It then updates the
 * popup's layout using the computed coordinates and the respective
 * width and height attributes.
 *
 * @param parentWidth The width of the parent container used for alignment.
 * @param parentHeight The height of the parent container used for alignment.
 * @param iconPosition The ad-relative position (e.g., top-left, center) to anchor the popup.
 * @param xOffset The additional horizontal offset from the anchor point.
 * @param yOffset The additional vertical offset from the anchor point.
 * @param insets Optional window insets used to account for system bars and safe areas.
 * @param allowUnsafeZone Whether positioning can ignore system insets (e.g. status bar, navigation).
 */
fun PopupWindow.reposition(
    parentWidth: Int,
    parentHeight: Int,
    iconPosition: AdPosition,
    xOffset: Int,
    yOffset: Int,
    insets: WindowInsetsCompat? = null,
    allowUnsafeZone: Boolean = false,
) {
    // Does nothing until the content view is attached to a window.
    if (!contentView.isAttachedToWindow) return
    // ensure that width/height were set before showing for first time
    if (!isShowing) {
        // UNSPECIFIED specs give the content's natural size, which is used as the popup size
        // before its first show.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        width = contentView.measuredWidth
        height = contentView.measuredHeight
    }
    // Non-positive sizes, such as layout constants, fall back to the measured size.
    val width = if (this.width > 0) this.width else contentView.measuredWidth
    val height = if (this.height > 0) this.height else contentView.measuredHeight

    // rootView is not passed here, so the display-metrics adjustment in positionByAdPosition never
    // runs for popups.
    val (x, y) =
        positionByAdPosition(
            parentWidth = parentWidth,
            parentHeight = parentHeight,
            childWidth = width,
            childHeight = height,
            adPosition = iconPosition,
            xOffset = xOffset,
            yOffset = yOffset,
            insets = insets,
            allowUnsafeZone = allowUnsafeZone,
        )

    update(x, y, width, height)
}
