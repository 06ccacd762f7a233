package se.synenia.media.reader.ui.view

import unnamed.ComposableContent
import unnamed.KeyedComposableLambda

/**
 * One instance holds the lambda, so every use shares the same object.
 */
object `ComposableSingletons$FavoriteToggleKt` {
    // Shared composable lambda for FavoriteToggle, created once under its group key
    internal var lambda_1: ComposableContent = KeyedComposableLambda(
        867493278,
        `ComposableSingletons$FavoriteToggleKt$1`.INSTANCE,
        false
    )
}
