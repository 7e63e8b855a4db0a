package io.oblatec.internal.visibility

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import io.oblatec.internal.banner.ViewRootsUtil
import io.oblatec.internal.util.ViewCoverage

/**
 * A view counts as obstructed only when the obstructed fraction strictly exceeds
 * maxObstructionRatio. With the default 0.5, 7 of 13 points blocked (0.54) is obstructed and 6 of
 * 13 (0.46) is not.
 */
class ViewObstructionDetector(
  private val maxObstructionRatio: Float = 0.5f,
  private val density: ObstructionCheckDensity = ObstructionCheckDensity.ENHANCED
) : ObstructionDetector {

  override fun isObstructed(view: View): Boolean {
    // A detached view, or one with no visible on-screen area, is treated as fully obstructed.
    if (!ViewCompat.isAttachedToWindow(view)) return true
    val rect = Rect()
    val hasRect = view.getGlobalVisibleRect(rect)
    if (!hasRect || rect.width() <= 0 || rect.height() <= 0) return true
    // 1. Check overlays
    val rootViewNames = try {
      ViewRootsUtil.RootViewsProvider.getRootViewNames()
    } catch (_: Throwable) { emptyArray() }
    if (rootViewNames.isNotEmpty()) {
      // Roots that fail to load are skipped. Roots are listed in the order their windows were
      // added, so only the ones after the view's own window lie above it and count as overlays;
      // the windows beneath it (an activity under a dialog, a stopped activity) do not.
      val allRoots = rootViewNames.mapNotNull { runCatching { ViewRootsUtil.RootViewsProvider.getRootView(it) }.getOrNull() }
      val roots = allRoots.drop(allRoots.indexOfFirst { it.windowToken == view.windowToken } + 1)
        .filter { it.windowToken != view.windowToken }
      if (roots.isNotEmpty()) {
        val maxOverlap = roots.maxOfOrNull { overlay -> ViewCoverage.getCoveragePercentage(view, overlay) } ?: 0f
        // Coverage is a percentage and is divided by 100 to compare as a fraction. For example,
        // 60% coverage against 0.5 is obstructed.
        if (maxOverlap / 100f > maxObstructionRatio) return true
      }
    }
    // 2. Sampling-based obstruction detection
    val rootView = view.rootView as? ViewGroup ?: return false
    val samplePoints = sampleTapPoints(rect, density)
    var obstructedCount = 0
    for (point in samplePoints) {
      val hit = findViewAt(rootView, point.x, point.y)
      // Points that land on a child of the view, or on a container holding it, still count as
      // hitting the view.
      val isClickable = hit != null && isSameOrAncestor(hit, view)
      val isClickThrough = hit != null && isTransparentClickthroughView(hit)
      // A point that hits no view at all also counts as obstructed
      val obstruction = !isClickable && !isClickThrough
      if (obstruction) obstructedCount++
    }
    // samplePoints is never empty, so the division is safe. LOW has 1 point, MEDIUM 5, HIGH 9 and
    // ENHANCED 13.
    val sampledObstructionRatio = obstructedCount.toFloat() / samplePoints.size
    return sampledObstructionRatio > maxObstructionRatio
  }

  private fun sampleTapPoints(viewRect: Rect, density: ObstructionCheckDensity): List<Point> {
    val centerX = viewRect.centerX()
    val centerY = viewRect.centerY()

    // The 5 px inset keeps edge samples inside the rect, whose right and bottom edges are
    // exclusive under Rect.contains.
    val insetFromEdge = 5
    val left = viewRect.left + insetFromEdge
    val right = viewRect.right - insetFromEdge
    val top = viewRect.top + insetFromEdge
    val bottom = viewRect.bottom - insetFromEdge

    return when (density) {
      ObstructionCheckDensity.LOW -> listOf(Point(centerX, centerY))
      ObstructionCheckDensity.MEDIUM -> listOf(
        Point(centerX, centerY), // center
        Point(left, top),        // top-left
        Point(right, top),       // top-right
        Point(left, bottom),     // bottom-left
        Point(right, bottom)     // bottom-right
      )
      ObstructionCheckDensity.HIGH -> listOf(
        Point(centerX, centerY), // center
        Point(left, top),        // top-left
        Point(right, top),       // top-right
        Point(left, bottom),     // bottom-left
        Point(right, bottom),    // bottom-right
        Point(centerX, top),     // top-center
        Point(centerX, bottom),  // bottom-center
        Point(left, centerY),    // left-center
        Point(right, centerY)    // right-center
      )
      ObstructionCheckDensity.ENHANCED -> listOf(
        Point(centerX, centerY), // center
        Point(left, top),
        Point(right, top),
        Point(left, bottom),
        Point(right, bottom),
        Point(centerX, top),
        Point(centerX, bottom),
        Point(left, centerY),
        Point(right, centerY),

        Point((left + centerX) / 2, (top + centerY) / 2),
        Point((centerX + right) / 2, (top + centerY) / 2),
        Point((left + centerX) / 2, (centerY + bottom) / 2),
        Point((centerX + right) / 2, (centerY + bottom) / 2)
      )
    }
  }

  /**
   * A view is considered "transparent clickthrough" if:
   * - it is fully transparent (alpha 0), OR
   * - it is not clickable, not longClickable, has no click listeners,
   *   AND it has no background OR the background is fully transparent
   */
  internal fun isTransparentClickthroughView(view: View): Boolean {
    // Alpha check
    if (view.alpha == 0f) return true
    val notClickable =
      !view.isClickable && !view.isLongClickable && !view.hasOnClickListeners()

    val backgroundTransparent =
      (view.background == null || view.background.alpha == 0)

    if (!notClickable || !backgroundTransparent) {
      return false
    }

    return true
  }

  private fun findViewAt(viewGroup: ViewGroup, x: Int, y: Int): View? {
    // We should return the front-most hit
    for (i in viewGroup.childCount - 1 downTo 0) {
      val child = viewGroup.getChildAt(i)
      // Only non-VISIBLE children are skipped. Alpha-0 views can still be hit and are handled by
      // isTransparentClickthroughView.
      if (child.visibility != View.VISIBLE) continue
      val rect = Rect()
      child.getGlobalVisibleRect(rect)
      if (rect.contains(x, y)) {
        // recurse deeper if the child is a ViewGroup
        return when (child) {
          is ViewGroup -> findViewAt(child, x, y) ?: child
          else -> child
        }
      }
    }
    // if no child contains the point, return parent
    val r = Rect()
    viewGroup.getGlobalVisibleRect(r)
    return if (r.contains(x, y)) viewGroup else null
  }

  private fun isSameOrAncestor(hitView: View?, targetView: View?): Boolean {
    if (hitView === targetView) return true

    var current: View? = targetView
    while (current != null) {
        // The walk ends at the first parent that is not a View, such as the window root.
        val parent = current.parent as? View
        if (parent === hitView) return true
        current = parent
    }
    current = hitView
    while (current != null) {
        val parent = current.parent as? View
        if (parent === targetView) return true
        current = parent
    }
    return false
  }

}
