/*
 * Sets up the process-wide object graph when the app starts: onCreate stores the application as a
 * static context and starts Koin with appModule. Everything else, including TitleManager, the
 * repository and the title picker's view model, is then obtained from Koin, so onCreate must have
 * run before any of them is requested.
 */
package se.synenia.media.reader.activity

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerViewModel
import se.synenia.media.reader.screens.usertitlepicker.state.DefaultUserTitlePickerScreenActionProcessor
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenActionProcessor
import se.synenia.media.reader.titlemanager.TitleManager

/**
 * The app: holds its [context] and starts Koin with the one module that creates the real classes.
 */
class SyneniaReaderApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before Koin starts; reading context before this point throws, since the
        // property is lateinit.
        context = this
        // startKoin fails if a Koin instance is already running in the process, so any earlier one
        // is stopped first.
        stopKoin()
        startKoin {
            androidContext(this@SyneniaReaderApplication)
            modules(appModule)
        }
    }

    companion object {
        lateinit var context: Context
            private set

        val appModule = module {
            // Repository and its providers
            single { se.synenia.media.reader.utils.RepositoryStorageUtilsProvider(androidContext()) }
            single { se.synenia.media.reader.utils.ReaderAnalyticsProvider() }
            single { se.synenia.media.reader.utils.RepositoryEventBusProvider() }
            single { se.synenia.media.reader.utils.RepositoryCacheProvider() }
            single { se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider(androidContext()) }
            single { unnamed.PrenlyApiFactory(get()) }
            single { unnamed.SessionManager(get()) }
            // Bound to the Repository interface, so every request for that type, such as
            // TitleManager's, gets this one instance. Its SupervisorJob scope keeps one failed
            // child from cancelling the rest, and it runs on the main dispatcher.
            single<se.synenia.prenly.domain.model.Repository> {
                unnamed.PrenlyRepositoryImpl(
                    se.synenia.media.reader.database.RepositoryIssueCacheProvider(), get(), get(), get(), get(), get(), get(),
                    se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider(), unnamed.ConfigProvider(),
                    unnamed.PermissionChecker(androidContext()), get(),
                    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main),
                )
            }

            // Audio
            single { unnamed.ArticleAudioDetailsProvider(get(), get()) }
            single { unnamed.ExternalAudioDetailsProvider() }
            single { unnamed.AudioStorage(androidContext()) }

            // Title picker
            single { TitleManager(androidContext(), get()) }
            single<UserTitlePickerScreenActionProcessor> { DefaultUserTitlePickerScreenActionProcessor(androidContext(), get()) }
            // Not a single: each view model owner gets its own instance.
            viewModel { UserTitlePickerViewModel(get()) }

        }
    }
}
