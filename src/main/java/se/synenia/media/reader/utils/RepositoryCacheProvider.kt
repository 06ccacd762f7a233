/*
 * A one-value in-memory store; reads give null until a value is set.
 */
package se.synenia.media.reader.utils

import unnamed.CustomStrings

/** What the repository keeps in memory: the publisher's custom strings once fetched. */
class RepositoryCacheProvider {
    /**
     * Volatile, so a value set on one thread is seen by reads on another.
     */
    @Volatile
    private var customStrings: CustomStrings? = null

    fun getCustomStrings(): CustomStrings? = customStrings

    fun setCustomStrings(strings: CustomStrings) {
        customStrings = strings
    }
}
