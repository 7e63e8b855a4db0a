/*
 * Icon layout made of the common AdLayoutData fields plus where the action button sits and a
 * nullable countdown in seconds.
 */
package io.oblatec.internal.adlayout

import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdUnit

internal data class IconData(
    override val pos: AdPosition,
    override val x: Int,
    override val y: Int,
    override val size: Int,
    override val color: Int,
    override val actionType: AdUnit.ActionButtonType,
    override val actionButtonDelayMillis: Float,
    override val windowFlags: Int,
    val actionButtonPosition: AdUnit.ActionButtonPosition,
    val actionButtonCountdownSeconds: Int?,
    override val shouldUsePopup: Boolean,
) : AdLayoutData<IconData>() {
    /**
     * Copies the receiver with new position and coordinates, so the action-button fields and all
     * other values stay as they were.
     */
    override fun withUpdatedPosition(
        pos: AdPosition,
        x: Int,
        y: Int,
    ): IconData = copy(pos = pos, x = x, y = y)
}
