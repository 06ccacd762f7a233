/*
 * With only two modes, a when over them needs no else branch.
 */
package se.synenia.media.reader.replica.screens.state

/** How the replica shows its pages: two pages side by side, or one page. */
enum class ReplicaScreenMode {
    Spread,
    Page,
}
