package se.synenia.media.reader.ui.view

import unnamed.ComposableContent
import unnamed.KeyedComposableLambda

/**
 * One instance holds the lambda, so every use shares the same object.
 */
object ComposableSingletonsFavoriteToggle {
    // Shared composable lambda for FavoriteToggle, created once under its group key
    internal var favoriteToggleLambda: ComposableContent = KeyedComposableLambda(
        867493278,
        FavoriteToggleLambda.INSTANCE,
        false
    )
}
