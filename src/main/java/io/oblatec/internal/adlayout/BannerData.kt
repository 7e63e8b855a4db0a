/*
 * Immutable banner layout that carries only the common AdLayoutData fields, with nothing
 * banner-specific.
 */
package io.oblatec.internal.adlayout

import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdUnit

internal data class BannerData(
    override val pos: AdPosition,
    override val x: Int,
    override val y: Int,
    override val size: Int,
    override val color: Int,
    override val actionType: AdUnit.ActionButtonType,
    override val actionButtonDelayMillis: Float,
    override val windowFlags: Int,
    override val shouldUsePopup: Boolean,
) : AdLayoutData<BannerData>() {
    /**
     * Returns a new instance through the data-class copy with only position and coordinates
     * replaced; the receiver stays unchanged.
     */
    override fun withUpdatedPosition(
        pos: AdPosition,
        x: Int,
        y: Int,
    ): BannerData = copy(pos = pos, x = x, y = y)
}
