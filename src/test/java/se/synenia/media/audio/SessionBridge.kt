/*
 * Joins an AudioService's media session to its controllers under Robolectric. startAudioService
 * creates the service, installs SessionBridge on its session, and registers the browser binder for
 * binds to the AudioService component, so the app's MediaBrowser connects to it. SessionBridge
 * swaps two binders by reflection. The token's binder now sends commands to the session's callback
 * stub and reads metadata and queue from the compat session. The session's own binder now passes
 * metadata and queue updates to every registered controller callback. PlainMediaController must be
 * in the test's shadows so the real MediaController uses the swapped token.
 */
package se.synenia.media.audio

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ParceledListSlice
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Process
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implements
import se.synenia.media.audio.service.AudioService

/** Creates an AudioService, joined to its controllers, that the app's media browser binds to. */
fun startAudioService(): ServiceController<AudioService> {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(AudioService::class.java).create()
    // Installed before binding, so controllers built from the token after connecting use the
    // proxied binder.
    SessionBridge.install(service.get().session)
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, AudioService::class.java),
        service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
    )
    return service
}

/** Lets the real MediaController run under Robolectric instead of its default shadow. */
@Implements(MediaController::class)
class PlainMediaController

/**
 * Robolectric has no media session service, so a controller's calls never reach a session: this
 * joins a session's token to it as that service does. Commands reach the session's callback;
 * metadata and queue come from the session and reach the controllers' callbacks.
 */
object SessionBridge {
    /**
     * Maps a controller method name to a callback method name, e.g. "next" calls onNext.
     */
    private val commands = mapOf(
        "play" to "onPlay", "pause" to "onPause", "stop" to "onStop", "next" to "onNext",
        "previous" to "onPrevious", "seekTo" to "onSeekTo", "skipToQueueItem" to "onSkipToTrack",
        "playFromUri" to "onPlayFromUri", "sendCustomAction" to "onCustomAction", "sendCommand" to "onCommand",
    )

    fun install(session: MediaSessionCompat) {
        val fwkSession = session.mediaSession as MediaSession
        val impl = field(session, "mImpl")!!
        val sessionCallback = field(fwkSession, "mCbStub")
        // Copy-on-write lets callbacks register or unregister while a change is being sent out.
        val controllerCallbacks = CopyOnWriteArrayList<ISessionControllerCallback>()
        // Read from the compat session on every call, and null while no metadata is set.
        fun metadata() = (field(impl, "mMetadata") as MediaMetadataCompat?)?.mediaMetadata as android.media.MediaMetadata?
        fun queue() = (field(impl, "mQueue") as List<MediaSessionCompat.QueueItem>?)
            ?.let { list -> ParceledListSlice(list.map { it.queueItem as MediaSession.QueueItem }) }

        val token = fwkSession.sessionToken
        // The original binder still serves every call the proxy does not answer itself.
        val controller = field(token, "mBinder")
        setField(token, "mBinder", proxy(ISessionController::class.java) { name, args ->
            val callbackName = commands[name]
            when {
                callbackName != null -> {
                    val method = ISessionCallback::class.java.methods.first { it.name == callbackName }
                    // The first argument goes first, then this process's pid and uid, then the
                    // rest: seekTo(a, 5000) becomes onSeekTo(a, pid, uid, 5000).
                    method.invoke(sessionCallback, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
                }
                name == "getFlags" -> 7L
                // The callback is the second argument, and null stands for the void return.
                name == "registerCallback" -> controllerCallbacks.add(args[1] as ISessionControllerCallback).let { null }
                name == "unregisterCallback" -> controllerCallbacks.remove(args[0]).let { null }
                name == "getMetadata" -> metadata()
                name == "getQueue" -> queue()
                else -> ISessionController::class.java.methods.first { it.name == name }.invoke(controller, *args)
            }
        })
        val binder = field(fwkSession, "mBinder")
        // Metadata and queue changes reach the controller callbacks before the real session binder
        // receives the call.
        setField(fwkSession, "mBinder", proxy(ISession::class.java) { name, args ->
            when (name) {
                "setMetadata" -> controllerCallbacks.forEach { it.onMetadataChanged(args[0] as android.media.MediaMetadata?) }
                "resetQueue", "getBinderForSetQueue" -> controllerCallbacks.forEach { it.onQueueChanged(queue()) }
            }
            ISession::class.java.methods.first { it.name == name }.invoke(binder, *args)
        })
    }

    /**
     * Object methods such as equals and hashCode run on SessionBridge itself, and a call without
     * arguments gets an empty array in place of null.
     */
    private fun <T> proxy(type: Class<T>, handler: (String, Array<Any?>) -> Any?): Any =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.declaringClass == Any::class.java) method.invoke(this, *(args ?: emptyArray()))
            else handler(method.name, args ?: emptyArray())
        }

    private fun field(target: Any?, name: String): Any? = declaredField(target!!, name).get(target)

    private fun setField(target: Any, name: String, value: Any) = declaredField(target, name).set(target, value)

    /**
     * Walks up from the target's class to the first class that declares the name, so private
     * fields of superclasses are found. If no class declares it, first throws.
     */
    private fun declaredField(target: Any, name: String) =
        generateSequence<Class<*>>(target.javaClass) { it.superclass }
            .first { type -> type.declaredFields.any { it.name == name } }
            .getDeclaredField(name).apply { isAccessible = true }
}
