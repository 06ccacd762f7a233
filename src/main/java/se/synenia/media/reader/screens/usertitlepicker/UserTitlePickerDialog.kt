/*
 * Shows the titles the user can pick from, as a one-column list or a two-column grid, either as a
 * dialog or embedded as a page, and sends taps to the view model. onViewCreated binds the layout
 * and calls prepare once. It then collects the view model's state into render and its side effects
 * into processSideEffect while the view is started. The layout manager, adapter and grid
 * decoration are lazy fragment fields that are reused by every view this fragment creates. render
 * changes the span count and decoration only when the mode changes, and onDestroyView detaches all
 * three from the list.
 */
package se.synenia.media.reader.screens.usertitlepicker

import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.ceil
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.synenia.media.reader.R
import se.synenia.media.reader.base.BaseDialogFragment
import se.synenia.media.reader.base.R as BaseR
import se.synenia.media.reader.databinding.DialogUserTitlePickerBinding
import se.synenia.media.reader.screens.usertitlepicker.adapter.TitleAdapter
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenAction
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenSideEffect
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenState
import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayMode
import se.synenia.media.reader.utils.CustomContentCollectionUtil

/**
 * A dialog where the user can select preferred title.
 */
class UserTitlePickerDialog : BaseDialogFragment(R.layout.dialog_user_title_picker) {
    /**
     * Non-null only between onViewCreated and onDestroyView; render and prepare take the binding
     * as a parameter instead of reading this field.
     */
    private var binding: DialogUserTitlePickerBinding? = null

    private val viewModel: UserTitlePickerViewModel by viewModel()

