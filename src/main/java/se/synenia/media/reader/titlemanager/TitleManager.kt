/*
 * Keeps the chosen title id in private preferences and exposes both it and the server's title list
 * through RxJava subjects. setUserTitle asks the server first, and only after it answers does it
 * store the id, push the new list and signal userTitleChanges, so a failed request leaves the old
 * selection in place. The list is fetched on the first subscription and then replayed to later
 * subscribers.
 */
package se.synenia.media.reader.titlemanager

import android.content.Context
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.koin.core.annotation.Single
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.titlemanager.model.UserTitleSelection.SelectedTitle
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import timber.log.Timber

/**
 * The user's title: the selection is stored on this device and observable; the titles to choose
 * from come from the server, which is told the preferred title.
 */
@Single
class TitleManager(
    context: Context,
    private val repository: Repository,
) {
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * Created with a value, so every new subscriber gets one emission at once and can read
     * userTitle straight away.
     */
    private val userTitleChanges = BehaviorSubject.createDefault(Unit)
    /**
     * Empty until a fetch succeeds; a failed fetch leaves hasValue false, so the next subscriber
     * tries again.
     */
    private val preferredTitleOptions = BehaviorSubject.create<List<Title>>()

    /** The stored selection, or null before the user has chosen. */
    val userTitle: UserTitleSelection?
        get() = preferences.getInt(KEY_USER_TITLE_ID, NO_TITLE_ID).takeIf { it != NO_TITLE_ID }?.let(::SelectedTitle)

    /** Emits on subscription and each time the selection changes; read [userTitle] then. */
    fun observeUserTitle(): Observable<Unit> = userTitleChanges

    /** The titles the server offers: fetched on the first observation and again on each selection. */
    fun observeUserPreferredTitleOptions(): Observable<List<Title>> =
        preferredTitleOptions.doOnSubscribe {
            if (!preferredTitleOptions.hasValue()) {
                // When no id is stored this gives null, so the first fetch names no preferred
                // title.
                requestTitleOptions((userTitle as? SelectedTitle)?.titleId)
                    .subscribe(preferredTitleOptions::onNext) { Timber.e(it, "Title options failed") }
            }
        }

    /** Tells the server the preferred title; once it answers, the selection is stored and announced. */
    fun setUserTitle(selection: SelectedTitle): Completable =
        requestTitleOptions(selection.titleId).doOnSuccess { titles ->
            preferences.edit().putInt(KEY_USER_TITLE_ID, selection.titleId).apply()
            preferredTitleOptions.onNext(titles)
            userTitleChanges.onNext(Unit)
        }.ignoreElement()

    @Suppress("UNCHECKED_CAST")
    private fun requestTitleOptions(preferredTitleId: Int?) =
        repository.requestTitles(TitlesRequestParams(preferredTitleId = preferredTitleId))
            .map { it as List<Title> }
            .toObservable()
            .firstOrError()

    private companion object {
        const val PREFERENCES_NAME = "title_manager"
        const val KEY_USER_TITLE_ID = "user_title_id"
        // -1 marks that nothing is stored; userTitle maps it to null.
        const val NO_TITLE_ID = -1
    }
}
