/*
 * Hosts an ad inside a transparent FrameLayout, showing the delegate's view at the configured
 * banner size with an ad mark view layered over its bottom-right corner. Both children are added
 * hidden in init. showAd and removeAd toggle their visibility around the matching delegate call.
 * Events from the delegate reach the event handler only while someone collects events. destroyAd
 * detaches both children for good.
 */
package io.oblatec.internal.adview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import androidx.core.view.isVisible
import io.oblatec.internal.adbadge.AdBadgeTextView
import io.oblatec.internal.config.AdConfig
import io.oblatec.internal.htmlad.Ad
import io.oblatec.internal.htmlad.TrackingData
import io.oblatec.internal.omid.OmidSession
import io.oblatec.internal.util.DensityUtils
import io.oblatec.internal.webview.AdView
import io.oblatec.internal.webview.DefaultAdView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * An [AdView] implementation that wraps
 * a delegate ad view and shows an ad mark view on top of it.
 *
 * @property config ad configuration parameters
 * @param attrs attribute set
 * @param defStyleAttr style resource
 * @property delegate delegate which takes care of low level ad stuff like
 *           WebView management
 * @property adMarkView view that displays the ad mark
 * @property eventHandler handler that receives the delegate's ad events
 */
internal class AdContainerView @JvmOverloads constructor(
    context: Context,
    private val config: AdConfig,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val delegate: AdView = DefaultAdView(context),
    private val adMarkView: AdBadgeTextView = AdBadgeTextView(context),
    private val eventHandler: AdEventHandler = AdEventHandlerImpl(adMarkView),
) : FrameLayout(context, attrs, defStyleAttr), AdView {

    /**
     * Taken once at construction, so every later visibility change acts on the same view the
     * delegate supplied.
     */
    private val webView: View = delegate.view

    /**
     * Lazy because init reads it through webViewParams and positionAdMark.
     */
    private val densityPixelsToPixelScale by lazy {
        DensityUtils.getDeviceDensityPixelScale(context)
    }

    /**
     * Both children use Gravity.CENTER, so the web view is centered at its configured pixel size,
     * for example a 320 by 50 dp banner becomes 960 by 150 px at a scale of 3.
     */
    private val webViewParams by lazy {
        val widthPx = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, config.bannerWidthDp)
        val heightPx = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, config.bannerHeightDp)

        LayoutParams(
            widthPx,
            heightPx,
            Gravity.CENTER,
        )
    }

    override val view: View
        get() = this

    /**
     * Forces left-to-right so the positive translationX in positionAdMark does not depend on the
     * device locale.
     */
    init {
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        setBackgroundColor(Color.TRANSPARENT)
        addView(webView, webViewParams)

        val adMarkSize = config.adMarkSizeDp
        val adMarkSizePx = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, adMarkSize)
        addView(
            adMarkView,
            LayoutParams(
                adMarkSizePx,
                adMarkSizePx,
                Gravity.CENTER,
            ),
        )
        // The translations must be set after the mark is added centered, since they are offsets
        // from that centered spot.
        positionAdMark()

        // The mark starts hidden and fully transparent, which is the same state removeAd restores.
        webView.isVisible = false
        adMarkView.isVisible = false
        adMarkView.alpha = 0f
    }

    /**
     * onEach is lazy, so the handler sees each delegate event only when this flow is collected,
     * before the collector does.
     */
    override val events: Flow<AdViewEvent> =
        delegate.events.onEach { event ->
            eventHandler.handleEvent(event)
        }

    /**
     * Declares both overlay children as friendly obstructions, while registerAdView registers the
     * container itself.
     */
    override fun addFriendlyObstruction(omSdk: OmidSession) {
        omSdk.addFriendlyObstruction(adMarkView)
        omSdk.addFriendlyObstruction(webView)
    }

    /**
     * After removeAllViews neither child is attached again, so showAd on a destroyed container has
     * nothing to display.
     */
    override fun destroyAd() {
        delegate.destroyAd()
        removeAllViews()
    }

    override fun registerAdView(omSdk: OmidSession) {
        omSdk.registerAdView(this)
    }

    override fun removeAd() {
        delegate.removeAd()
        webView.isVisible = false
        adMarkView.isVisible = false
        adMarkView.alpha = 0f
    }

    override fun showAd(
        ad: Ad,
        trackingData: TrackingData,
    ) {
        // Alpha is reset to 0 so the mark stays invisible though marked visible until something
        // raises its alpha.
        webView.isVisible = true
        adMarkView.isVisible = true
        adMarkView.alpha = 0f
        delegate.showAd(ad, trackingData)
    }

    /**
     * Moves the centered mark by half the banner minus half its size, for example with a 960 px
     * width and a 60 px mark, translationX is 480 - 30 = 450, so its right edge meets the banner's
     * right edge, and its bottom edge sits margin pixels above the banner's bottom.
     */
    @VisibleForTesting
    internal fun positionAdMark() {
        val adMarkMargin = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, config.adMarkMarginDp)
        val adMarkSize = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, config.adMarkSizeDp)
        val bannerWidth = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, config.bannerWidthDp)
        val bannerHeight = DensityUtils.densityPixelsToPixels(densityPixelsToPixelScale, config.bannerHeightDp)
        adMarkView.translationX = (bannerWidth / 2f) - (adMarkSize / 2f)
        adMarkView.translationY = (bannerHeight / 2f) - (adMarkSize / 2f) - adMarkMargin
    }
}
