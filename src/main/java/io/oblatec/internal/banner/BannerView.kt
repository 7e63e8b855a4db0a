/*
 * Builds a fixed-size banner ad view. buildBanner sets the view's visibility, loads the ad into
 * the inherited webView, and then layers two things on top of it: a rounded control strip holding
 * an optional line-bar visualizer and an action button, and a thin progress bar tinted with
 * placementData.color. buildBanner creates mProgressBar, so timer ticks that arrive before it runs
 * only reach the web view and the base class. timerTick converts the playback total to a 0–10000
 * progress scale. It re-animates the bar only when total changes, and lastTick holds the last
 * value applied.
 */
package io.oblatec.internal.banner

import android.animation.LayoutTransition
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import io.oblatec.internal.adlayout.BannerData
import io.oblatec.internal.adlayout.RewardedAdData
import io.oblatec.internal.adtype.AdType
import io.oblatec.internal.error.AdError
import io.oblatec.internal.util.DensityUtils
import io.oblatec.internal.util.ViewUtils
import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdWebView
import io.oblatec.sdk.R
import io.oblatec.sdk.advertisement.data.AdInfo

class BannerView @JvmOverloads constructor(
  context: Activity,
  placementData: BannerData,
  rewardedAdData: RewardedAdData = RewardedAdData(),
  attrs: AttributeSet? = null
) : AdConstants<BannerData>(context, placementData, rewardedAdData, attrs) {

  /**
   * Handed to AudioOnlyVisualizerHelper.setAudioOnlySize in buildBanner as length 24, space 6,
   * width 6.
   */
  private val visualizerSize = AudioOnlyVisualizerSize(24, 6, 6)
  internal var mProgressBar: SmoothProgressBar? = null
  /**
   * Starts at -1 so that the first tick with any non-negative total updates the bar.
   */
  internal var lastTick: Int = -1

  /**
   * Returns this view once it is built. If the ad has no mimeType, it reports AdError(8009) and
   * returns null, so callers must handle null.
   */
  fun buildBanner(
    ad: AdInfo,
    webViewListener: AdWebView.AdWebViewListener?,
    bannerAdType: AdType,
    isVolumeLow: Boolean,
    placementId: String,
    onPageLoaded: () -> Unit
  ): FrameLayout? {
    this.background = ColorDrawable(Color.TRANSPARENT)
    this.systemUiVisibility = this@BannerView.placementData.windowFlags
    // Visibility is set before the mimeType check, so it is applied even when the method returns
    // null.
    this.visibility = if (AdConstants.getAdViewVisibility(bannerAdType, isVolumeLow)) {
      View.VISIBLE
    } else {
      View.GONE
    }
    if (ad.mimeType == null) {
      finishWithError(AdError(8009))
      return null
    }

    // The ad loads at 320 by 50; the listener is attached right after showAd.
    webView.showAd(ad, PRODUCTION_AD_WIDTH, PRODUCTION_AD_HEIGHT, bannerAdType, onPageLoaded = onPageLoaded)
    webView.setListener(webViewListener)

    with(webView.audioOnlyVisualizer) {
      setLines(7)
    }
    AudioOnlyVisualizerHelper.setAudioOnlySize(webView,visualizerSize)
    with(webView.audioOnlyVisualizer) {
      setSpeed(1.3f)
    }
    // Forcing left-to-right on both views makes Gravity.END resolve to the right edge in every
    // locale, which fixes where the ad mark and controls appear.
    webView.layoutDirection = View.LAYOUT_DIRECTION_LTR
    this.layoutDirection = View.LAYOUT_DIRECTION_LTR
    // Square ad-mark area at the bottom-right, raised 2 dp from the bottom edge, handed to
    // applyWebViewParams.
    val adMarkLayoutParams =
      FrameLayout.LayoutParams(
        DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, AdConstants.AD_MARK_LAYOUT_SIZE),
        DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, AdConstants.AD_MARK_LAYOUT_SIZE),
        Gravity.BOTTOM or Gravity.END
      ).apply {
        setMargins(
          0, 0, 0, DensityUtils.densityPixelsToPixels(
            densityPixelsToPixelScale,
            2
          )
        )
      }
    applyWebViewParams(webView, adMarkLayoutParams, false)

    // Added first so that it fills the banner, and FrameLayout draws the strip and bar added later
    // on top of it.
    this.addView(
      webView, FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER
      )
    )

    val radius = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, LINE_BAR_CORNER_RADIUS).toFloat()
    val backgroundDrawable = GradientDrawable().apply {
      shape = GradientDrawable.RECTANGLE
      setColor(Color.BLACK)
      alpha = AdConstants.LINEBAR_CORNER_TRANSPARENCY
      // Radius pairs run top-left, top-right, bottom-right, bottom-left, so only the left corners
      // are rounded while the strip sits flush at the right edge.
      cornerRadii =
        floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
    }
    val allControls = LinearLayout(webView.context).apply {
      // Animates children being added, removed or changing visibility inside the strip.
      val layoutTransitionAll = LayoutTransition()
      layoutTransition = layoutTransitionAll
      orientation = LinearLayout.HORIZONTAL
      background = backgroundDrawable
    }

    val transparentButton = GradientDrawable().apply {
      setColor(Color.TRANSPARENT)
    }
    val transPrent = GradientDrawable().apply {
      setColor(Color.TRANSPARENT)
    }
    val iconSize = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, AdConstants.ACTION_BUTTON_SIZE)
    // Each strip item is a square ACTION_BUTTON_SIZE dp on each side.
    val lineBarLayoutParams =
      LinearLayout.LayoutParams(
        iconSize,
        DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, AdConstants.ACTION_BUTTON_SIZE)
      )
    setLineBarBackground(transPrent)
    // Added before the action button, so in the left-to-right layout it sits to the button's left.
    if (ad.visualiserEnabled) {
      allControls.addView(
        lineBarVisualizer,
        lineBarLayoutParams
      )
    }

    addActionButton(
      destination = allControls,
      actionType = placementData.actionType,
      actionButtonDelay = placementData.actionButtonDelayMillis,
      focusGainedEffect = transparentButton,
      placementId
    )
    // The strip wraps its content and sits at the top-right, 2 dp below the top edge.
    val allControlsLayoutParams =
      FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.END or Gravity.TOP
      ).apply {
        setMargins(
          0,
          DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, 2),
          0,
          0
        )
      }
    this.addView(allControls, allControlsLayoutParams)

    // The banner's own size, 320 by 50 dp, is converted through ViewUtils, while its children use
    // densityPixelsToPixelScale.
    val adWidth = ViewUtils.dpToPx(PRODUCTION_AD_WIDTH, context)
    val adHeight = ViewUtils.dpToPx(PRODUCTION_AD_HEIGHT, context)
    // Kept in a field so timerTick can drive it.
    mProgressBar = getProgressBar()
    var layoutParams = FrameLayout.LayoutParams(
      DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, PRODUCTION_AD_WIDTH),
      DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, PROGRESS_BAR_HEIGHT),
      Gravity.TOP
    )
    // placementData.pos must be a BannerPosition, or the cast throws ClassCastException. TopCenter
    // moves the 2 dp bar to the bottom edge, and BottomCenter keeps the default top edge.
    when (placementData.pos as AdPosition.BannerPosition) {
      AdPosition.BannerPosition.TopCenter -> layoutParams = FrameLayout.LayoutParams(
        DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, PRODUCTION_AD_WIDTH),
        DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, PROGRESS_BAR_HEIGHT),
        Gravity.BOTTOM
      )
      AdPosition.BannerPosition.BottomCenter -> {}
    }
    this.addView(mProgressBar, layoutParams)

    this.layoutParams =
      FrameLayout.LayoutParams(adWidth, adHeight, Gravity.TOP or Gravity.CENTER_HORIZONTAL)

    return this
  }

  override val adPosition: AdPosition?
    get() = placementData.pos

  /**
   * Dims the track layer at index 0 and tints the fill layer at index 1; a LayerDrawable with
   * fewer than two layers makes getDrawable(1) throw. Any other drawable is tinted as a whole, and
   * a null drawable is skipped.
   */
  internal fun getProgressBar(): SmoothProgressBar {
    val bar = SmoothProgressBar(context)
    with(bar) {
      progressDrawable = ContextCompat.getDrawable(context, R.drawable.linear_progress_bar_drawable)
      val layerDrawable = progressDrawable as? LayerDrawable
      if (layerDrawable != null) {
        val trackDrawable = layerDrawable.getDrawable(0)
        val fillDrawable = layerDrawable.getDrawable(1)
        trackDrawable.alpha = AdConstants.LINEBAR_CORNER_TRANSPARENCY
        // SRC_IN keeps the fill's shape but replaces its color.
        fillDrawable.setColorFilter(placementData.color, PorterDuff.Mode.SRC_IN)
      } else {
        progressDrawable?.setColorFilter(placementData.color, PorterDuff.Mode.SRC_IN)
      }
      // Pairs with total * 100 in timerTick: a total of 50 becomes 5000, which is half the bar.
      max = 10000
    }
    return bar
  }

  override fun timerTick(
    total: Int,
    currentPosition: Long,
    duration: Long
  ) {
    // Repeated totals are skipped so the smooth animation isn't restarted on every tick; totals
    // 42, 42, 43 call setSmoothProgress with 4200 and then 4300.
    if (lastTick != total) {
      mProgressBar?.setSmoothProgress(total * 100, duration)
      lastTick = total
    }
    webView.timerTick()
    // The bar and the web view update before the base class handles the tick.
    super.timerTick(total, currentPosition, duration)
  }

  companion object {
    private const val PRODUCTION_AD_WIDTH: Int = 320
    private const val PRODUCTION_AD_HEIGHT: Int = 50
    private const val PROGRESS_BAR_HEIGHT: Int = 2
    private const val LINE_BAR_CORNER_RADIUS: Int = 4
  }
}
