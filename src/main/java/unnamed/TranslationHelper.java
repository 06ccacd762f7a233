/*
 * Bridges the platform view translation API to semantics nodes. requestTranslations turns the text
 * of each requested virtual node into a ViewTranslationRequest and hands it to the receiver.
 * translateViews takes responses back and makes sure applyResponses runs on the main thread.
 * applyResponses passes each translated text to the node's text-substitution action. Both
 * directions look nodes up in the delegate's current semantics map, keyed by the virtual id
 * narrowed to int.
 */
package unnamed;

import android.os.Build;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

import java.util.List;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class TranslationHelper {

	public static final TranslationHelper INSTANCE = new TranslationHelper();

	// Hands each translated text to the text substitution action of its node.
	public static void applyResponses(AccessibilityDelegate delegate, LongSparseArray responses) {
		// Walks the sparse array by position, reading each key and then fetching its response by
		// that key.
		LongKeyIterator iterator = new LongKeyIterator(responses);
		while (iterator.hasNext()) {
			int index = iterator.index++;
			long virtualId = iterator.array.keyAt(index);
			ViewTranslationResponse response = (ViewTranslationResponse) responses.get(virtualId);
			// A null at any step (response, text value, text, node entry, node, action) skips that
			// id instead of failing.
			if (response == null) continue;
			TranslationResponseValue textValue = TranslationApi.getTextValue(response);
			if (textValue == null) continue;
			CharSequence text = textValue.getText();
			if (text == null) continue;
			SemanticsNodeEntry entry = (SemanticsNodeEntry) delegate.getCurrentSemanticsNodes().get((int) virtualId);
			if (entry == null) continue;
			SemanticsNode node = entry.node;
			if (node == null) continue;
			SemanticsKey key = SemanticsActions.SET_TEXT_SUBSTITUTION;
			AccessibilityAction substitution = (AccessibilityAction) SemanticsConfigs.getOrNull(node.config, key);
			if (substitution == null) continue;
			Function1 action = (Function1) substitution.action;
			if (action == null) continue;
			// The translated text is wrapped as an AnnotatedString with no styles.
			action.invoke(new AnnotatedString(text.toString(), null, null, null));
		}
	}

	public final void requestTranslations(@NotNull AccessibilityDelegate delegate, @NotNull long[] virtualIds, @NotNull int[] supportedFormats, @NotNull Consumer<ViewTranslationRequest> resultReceiver) {
		for (long virtualId : virtualIds) {
			SemanticsNodeEntry entry = (SemanticsNodeEntry) delegate.getCurrentSemanticsNodes().get((int) virtualId);
			if (entry == null) continue;
			SemanticsNode node = entry.node;
			if (node == null) continue;

			TranslationApi.checkApi();
			// Each request is keyed by the host view's autofill id plus the node id.
			ViewTranslationRequest.Builder builder = TranslationApi.createRequestBuilder(delegate.view.getAutofillId(), node.id);

			SemanticsKey key = SemanticsProperties.TEXT;
			List list = (List) SemanticsConfigs.getOrNull(node.config, key);

			// Text entries are joined with "\n" between them; a node with no TEXT entry produces
			// no request.
			String text = list != null ? Joining.joinToString(list, "\n", null, 62) : null;

			if (text == null) continue;

			TranslationRequestValue textValue = TranslationRequestValue.forText(new AnnotatedString(text, null, null, null));
			TranslationApi.setTextValue(builder, textValue);
			resultReceiver.accept(builder.build());
		}
	}

	public final void translateViews(@NotNull AccessibilityDelegate delegate, @NotNull LongSparseArray<ViewTranslationResponse> responses) {
		// The translation response types exist only from API level 31 (S), so earlier versions do
		// nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return;
		}
		// Responses are applied at once when already on the main thread; from any other thread
		// they are posted to the view so they run there.
		if (Intrinsics.areEqual(Looper.getMainLooper().getThread(), Thread.currentThread())) {
			TranslationHelper.applyResponses(delegate, responses);
			return;
		}
		delegate.view.post(new DispatchRunnable(2, delegate, responses));
	}
}
