package se.synenia.media.reader.utils

import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.prenly.domain.model.Repository

/** Texts the publisher sets on the server, in place of the app's own. */
object CustomContentCollectionUtil : KoinComponent {
    /** The server's text [id] in [locale]'s language, else [defaultString]. */
    fun getString(id: String, defaultString: String, locale: Locale): String =
        get<Repository>().requestCustomStrings().data?.strings?.get(locale.language)?.get(id) ?: defaultString
}
