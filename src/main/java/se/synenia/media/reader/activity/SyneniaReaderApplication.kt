package se.synenia.media.reader.activity

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The app: holds its [context] and starts Koin with the one module that creates the real classes.
 */
class SyneniaReaderApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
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

            // Audio

            // Title picker

        }
    }
}
