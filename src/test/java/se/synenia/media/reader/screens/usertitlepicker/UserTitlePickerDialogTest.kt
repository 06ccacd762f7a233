/*
 * Exercises the title picker as LauncherActivity opens it, with the stub server's three titles
 * filling the list. A server starts with each test instance and stops after each test, and the
 * injected API configuration points at it before each test. The helpers reach the list and header
 * through the dialog's view, and select stores a title through TitleManager and waits until it is
 * readable. Two tests swap the action processor through loadKoinModules to force grid mode, while
 * every other action still goes to the default processor.
 */
package se.synenia.media.reader.screens.usertitlepicker

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.orbitmvi.orbit.syntax.simple.reduce
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.LauncherActivity
import se.synenia.media.reader.screens.usertitlepicker.adapter.TitleAdapter
import se.synenia.media.reader.base.R as BaseR
import se.synenia.media.reader.idleUntil
import se.synenia.media.reader.screens.usertitlepicker.state.DefaultUserTitlePickerScreenActionProcessor
import se.synenia.media.reader.screens.usertitlepicker.state.ObserveTitles
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenAction.SelectTitle
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenActionProcessor
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenState.Loaded
import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayMode
import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayTitle
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.model.UserTitleSelection.SelectedTitle
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import stubserver.StubServer
import unnamed.CustomStrings

