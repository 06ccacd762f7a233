/*
 * Inflates one checkable row of the title picker list.
 */
package se.synenia.media.reader.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import se.synenia.media.reader.R

/** layout/listitem_title_picker_list: one checkable row, which is its root. */
class ListitemTitlePickerListBinding private constructor(
    val root: CheckedTextView,
    val item: CheckedTextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ListitemTitlePickerListBinding {
            // The layout's root must be a CheckedTextView or the cast throws. With attachToParent
            // true the row is added to parent, and a null parent is ignored.
            val view = inflater.inflate(R.layout.listitem_title_picker_list, parent, false) as CheckedTextView
            if (attachToParent) parent?.addView(view)
            return ListitemTitlePickerListBinding(root = view, item = view)
        }
    }
}
