package io.oblatec.internal.button

/**
 * The state containing the information which buttons are currently visible on the screen.
 */
internal data class ButtonVisibilityState(
    val isMuteShowed: Boolean = false,
    val isSkipShowed: Boolean = false
)
