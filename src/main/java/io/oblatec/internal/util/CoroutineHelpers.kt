/*
 * Launches blocks on a new IO-dispatched scope and runs actions while holding a Mutex lock.
 */
package io.oblatec.internal.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

fun launch(block: suspend CoroutineScope.() -> Unit) = CoroutineScope(Dispatchers.IO).launch { block() }

suspend fun <T> Mutex.withLockSafe(owner: Any? = null, action: () -> T): T {
    lock(owner)
    return try {
        action()
    } finally {
        // Unlock failures are swallowed so they never replace the action's result or exception.
        runCatching { unlock(owner) }
    }
}
