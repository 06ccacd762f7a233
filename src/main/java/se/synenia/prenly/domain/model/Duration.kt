package se.synenia.prenly.domain.model

/** A span back in time from today, in days: historical issues are those published [offset] days ago. */
data class Duration(val offset: Int)
