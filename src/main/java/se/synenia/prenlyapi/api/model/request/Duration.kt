package se.synenia.prenlyapi.api.model.request

/** A span back in time as the API takes it: only its offset in days. */
class Duration private constructor(val offset: Int) {
    companion object {
        fun offset(offset: Int): Duration = Duration(offset)
    }
}
