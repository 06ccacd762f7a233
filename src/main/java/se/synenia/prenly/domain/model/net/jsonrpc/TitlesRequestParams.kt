package se.synenia.prenly.domain.model.net.jsonrpc

/** What the titles request tells the server: the title the user prefers, if any. */
data class TitlesRequestParams(val preferredTitleId: Int? = null)
