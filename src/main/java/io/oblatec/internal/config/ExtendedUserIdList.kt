/*
 * Holds one shared list of ExtendedUserId entries. add(partner, id) drops that partner's existing
 * entries before appending, so a partner's id is replaced rather than duplicated when only that
 * method adds.
 */
package io.oblatec.internal.config

import io.oblatec.sdk.config.data.ExtendedUserId

object ExtendedUserIdList : ArrayList<ExtendedUserId>() {

    /**
     * Returns the list itself, not a copy, so later changes show through.
     */
    val all: List<ExtendedUserId> get() = this

    fun add(partner: String, id: String) {
        remove(partner)
        this.add(ExtendedUserId(partner, id))
    }

    override fun clear() = super.clear()

    override fun contains(element: ExtendedUserId): Boolean = super.contains(element)

    override fun removeAt(index: Int): ExtendedUserId = super.removeAt(index)

    override val size: Int get() = super.size

    override fun indexOf(element: ExtendedUserId): Int = super.indexOf(element)

    override fun lastIndexOf(element: ExtendedUserId): Int = super.lastIndexOf(element)

    override fun remove(element: ExtendedUserId): Boolean = super.remove(element)

    /**
     * Removes every entry whose partner matches; an unknown partner leaves the list unchanged.
     */
    fun remove(partner: String) {
        // Iterate backwards so removals don't shift the indices still to be checked
        for (i in this.size - 1 downTo 0) {
            if (this[i].partner == partner) {
                removeAt(i)
            }
        }
    }
}