/** The title picker as the app opens it: LauncherActivity, the Koin module, the stub server. */
@RunWith(RobolectricTestRunner::class)
class UserTitlePickerDialogTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own server on its own base
     * URL.
     */
    private val server = StubServer.start()
    /**
     * Both are getters, so every access reads the current Koin container and application rather
     * than ones captured when the instance was built.
     */
    private val koin get() = GlobalContext.get()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtServer() = koin.get<PrenlyApiConfigurationProvider>().setBaseUrl(server.baseUrl)

    @After
    fun stopServer() = server.stop()

    /** Opens the launcher; its picker once the server's three titles are listed. */
    private fun openPicker(): UserTitlePickerDialog {
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val picker = activity.supportFragmentManager.findFragmentByTag(LauncherActivity.TITLE_PICKER_TAG) as UserTitlePickerDialog
        // Waiting for exactly three children means the server's answer has been bound to the list,
        // not merely that the dialog exists.
        idleUntil { picker.list.childCount == 3 }
        return picker
    }

    private val UserTitlePickerDialog.list get() = requireView().findViewById<RecyclerView>(R.id.title_list)!!
    private val UserTitlePickerDialog.label get() = requireView().findViewById<TextView>(R.id.title_label)!!
    private fun UserTitlePickerDialog.rows() = list.children.map { it as CheckedTextView }.toList()

    private fun select(titleId: Int) {
        // subscribe() starts the write without waiting for it, so the next line polls userTitle
        // until the stored selection can be read back.
        koin.get<TitleManager>().setUserTitle(SelectedTitle(titleId)).subscribe()
        idleUntil { koin.get<TitleManager>().userTitle != null }
    }

    @Test
    fun `lists the server's titles, the selected one checked, under the custom or default header`() {
        // Title 2 is stored before the picker opens, so its row, Evening Herald, is the one
        // expected checked.
        select(2)
        val picker = openPicker()
        assertEquals(
            listOf("Evening Herald" to true, "Morning Post" to false, "Weekly Review" to false),
            picker.rows().map { it.text.toString() to it.isChecked },
        )
        // With no custom strings loaded, the header falls back to the shared choose_title string.
        assertEquals(context.getString(BaseR.string.choose_title), picker.label.text.toString())

        // Custom strings are keyed first by language and then by text key; a picker opened after
        // this shows the custom header instead of the default.
        koin.get<RepositoryCacheProvider>().setCustomStrings(CustomStrings(mapOf("en" to mapOf("text_select_preferred_title_header" to "Your paper"))))
        assertEquals("Your paper", openPicker().label.text.toString())
    }

    @Test
    fun `tapping a title stores and announces it, and closes the dialog`() {
        val picker = openPicker()
        // Subscribed before the tap, so the change the tap announces is counted together with
        // whatever the stream gives on subscription, two values in all.
        val changes = koin.get<TitleManager>().observeUserTitle().test()
        picker.rows()[2].performClick()
        idleUntil { !picker.isAdded }
        // A fresh TitleManager on the same context reads the selection back, showing that it was
        // stored and not only held by the injected instance.
        assertEquals(SelectedTitle(3), TitleManager(context, koin.get()).userTitle)
        assertEquals(2, changes.values().size)
    }

    @Test
    fun `a failed selection shows the request-failed toast and keeps the dialog, a tap meanwhile is dropped`() {
        val picker = openPicker()
        // With the server stopped, the selection request made by the tap fails.
        server.stop()
        picker.rows()[0].performClick()
        // This tap comes while the first request is still pending and is expected to be dropped,
        // so only one failure toast appears.
        picker.rows()[1].performClick()
        idleUntil { ShadowToast.shownToastCount() > 0 }
        // The pause gives a late second failure time to post a toast; idleUntil { true } then runs
        // one looper pass so such a toast would be counted.
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(context.getString(BaseR.string.toastmsg_request_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(picker.requireDialog().isShowing)
        assertNull(koin.get<TitleManager>().userTitle)

        // Once the failure has been handled, a tap is accepted again and its failure adds a second
        // toast.
        picker.rows()[1].performClick()
        idleUntil { ShadowToast.shownToastCount() == 2 }
    }

    @Test
    fun `embedded as a fragment the header is a centred, styled accessibility heading`() {
        val dialog = openPicker()
        val embedded = UserTitlePickerDialog()
        // Added to the content view with a plain transaction instead of being shown as a dialog,
        // the same class is expected to style its header as a page heading.
        dialog.requireActivity().supportFragmentManager.beginTransaction().add(android.R.id.content, embedded).commitNow()
        val resources = context.resources
        with(embedded.label) {
            assertEquals(Gravity.CENTER, gravity)
            assertEquals(resources.getDimension(R.dimen.help_pages_header_font_size), textSize, 0f)
            assertEquals(context.getColor(R.color.help_page_text_color), currentTextColor)
            assertTrue(ViewCompat.isAccessibilityHeading(this))
            assertEquals(resources.getDimensionPixelSize(R.dimen.user_title_picker_fragment_margin), (layoutParams as MarginLayoutParams).topMargin)
        }
        // The dialog's own header is neither an accessibility heading nor given the fragment
        // margin, so the styling depends on how the fragment is hosted.
        assertFalse(ViewCompat.isAccessibilityHeading(dialog.label))
        assertEquals(resources.getDimensionPixelSize(R.dimen.user_title_picker_dialog_margin), (dialog.label.layoutParams as MarginLayoutParams).topMargin)
    }

    @Test
    fun `embedded, its view comes back from the back stack and only the shown list follows the state`() {
        // Here a tap switches the picker to grid mode.
        loadKoinModules(module {
            // Every action other than SelectTitle goes to the default processor, so titles still
            // load; SelectTitle only switches the mode and assumes the state is already Loaded.
            single<UserTitlePickerScreenActionProcessor> {
                val processor = DefaultUserTitlePickerScreenActionProcessor(androidContext(), get())
                UserTitlePickerScreenActionProcessor { syntax, action ->
                    if (action is SelectTitle) syntax.reduce { (state as Loaded).copy(mode = DisplayMode.Grid) } else processor(syntax, action)
                }
            }
        })
        val fragments = openPicker().parentFragmentManager
        val embedded = UserTitlePickerDialog()
        fragments.beginTransaction().add(android.R.id.content, embedded).commitNow()
        idleUntil { embedded.list.childCount == 3 }
        val oldList = embedded.list
        // Replacing the fragment with an empty one on the back stack destroys the embedded view;
        // popping recreates it, so list afterwards returns a new RecyclerView.
        fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        fragments.popBackStackImmediate()
        idleUntil { embedded.list.childCount == 3 }

        embedded.rows()[0].performClick()
        // Grid mode shows as one item decoration. The list from the destroyed view must stay
        // without one, so only the view now shown follows the state.
        idleUntil { embedded.list.itemDecorationCount == 1 }
        assertEquals(0, oldList.itemDecorationCount)
    }

    @Test
    fun `grid mode stays on new titles, its cells show name and checkmark, offsets go by column and row`() {
        loadKoinModules(module {
            single<UserTitlePickerScreenActionProcessor> {
                val processor = DefaultUserTitlePickerScreenActionProcessor(androidContext(), get())
                UserTitlePickerScreenActionProcessor { syntax, action ->
                    if (action == ObserveTitles) syntax.reduce { Loaded(DisplayMode.Grid, emptyList()) }
                    processor(syntax, action)
                }
            }
        })
        select(1)
        val list = openPicker().list
        val cells = list.children.toList()
        val name = cells[0].findViewById<TextView>(R.id.title_text)!!
        assertEquals("Morning Post", name.text.toString())
        assertEquals(ResourcesCompat.getFont(context, BaseR.font.font_lato_bold), name.typeface)
        assertEquals(listOf(true, false, false), cells.map { it.findViewById<View>(R.id.checkmark)!!.isVisible })

        val full = context.resources.getDimensionPixelSize(R.dimen.user_title_picker_grid_item_margin)
        // Worked offsets with two columns: cell 0, in the first column and row, gets a full left
        // and top and a half right and bottom; cell 1, in the second column, swaps left and right;
        // cell 2, in the second row, gets a half top and a full bottom.
        val half = full / 2
        val layoutManager = list.layoutManager as GridLayoutManager
        // Setting spanCount on the shared layout manager before querying the decoration lets one
        // set of cells be checked under several column counts; the State passed is a fresh one,
        // not the list's own.
        fun offsets(spanCount: Int, position: Int) = Rect().also {
            layoutManager.spanCount = spanCount
            list.getItemDecorationAt(0).getItemOffsets(it, cells[position], list, RecyclerView.State())
        }
        assertEquals(1, list.itemDecorationCount)
        assertEquals(Rect(full, full, half, half), offsets(2, 0))
        assertEquals(Rect(half, full, full, half), offsets(2, 1))
        assertEquals(Rect(full, half, half, full), offsets(2, 2))
        assertEquals(Rect(half, full, half, half), offsets(3, 1))
        assertEquals(Rect(full, half, half, half), offsets(1, 1))

        // Without an item animator, a changed row is not kept as a second child during a change
        // animation, so childCount can reach 1.
        list.itemAnimator = null
        (list.adapter as TitleAdapter).submitList(listOf(DisplayTitle(1, " ", true)))
        idleUntil { list.childCount == 1 }
        assertFalse(list.getChildAt(0).findViewById<View>(R.id.title_text)!!.isVisible)
    }
}
