/*
 * Checks small classes one at a time with plain JUnit and no Robolectric, each by building an
 * object, calling it and comparing with a known answer. ZXing's writers give the expected
 * barcodes, a real JSSE socket shows the ALPN setting, and Json round trips the unsigned
 * serializer. The tests share no state apart from a system property, which its own test clears
 * again.
 */
package unnamed

import com.google.zxing.oned.EAN13Writer
import com.google.zxing.oned.EAN8Writer
import com.google.zxing.oned.UPCEWriter
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import java.io.IOException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns
import kotlin.reflect.jvm.internal.impl.name.FqName
import okhttp3.Protocol
import org.junit.Assert.*
import org.junit.Test

class PiecesLibraryTest {
    @Test
    fun alpnSupportSetsAndReadsProtocols() {
        // A JSSE TLS socket needs no connection for this; its SSLParameters show the protocols
        // configureTlsExtensions set.
        val socket = SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, null, null) }.socketFactory.createSocket() as SSLSocket
        val alpn = AlpnSupport()
        alpn.configureTlsExtensions(socket, "example.org", listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
        assertEquals(listOf("http/1.1", "h2"), socket.sslParameters.applicationProtocols.toList())
        assertTrue(AlpnSupport.supported)
        // No handshake has taken place, so no protocol has been chosen yet.
        assertNull(alpn.getSelectedProtocol(socket))
    }

    @Test
    fun upcEanWriterMatchesZxingAndChecksDigits() {
        fun bits(mode: Int, contents: String) = UpcEanWriter(mode).encode(contents)
        // The writer adds the check digit itself: twelve EAN-13 digits, seven EAN-8 digits or
        // seven UPC-E digits must encode exactly as ZXing encodes the full code.
        assertArrayEquals(EAN13Writer().encode("5901234123457"), bits(0, "590123412345"))
        assertArrayEquals(EAN8Writer().encode("96385074"), bits(1, "9638507"))
        assertArrayEquals(UPCEWriter().encode("01234565"), bits(2, "0123456"))
        // Each bad input is rejected: a wrong check digit, too few digits, a UPC-E code whose
        // leading digit is not 0 or 1, and a letter among the digits.
        for ((mode, bad) in listOf(0 to "5901234123458", 0 to "590123", 1 to "96385075", 2 to "01234566", 2 to "2123456", 1 to "963850a")) {
            assertThrows(IllegalArgumentException::class.java) { bits(mode, bad) }
        }
    }

    @Test
    fun growableObjectListGrowsAndGuards() {
        // The backing array starts with room for one element; after three adds it has grown to
        // length four.
        val list = GrowableObjectList(arrayOfNulls(1), 0, true)
        list.add("a")
        list.add("c")
        list.add(1, "b")
        assertEquals(4, list.elements.size)
        assertEquals("b", list.set(1, "B"))
        assertEquals("a", list.removeAt(0))
        // Inserting beyond the current size is refused, and the message gives both index and size.
        assertEquals("Index:5, Size:2", assertThrows(IndexOutOfBoundsException::class.java) { list.add(5, "x") }.message)
        // The copy has its own array, so adding to it leaves the original list unchanged.
        val copy = list.mutableCopyWithCapacity(8)
        copy.add("d")
        assertEquals(listOf("B", "c"), list)
        assertEquals(listOf("B", "c", "d"), copy)
        assertThrows(UnsupportedOperationException::class.java) { GrowableObjectList.EMPTY.add("x") }
    }

    @Test
    fun indexDefinitionTreatsGeneratedNamesAlike() {
        // Names starting with index_ are treated alike, so only uniqueness, columns and orders are
        // compared. Empty orders count as ASC for each column, as toString also shows, while a
        // name without the prefix makes the definitions differ.
        val generated = IndexDefinition("index_t_a_b", false, listOf("a", "b"), emptyList<String>())
        val other = IndexDefinition("index_x", false, listOf("a", "b"), listOf("ASC", "ASC"))
        assertEquals(generated, other)
        assertEquals(generated.hashCode(), other.hashCode())
        assertNotEquals(generated, IndexDefinition("named", false, listOf("a", "b"), emptyList<String>()))
        assertEquals("Index{name='index_t_a_b', unique=false, columns=[a, b], orders=[ASC, ASC]'}", generated.toString())
    }

    @Test
    fun itemOrderComparatorSortsByPosition() {
        val ranking = ItemRanking { key -> mapOf("x" to 2, "y" to 1)[key] }
        val items = listOf(RankedItem("x"), RankedItem("y"), RankedItem("z"))
        // With 0, keys sort by ascending rank and the unranked z comes first; with 1 the whole
        // order is reversed.
        assertEquals(listOf("z", "y", "x"), items.sortedWith(ItemOrderComparator(ranking, 0)).map { it.key })
        assertEquals(listOf("x", "y", "z"), items.sortedWith(ItemOrderComparator(ranking, 1)).map { it.key })
    }

    @Test
    fun smallValueClassesDoTheirJob() {
        // A code with no name of its own prints as Unknown.
        assertEquals(listOf("Switch", "DropdownList", "Unknown"), listOf(2, 6, 7).map { WidgetType(it).toString() })
        assertEquals("NotifyTask[packageName:p, id:3, tag:null]", NotifyTask(3, null, "p").toString())
        assertNull(NullInvoker.instance.invoke())
        assertArrayEquals(intArrayOf(1, 2, 3, 4, 5), NetworkTypeMapping.CASE_NUMBERS)
        assertTrue(ConfigDefaults.DEFAULT.visibleItemsInfo === EmptyItemList.INSTANCE && ConfigDefaults.DEFAULT.orientation == LayoutOrientation.Vertical)
        val parser = TokenParser("'{'")
        val message = ExpectedCharMessage(parser, '[')
        parser.expected = "':'"
        // The message is built only when invoked, so changing the parser's expected text after
        // construction changes the message.
        assertEquals("Expected ':' but got [", message.invoke())
        assertTrue(ProcessorHolder.instance.get() is ProcessorImpl && ServiceHolder.instance.get() is ServiceImpl)
        // The holder hands out the same instance on every get.
        assertSame(ServiceHolder.instance.get(), ServiceHolder.instance.get())
        assertEquals(2, IndexedData(1, 2, 3, intArrayOf()).padding)
    }

    @Test
    fun pendingResultRefusesASecondResult() {
        val results = mutableListOf<Any?>()
        // A result is delivered once; a second sendResult throws and onResult is not called again.
        val pending = object : PendingResult("tag") {
            override fun onResult(list: java.util.ArrayList<*>?) { results.add(list) }
        }
        pending.sendResult(arrayListOf(1))
        assertThrows(IllegalStateException::class.java) { pending.sendResult(null) }
        assertEquals(listOf(arrayListOf(1)), results)
    }

    @Test
    fun developmentFlagsReadTheProperty() {
        System.setProperty("io.ktor.development", "TRUE")
        // The property value is matched without regard to case, so TRUE turns development on.
        assertTrue(DevelopmentFlags.isDevelopment)
        assertFalse(DevelopmentFlags.isBrowser)
        System.clearProperty("io.ktor.development")
    }

    @Test
    fun uLongSerializerRoundTripsThroughJson() {
        @Suppress("UNCHECKED_CAST")
        val serializer = ULongSerializer.INSTANCE as KSerializer<Any>
        // -1 read as unsigned is 2^64 − 1, so it is written as that decimal number and read back
        // to the same bits.
        val json = Json.encodeToString(serializer, UnsignedLong(-1L))
        assertEquals("18446744073709551615", json)
        assertEquals(-1L, (Json.decodeFromString(serializer, json) as UnsignedLong).value)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun rxPiecesPassEventsThrough() {
        (FlowablePublisher(Flowable.just(1, 2)) as Flowable<Int>).test().assertResult(1, 2)
        (FlowablePublisher(Flowable.error<Int>(IOException())) as Flowable<Int>).test().assertError(IOException::class.java)
        // TrackSubscriber passes an error both to the subscriber and to the consumer. A completion
        // never reaches the consumer, so errors ends with only the one error.
        val errors = mutableListOf<Any?>()
        val error = IOException()
        TrackSubscriber(Completable.error(error), Consumer<Any> { errors.add(it) }).test().assertError(error)
        TrackSubscriber(Completable.complete(), Consumer<Any> { errors.add(it) }).test().assertComplete()
        assertEquals(listOf(error), errors)
    }

    class Target(val field: FieldValue?, val month: Int?)

    @Test
    fun functionAdapterServesAllKinds() {
        val value = object : FieldValue {}
        val target = Target(value, 5)
        val months = FieldSpec(PropertyAccessorImpl(Target::month), 3, "month")
        /**
         * The second argument picks which kind of call FunctionAdapter makes, and each kind gets a
         * matching function object.
         */
        assertSame(value, FunctionAdapter(PropertyAccessorImpl(Target::field), 0).invoke(target))
        assertEquals("Mar", FunctionAdapter(StringValueMapper(months, listOf("Jan", "Feb", "Mar")), 1).invoke(target))
        /**
         * When the names have no entry for the value, the adapter returns an explanatory message
         * rather than throwing.
         */
        assertEquals("The value 5 of month does not have a corresponding string representation",
            FunctionAdapter(StringValueMapper(months, listOf("Jan", "Feb")), 1).invoke(target))
        /**
         * A null property value comes back as null instead of failing.
         */
        assertNull(FunctionAdapter(PropertyAccessorImpl(Target::month), 2).invoke(Target(null, null)))
        assertEquals(true, FunctionAdapter(ValuePredicate { it === target }, 3).invoke(target))
        assertEquals(true, FunctionAdapter(TruePredicate(), 4).invoke(target))
        assertEquals(5, FunctionAdapter(PropertyAccessorImpl(Target::month), 5).invoke(target))
    }

    @Test
    fun listUpdaterTracksInteractionsByKind() {
        val hover = EnterInteraction()
        val focus = FocusInteraction()
        val press = PressInteraction()
        val drag = DragStartInteraction()
        for (kind in 0..1) {
            val list = SnapshotStateList()
            val updater = ListUpdater(list, kind)
            listOf(hover, focus, press, drag).forEach { updater.update(it) }
            // Kind 0 ignores drag starts, while kind 1 tracks them with the rest.
            assertEquals(if (kind == 0) listOf(hover, focus, press) else listOf(hover, focus, press, drag), list)
            // Each ending interaction removes its matching start, and a drag stop with no tracked
            // start changes nothing, so the list ends empty for both kinds.
            listOf(ExitInteraction(hover), UnfocusInteraction(focus), ReleaseInteraction(press), DragStopInteraction(drag))
                .forEach { updater.update(it) }
            assertEquals(emptyList<Any>(), list)
        }
    }

    @Test
    fun objectAdapterSetsTheAlignment() {
        val adapter = ObjectAdapter()
        adapter.source = object : HorizontalAlignment {}
        val existing = ChildLayoutData()
        // An existing layout data object is updated in place and returned, while null gets a new
        // object carrying the alignment.
        assertSame(existing, adapter.adapt(existing))
        assertSame(adapter.source, existing.alignment.horizontal)
        assertSame(adapter.source, (adapter.adapt(null) as ChildLayoutData).alignment.horizontal)
    }

    @Test
    fun suspendingCallResumesItsOwnersRun() {
        var suspended: Continuation<Any?>? = null
        var outcome: kotlin.Result<Any?>? = null
        val block: (Continuation<Any?>) -> Any? = { suspended = it; COROUTINE_SUSPENDED }
        val completion = Continuation<Any?>(EmptyCoroutineContext) { outcome = it }
        // When the block suspends, run returns COROUTINE_SUSPENDED at once; resuming the captured
        // continuation later completes the outer one with the block's result.
        assertSame(COROUTINE_SUSPENDED, CallOwner.run(CallOwner(), 0, block, completion))
        suspended!!.resume("done")
        assertEquals("done", outcome!!.getOrNull())
    }

    @Test
    fun toggleRunnableReachesEachHandler() {
        val toggle = io.didomi.sdk.view.mobile.DidomiToggle()
        // Each action reaches its own handler, and an unknown action such as -1 ends at the same
        // handler as action 4.
        for ((action, handler) in listOf(0 to "S4.d", 1 to "W5.d", 2 to "h9.c", 3 to "n9.c", 4 to "w4.c", -1 to "w4.c")) {
            ToggleRunnable(toggle, action).run()
            assertEquals(handler, toggle.lastHandler)
        }
    }

    @Test
    fun lazyAnnotationDescriptorComputesItsTypeOnce() {
        val descriptor = LazyAnnotationDescriptor(DefaultBuiltIns().builtInsModule, FqName("kotlin.Deprecated"), emptyMap<Any, Any>())
        // The type is not computed when the descriptor is built; the first read computes it, and
        // later reads return that same object.
        assertFalse(descriptor.lazyType.isInitialized())
        val type = descriptor.type
        assertEquals("Deprecated", type.toString())
        assertSame(type, descriptor.type)
    }
}
