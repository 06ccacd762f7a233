package se.synenia.prenlyapi.api.model.request

/** A list sent as one query parameter: its items joined by commas, nulls left out. */
class CommaSeparatedList(list: List<Any?>?) {
    private val text: String = list.orEmpty().filterNotNull().joinToString(",")

    override fun toString(): String = text
}
