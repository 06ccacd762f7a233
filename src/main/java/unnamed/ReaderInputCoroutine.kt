package unnamed

/**
 * Runs the timeout action of [viewModel] with user-input priority.
 */
internal suspend fun runReaderInput(viewModel: ReaderInputViewModel, fadeTime: Long) {
    // The timeout action runs inside the block, with UserInput priority held.
    viewModel.state.runWithPriority(InputSource.UserInput) {
        viewModel.timeoutAction(fadeTime)
    }
}
