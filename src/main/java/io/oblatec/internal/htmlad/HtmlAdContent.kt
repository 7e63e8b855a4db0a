package io.oblatec.internal.htmlad

/**
 * Html ad creative content.
 *
 * @property data HTML content.
 */
data class HtmlAdContent(override val data: String) : AdContent
