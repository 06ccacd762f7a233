/*
 * Shows DisplayTitle items in a RecyclerView, either as list rows or as grid tiles, chosen by
 * mode. getItemViewType returns the mode's ordinal for every position, so all holders share one
 * kind. When mode changes, every item is rebound and RecyclerView asks onCreateViewHolder for
 * holders of the new kind. DiffCallback matches items by id and compares their contents by
 * equality. A click on a bound holder passes the item's id to TitleClickListener.
 */
package se.synenia.media.reader.screens.usertitlepicker.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import se.synenia.media.reader.base.R
import se.synenia.media.reader.databinding.ListitemTitlePickerGridBinding
import se.synenia.media.reader.databinding.ListitemTitlePickerListBinding
import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayMode
import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayTitle

class TitleAdapter(
    private val context: Context,
    private val listener: TitleClickListener
) : ListAdapter<DisplayTitle, TitleAdapter.TitleViewHolder>(DiffCallback) {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Lazy, so the font is loaded only once the first grid holder is created. The !! throws if the
     * font cannot be resolved.
     */
    private val gridLogolessTypeface: Typeface by lazy {
        ResourcesCompat.getFont(
            context, R.font.font_lato_bold
        )!!
    }

    /**
     * Assigning the current value does nothing. For example, List to Grid marks positions 0 until
     * itemCount as changed, and the new view type then makes RecyclerView build grid holders.
     */
    var mode: DisplayMode by Delegates.observable(DisplayMode.List) { _, oldMode, newMode ->
        if (oldMode != newMode) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        holder.bind(currentList[position])
    }

    /**
     * Only the List and Grid ordinals are handled, and any other view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder = when (viewType) {
        DisplayMode.List.ordinal -> ListTitleViewHolder(
            itemBinding = ListitemTitlePickerListBinding.inflate(layoutInflater, parent, false),
            listener = listener
        )

        DisplayMode.Grid.ordinal -> GridTitleViewHolder(
            itemBinding = ListitemTitlePickerGridBinding.inflate(layoutInflater, parent, false),
            logolessTypeface = gridLogolessTypeface,
            listener = listener
        )

        else -> throw IllegalArgumentException("Unsupported viewType: `$viewType`")
    }

    override fun getItemViewType(position: Int): Int {
        return mode.ordinal
    }

    class ListTitleViewHolder(
        private val itemBinding: ListitemTitlePickerListBinding,
        listener: TitleClickListener
    ) : TitleViewHolder(
        view = itemBinding.root,
        listener = listener
    ) {

        override fun bind(item: DisplayTitle) {
            super.bind(item = item)

            itemBinding.item.text = item.name
            itemBinding.item.isChecked = item.isSelected
        }
    }

    class GridTitleViewHolder(
        private val itemBinding: ListitemTitlePickerGridBinding,
        private val logolessTypeface: Typeface,
        private val defaultTypeface: Typeface = itemBinding.titleText.typeface,
        listener: TitleClickListener
    ) : TitleViewHolder(
        view = itemBinding.root,
        listener = listener
    ) {

        override fun bind(item: DisplayTitle) {
            super.bind(item = item)

            when {
                // Null or blank names hide the text view instead of showing empty text.
                item.name.isNullOrBlank() -> {
                    itemBinding.titleText.isVisible = false
                }

                else -> {
                    itemBinding.titleText.isVisible = true
                    itemBinding.titleText.text = item.name
                }
            }

            // These are set again on every bind because holders are recycled: the logo is always
            // hidden, and the text always uses the bold font, centered, with at most two lines.
            itemBinding.titleLogo.isVisible = false
            itemBinding.titleText.typeface = logolessTypeface
            itemBinding.titleText.gravity = Gravity.CENTER
            itemBinding.titleText.maxLines = 2
            itemBinding.checkmark.isVisible = item.isSelected
        }
    }

    abstract class TitleViewHolder(
        view: View,
        listener: TitleClickListener
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Stays null until the first bind, so a click before then is ignored.
         */
        var item: DisplayTitle? = null

        init {
            itemView.setOnClickListener {
                val item = item ?: return@setOnClickListener
                // NO_POSITION means the holder is no longer tied to an adapter position, for
                // example while it is being removed, so the click is dropped.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    listener.onTitleClick(titleId = item.id)
                }
            }
        }

        open fun bind(item: DisplayTitle) {
            this.item = item
        }
    }

    object DiffCallback : DiffUtil.ItemCallback<DisplayTitle>() {
        override fun areItemsTheSame(oldItem: DisplayTitle, newItem: DisplayTitle): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Uses DisplayTitle's equals, so a change in name or isSelected triggers a rebind of that
         * item.
         */
        override fun areContentsTheSame(oldItem: DisplayTitle, newItem: DisplayTitle): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface TitleClickListener {
        fun onTitleClick(titleId: Int)
    }

}
