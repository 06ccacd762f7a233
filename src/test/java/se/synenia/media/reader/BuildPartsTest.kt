/*
 * Checks under Robolectric that the app's generated resource ids reach real layouts, and that the
 * manifest offers AudioService as a media browser service with the media-playback foreground type
 * and the permission that type needs. Both tests read the application from RuntimeEnvironment and
 * need no setup or order.
 */
package se.synenia.media.reader

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.synenia.media.audio.service.AudioService

/** The build's parts meet: the app's R and resources, and the manifest's service. */
@RunWith(RobolectricTestRunner::class)
class BuildPartsTest {
    @Test
    fun `app R inflates the title picker layout with its list`() {
        val context = RuntimeEnvironment.getApplication()
        // Inflating with a null parent returns the layout's root, so findViewById searches the
        // whole inflated tree.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_title_picker, null)
        assertTrue(view.findViewById<android.view.View>(R.id.title_list) is RecyclerView)
    }

    @Test
    fun `AudioService is created from the manifest`() {
        val context = RuntimeEnvironment.getApplication()
        val resolved = context.packageManager.queryIntentServices(
            Intent("android.media.browse.MediaBrowserService").setPackage(context.packageName), 0
        )
        // single fails if no resolved service, or more than one, has AudioService's class name, so
        // a duplicate declaration fails as well as a missing one.
        val service = resolved.single { it.serviceInfo.name == AudioService::class.java.name }.serviceInfo
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.foregroundServiceType)
        val permissions = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        assertTrue(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK in permissions!!)
        assertNotNull(Robolectric.buildService(AudioService::class.java).create().get())
    }
}
