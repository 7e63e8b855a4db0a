/*
 * Builds a small fixed "AD" label: white bold text centered on a translucent black background with
 * rounded left corners. The init block reads the device density once, converts the corner radius
 * from dp to pixels, then styles the text and background.
 */
package io.oblatec.internal.adbadge

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import io.oblatec.internal.banner.AdConstants
import io.oblatec.internal.util.DensityUtils

internal class AdBadgeTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

  /**
   * The lazy lookup is first read inside init, so the density is fetched during construction.
   */
  private val densityScaleLazy = lazy { DensityUtils.getDeviceDensityPixelScale(context) }

  private val densityPixelsToPixelScale: Float
    get() = densityScaleLazy.value

  init {
    val cornerRadiusPx =
      DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, AD_BADGE_CORNER_RADIUS_DP)

    val background = GradientDrawable().apply {
      shape = GradientDrawable.RECTANGLE
      setColor(Color.BLACK)
      alpha = AdConstants.AdMarkStyle.AD_MARK_TRANSPARENCY
      // Radii are x,y pairs in order top-left, top-right, bottom-right, bottom-left, so only the
      // left corners are rounded.
      cornerRadii = floatArrayOf(
        cornerRadiusPx, cornerRadiusPx,
        0f, 0f,
        0f, 0f,
        cornerRadiusPx, cornerRadiusPx
      )
    }

    setTextSize(TypedValue.COMPLEX_UNIT_DIP, AD_BADGE_TEXT_SIZE_DP)
    setText("AD")
    setTypeface(null, Typeface.BOLD)
    setTextColor(Color.WHITE)
    gravity = Gravity.CENTER
    setBackground(background)
    // Fake bold is applied on top of the bold typeface set above.
    paint.isFakeBoldText = true
    letterSpacing = 0.05f
  }

  companion object {
    private const val AD_BADGE_TEXT_SIZE_DP = 6f
    private const val AD_BADGE_CORNER_RADIUS_DP = 2
  }
}
