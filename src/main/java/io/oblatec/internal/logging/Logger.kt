/*
 * Declares message-only, message-throwable and throwable-message calls for the levels d, i, w and
 * e.
 */
package io.oblatec.internal.logging

internal interface Logger {

    fun d(message: String)

    fun d(message: String, e: Throwable)

    fun d(e: Throwable, message: String? = null)

    fun i(message: String)

    fun i(message: String, e: Throwable)

    fun i(e: Throwable, message: String? = null)

    fun w(message: String)

    fun w(message: String, e: Throwable)

    fun w(throwable: Throwable, message: String? = null)

    /**
     * Only at error level does the message-first form allow a missing throwable.
     */
    fun e(message: String, throwable: Throwable? = null)

    fun e(throwable: Throwable, message: String? = null)
}
