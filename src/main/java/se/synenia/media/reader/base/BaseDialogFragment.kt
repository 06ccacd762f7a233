package se.synenia.media.reader.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/**
 * A DialogFragment whose view is inflated from [layoutId]; it shows as a dialog or embeds as a
 * fragment, as the caller chooses.
 */
abstract class BaseDialogFragment(@LayoutRes layoutId: Int) : DialogFragment(layoutId)
