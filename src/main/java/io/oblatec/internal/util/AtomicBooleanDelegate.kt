/*
 * Property delegate that keeps a Boolean in an AtomicBoolean, so reads and writes of the delegated
 * property share one atomic flag.
 */
package io.oblatec.internal.util

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty

internal class AtomicBooleanDelegate(initialValue: Boolean = false) {

    private val flag = AtomicBoolean(initialValue)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = flag.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        flag.set(value)
    }
}
