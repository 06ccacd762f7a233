package se.synenia.prenly.domain.model

/** The start page: its components, each shown by its id. */
data class StartPageData(val componentIds: List<Int>)