    /**
     * Starts with one span; render sets it to 1 for List and 2 for Grid, and the decoration reads
     * spanCount on every layout pass.
     */
    private val layoutManager: GridLayoutManager by lazy(LazyThreadSafetyMode.NONE) { GridLayoutManager(requireContext(), 1) }
    private val adapter: TitleAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // The adapter position is sent to the view model unchanged as a SelectTitle action.
        TitleAdapter(requireContext()) { position ->
            viewModel.sendAction(UserTitlePickerScreenAction.SelectTitle(position))
        }
    }

    private val gridModeItemDecoration by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.ItemDecoration() {
            /**
             * Read once, the first time the decoration is used, and then kept for the fragment's
             * lifetime.
             */
            private val offset = requireContext().resources.getDimensionPixelSize(R.dimen.user_title_picker_grid_item_margin)
            private val halfOffset
                get() = offset / 2

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                // Turns the adapter position into a row and a column, e.g. with 2 spans position 5
                // is row 2, column 1.
                val position = parent.getChildAdapterPosition(view)
                val verticalPosition = position / layoutManager.spanCount
                val horizontalPosition = position - (layoutManager.spanCount * verticalPosition)

                // Number of rows, e.g. 5 items in 2 spans gives ceil(2.5) = 3 rows, so row index 2
                // is the last row.
                val verticalRowCount = ceil(adapter.itemCount / layoutManager.spanCount.toFloat()).toInt()

                val isFirstColumn = horizontalPosition == 0
                val isLastColumn = horizontalPosition == layoutManager.spanCount - 1
                // The full offset goes on outer edges and half on inner edges, so two neighbouring
                // items are spaced by one full offset, the same as the border. The first-column
                // branch is checked first, so with one span an item gets the full offset on the
                // left and half on the right.
                when {
                    isFirstColumn -> {
                        outRect.left = offset
                        outRect.right = halfOffset
                    }

                    isLastColumn -> {
                        outRect.left = halfOffset
                        outRect.right = offset
                    }

                    else -> {
                        outRect.left = halfOffset
                        outRect.right = halfOffset
                    }
                }

                // Row 0 is matched before the last row, so when there is only one row, items get
                // the full offset on top and half below.
                when (verticalPosition) {
                    0 -> {
                        outRect.top = offset
                        outRect.bottom = halfOffset
                    }

                    verticalRowCount - 1 -> {
                        outRect.top = halfOffset
                        outRect.bottom = offset
                    }

                    else -> {
                        outRect.top = halfOffset
                        outRect.bottom = halfOffset
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The layout manager, adapter and decoration are fragment-level lazies that outlive this
        // view, so they are detached here before the binding is dropped.
        binding?.let { safeBinding ->
            safeBinding.titleList.layoutManager = null
            safeBinding.titleList.adapter = null
            repeat(safeBinding.titleList.itemDecorationCount) {
                safeBinding.titleList.removeItemDecorationAt(it)
            }
        }
        binding = null
    }

    private fun prepare(binding: DialogUserTitlePickerBinding) {
        // When embedded rather than shown as a dialog, the label is styled as a centered page
        // header and marked as an accessibility heading.
        if (!showsDialog) {
            binding.titleLabel.run {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_PX, this@UserTitlePickerDialog.resources.getDimension(R.dimen.help_pages_header_font_size))
                setTextColor(ContextCompat.getColor(requireContext(), R.color.help_page_text_color))

                ViewCompat.setAccessibilityHeading(this, true)
            }
        }

        (binding.titleLabel.layoutParams as ViewGroup.MarginLayoutParams).run {
            // Embedded and dialog use take different margin dimensions; the chosen value is
            // applied to all four sides.
            val margin = if (!showsDialog) R.dimen.user_title_picker_fragment_margin else R.dimen.user_title_picker_dialog_margin
            resources.getDimensionPixelSize(margin).let { setMargins(it, it, it, it) }
            // Assigning the edited params back to the label makes it lay out again with the new
            // margins.
            binding.titleLabel.layoutParams = this
        }

        // The header comes from custom content by key for the first configured locale, with the
        // string resource as the default.
        binding.titleLabel.text = getString(BaseR.string.choose_title).let { defaultText ->
            CustomContentCollectionUtil.getString(
                id = "text_select_preferred_title_header",
                defaultString = defaultText,
                locale = ConfigurationCompat.getLocales(resources.configuration)[0]!!,
            )
        }
        binding.titleList.run {
            layoutManager = this@UserTitlePickerDialog.layoutManager
            adapter = this@UserTitlePickerDialog.adapter
            // The adapter keeps its mode across views, so a new list gets that mode's decoration here.
            if (this@UserTitlePickerDialog.adapter.mode == DisplayMode.Grid) addItemDecoration(gridModeItemDecoration)
        }
    }

    private fun processSideEffect(effect: UserTitlePickerScreenSideEffect) {
        when (effect) {
            // Closing is done by dismissing this fragment.
            UserTitlePickerScreenSideEffect.Close -> {
                dismiss()
            }

            is UserTitlePickerScreenSideEffect.ShowError -> {
                // The error message carried by the effect is shown as a short toast.
                Toast.makeText(requireContext(), effect.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun render(binding: DialogUserTitlePickerBinding, state: UserTitlePickerScreenState) {
        when (state) {
            is UserTitlePickerScreenState.Loaded -> {
                // Change grid layout span count and add (or remove) grid item decoration where needed to adhere to current mode
                if (adapter.mode != state.mode) {
                    when (state.mode) {
                        // Because this runs only on a mode change, the decoration is added once
                        // when entering Grid and removed when entering List.
                        DisplayMode.List -> 1.also { binding.titleList.removeItemDecoration(gridModeItemDecoration) }.also { layoutManager.spanCount = it }
                        DisplayMode.Grid -> 2.also { binding.titleList.addItemDecoration(gridModeItemDecoration) }.also { layoutManager.spanCount = it }
                    }
                }

                // Stored after the comparison, so the next state is compared against the mode just
                // rendered.
                adapter.mode = state.mode
                adapter.submitList(state.titles)
            }

            UserTitlePickerScreenState.Loading -> {
                // TODO Show loading indicator?
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding is kept in the field for onDestroyView, while the local value is captured by
        // the collectors below.
        val binding = DialogUserTitlePickerBinding.bind(view).also { binding = it }

        prepare(binding = binding)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors run only while the view is at least STARTED. They are cancelled on stop
            // and restarted on start, when the current state is rendered again, and end with the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // State and side effects are collected in separate child coroutines, so one
                // collector waiting does not block the other.
                launch {
                    viewModel.state.collect { screenState ->
                        render(binding = binding, state = screenState)
                    }
                }

                launch {
                    // Each side effect goes to processSideEffect as it arrives.
                    viewModel.sideEffects.collect(::processSideEffect)
                }
            }
        }
    }
}
