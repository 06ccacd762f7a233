/*
 * Inflates one grid cell of the title picker and keeps typed references to its text, logo and
 * checkmark.
 */
package se.synenia.media.reader.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import se.synenia.media.reader.R

/** The views of layout/listitem_title_picker_grid that the code uses. */
class ListitemTitlePickerGridBinding private constructor(
    val root: View,
    val titleText: TextView,
    val titleLogo: ImageView,
    val checkmark: ImageView,
) {
    companion object {
        /**
         * Inflated with attachToParent false so that the cell view, not the parent, is returned,
         * then added by hand only when asked; a null parent means nothing is attached.
         * requireViewById throws if any of the three ids is absent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ListitemTitlePickerGridBinding {
            val view = inflater.inflate(R.layout.listitem_title_picker_grid, parent, false)
            if (attachToParent) parent?.addView(view)
            return ListitemTitlePickerGridBinding(
                root = view,
                titleText = ViewCompat.requireViewById<TextView>(view, R.id.title_text),
                titleLogo = ViewCompat.requireViewById<ImageView>(view, R.id.title_logo),
                checkmark = ViewCompat.requireViewById<ImageView>(view, R.id.checkmark),
            )
        }
    }
}
