/*
 * Wraps a click action in a Debouncer so that repeat taps within debounceTime milliseconds are
 * ignored.
 */
package io.oblatec.internal.banner

import android.view.View

class DebouncedClickListener(
  debounceTime: Long = 1000L, private val action: () -> Unit
) : View.OnClickListener {
  private val debouncer = Debouncer(debounceTime)

  override fun onClick(v: View) {
    debouncer { action() }
  }
}
