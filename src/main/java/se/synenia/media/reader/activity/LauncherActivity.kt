/*
 * Shows the title picker dialog over an activity that sets no layout of its own.
 */
package se.synenia.media.reader.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerDialog

/** The launcher: opens the title picker as a dialog. */
class LauncherActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the dialog itself, so showing it again would
        // add a second one.
        if (savedInstanceState == null) {
            UserTitlePickerDialog().show(supportFragmentManager, TITLE_PICKER_TAG)
        }
    }

    companion object {
        const val TITLE_PICKER_TAG = "UserTitlePickerDialog"
    }
}
