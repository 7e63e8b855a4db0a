/*
 * Supplies coroutine dispatchers through the CoroutineDispatchers interface, where each getter
 * returns the instance cached in its private field rather than looking it up again.
 */
package io.oblatec.internal.util

import io.oblatec.sdk.OblatecSDK
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The main dispatchers come from OblatecSDK rather than Dispatchers.Main. Every value is read once,
 * when the object is constructed.
 */
internal class OblatecDispatchers : CoroutineDispatchers {
    private val ioDispatcher = Dispatchers.IO
    private val defaultDispatcher = Dispatchers.Default
    private val mainDispatcher = OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER
    /**
     * The immediate variant runs a dispatched block in place when the caller is already on the
     * main thread, instead of posting it.
     */
    private val mainImmediateDispatcher = OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER.immediate
    private val unconfinedDispatcher = Dispatchers.Unconfined

    override val main: CoroutineDispatcher
        get() = mainDispatcher

    override val mainImmediate: CoroutineDispatcher
        get() = mainImmediateDispatcher

    override val io: CoroutineDispatcher
        get() = ioDispatcher

    override val default: CoroutineDispatcher
        get() = defaultDispatcher

    override val unconfined: CoroutineDispatcher
        get() = unconfinedDispatcher
}
