/*
 * Looks up the title picker dialog's views once, so callers use typed fields instead of searching
 * the view tree.
 */
package se.synenia.media.reader.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.R

/** The views of layout/dialog_user_title_picker that the code uses. */
class DialogUserTitlePickerBinding private constructor(
    val root: LinearLayout,
    val titleLabel: TextView,
    val titleList: RecyclerView,
) {
    companion object {
        /**
         * The view must be the layout's LinearLayout root or the cast throws; requireViewById
         * throws if either id is missing.
         */
        fun bind(view: View): DialogUserTitlePickerBinding = DialogUserTitlePickerBinding(
            root = view as LinearLayout,
            titleLabel = ViewCompat.requireViewById<TextView>(view, R.id.title_label),
            titleList = ViewCompat.requireViewById<RecyclerView>(view, R.id.title_list),
        )
    }
}
