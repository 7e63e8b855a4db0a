/*
 * A singleton Logger that forwards each debug, info, warning and error call to LogDispatcher, but
 * only while a mutable flag is on. Its init block runs on first access to the object. It plants a
 * DebugLogTree when the dispatcher's forest is empty and then sets the flag, so logging starts
 * enabled. Message-first calls reach the dispatcher with the throwable first.
 */
package io.oblatec.internal.logging

import io.oblatec.internal.log.LogDispatcher
import io.oblatec.internal.logtree.DebugLogTree

internal object AppLogger : Logger {

    /**
     * Starts false but is set true by init before any call can read it. After
     * setLoggingEnabled(false), every method below drops its message silently.
     */
    private var enabled: Boolean = false

    init {
        // Plant a debug tree unless one is already planted
        if (LogDispatcher.forest().isEmpty()) {
            LogDispatcher.plant(DebugLogTree())
        }
        enabled = true
    }

    fun isLoggingEnabled(): Boolean = enabled

    fun setLoggingEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun d(message: String) {
        if (enabled) LogDispatcher.d(message)
    }

    override fun d(message: String, e: Throwable) {
        if (enabled) LogDispatcher.d(e, message)
    }

    override fun d(e: Throwable, message: String?) {
        if (enabled) LogDispatcher.d(e, message)
    }

    override fun i(message: String) {
        if (enabled) LogDispatcher.i(message)
    }

    override fun i(message: String, e: Throwable) {
        if (enabled) LogDispatcher.i(e, message)
    }

    override fun i(e: Throwable, message: String?) {
        if (enabled) LogDispatcher.i(e, message)
    }

    override fun w(message: String) {
        if (enabled) LogDispatcher.w(message)
    }

    override fun w(message: String, e: Throwable) {
        if (enabled) LogDispatcher.w(e, message)
    }

    override fun w(throwable: Throwable, message: String?) {
        if (enabled) LogDispatcher.w(throwable, message)
    }

    /**
     * The throwable may be null here and is passed to the dispatcher unchanged.
     */
    override fun e(message: String, throwable: Throwable?) {
        if (enabled) LogDispatcher.e(throwable, message)
    }

    override fun e(throwable: Throwable, message: String?) {
        if (enabled) LogDispatcher.e(throwable, message)
    }
}
