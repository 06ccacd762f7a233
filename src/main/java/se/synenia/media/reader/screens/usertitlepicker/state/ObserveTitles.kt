package se.synenia.media.reader.screens.usertitlepicker.state

/** Starts following the title options and the user's selection while the screen is subscribed. */
data object ObserveTitles : UserTitlePickerScreenAction
