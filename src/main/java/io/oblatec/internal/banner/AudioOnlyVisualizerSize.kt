/*
 * Three integer sizing values that BannerView passes to AudioOnlyVisualizerHelper.
 */
package io.oblatec.internal.banner

data class AudioOnlyVisualizerSize(val length: Int, val space: Int, val width: Int)
