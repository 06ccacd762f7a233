/*
 * UI model of one title and whether it is selected.
 */
package se.synenia.media.reader.screens.usertitlepicker.state.entity

import se.synenia.prenly.domain.model.Title

data class DisplayTitle(
    val id: Int,
    val name: String?,
    val isSelected: Boolean
) {
    /**
     * Copies id and name from a domain Title.
     */
    constructor(title: Title, isSelected: Boolean): this(
        id = title.id,
        name = title.name,
        isSelected = isSelected
    )
}
