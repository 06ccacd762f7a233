/*
 * The two layouts for showing titles in the picker: list or grid.
 */
package se.synenia.media.reader.screens.usertitlepicker.state.entity

enum class DisplayMode {
    List,
    Grid,
}
