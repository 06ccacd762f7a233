/*
 * Runs the app against a local stub server. The injected API configuration is pointed at the
 * server's base URL and LauncherActivity is launched. The title picker's header and rows are then
 * printed, each row marked checked or not. idleUntil drives the main looper while answers arrive
 * on other threads, and the other tests share it.
 */
package se.synenia.media.reader

import android.os.Looper
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.activity.LauncherActivity
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import stubserver.StubServer

/**
 * The app's start (`mvn -q test -Dtest=StartApp`): the stub server runs, the API setting points at
 * it, Robolectric opens LauncherActivity, and what the title picker shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StubServer.start()
        try {
            GlobalContext.get().get<PrenlyApiConfigurationProvider>().setBaseUrl(server.baseUrl)
            val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
            val picker = activity.supportFragmentManager.findFragmentByTag(LauncherActivity.TITLE_PICKER_TAG) as DialogFragment
            val list = picker.requireView().findViewById<RecyclerView>(R.id.title_list)!!
            // Rows exist only once the server's answer has reached the main thread; printing
            // earlier would show an empty list.
            idleUntil { list.childCount > 0 }
            println("\n${activity.javaClass.simpleName} shows the title picker (API at ${server.baseUrl}):")
            println(picker.requireView().findViewById<TextView>(R.id.title_label)!!.text)
            list.children.map { it as CheckedTextView }.forEach { println("  (${if (it.isChecked) "x" else " "}) ${it.text}") }
        } finally {
            // Stopping in finally keeps the server from outliving a failed run.
            server.stop()
        }
    }
}

/** Runs the main looper until [done] holds; answers from the server arrive from other threads. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // Each pass idles the main looper before testing the condition, so work just posted from other
    // threads runs first. The deadline gives up after ten seconds, and the short sleep leaves
    // those threads time to post.
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(10)
    }
}
