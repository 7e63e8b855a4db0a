/*
 * Layout settings for a shown ad; the self-referencing parameter T makes withUpdatedPosition
 * return the concrete subclass, so repositioning a BannerData or IconData keeps its type.
 */
package io.oblatec.internal.adlayout

import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdUnit

sealed class AdLayoutData<T : AdLayoutData<T>> {
    abstract val pos: AdPosition
    abstract val x: Int
    abstract val y: Int
    abstract val size: Int
    abstract val color: Int
    abstract val actionType: AdUnit.ActionButtonType
    abstract val actionButtonDelayMillis: Float
    abstract val windowFlags: Int
    abstract val shouldUsePopup: Boolean

    abstract fun withUpdatedPosition(
        pos: AdPosition,
        x: Int,
        y: Int,
    ): T
}
