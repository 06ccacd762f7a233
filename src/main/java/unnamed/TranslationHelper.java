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
	public static void applyResponses(AccessibilityDelegate autofillManager, LongSparseArray longSparseArray) {
		LongKeyIterator iterator = new LongKeyIterator(longSparseArray);
		while (iterator.hasNext()) {
			// Walks the array by position; the key at each position is the node's virtual id.
			int index = iterator.index++;
			long virtualId = iterator.array.keyAt(index);
			ViewTranslationResponse viewTranslationResponse = (ViewTranslationResponse) longSparseArray.get(virtualId);
			// Any missing link (response, text value, text, node entry, node, action) skips only
			// this entry.
			if (viewTranslationResponse == null) continue;
			TranslationResponseValue translationResponseValue = TranslationApi.getTextValue(viewTranslationResponse);
			if (translationResponseValue == null) continue;
			CharSequence charSequence = translationResponseValue.getText();
			if (charSequence == null) continue;
			int[] actionIds = AccessibilityDelegate.ACTION_IDS;
			// The id is narrowed to int for the node lookup. Nodes no longer present are skipped.
			SemanticsNodeEntry entry = (SemanticsNodeEntry) autofillManager.getCurrentSemanticsNodes().get((int) virtualId);
			if (entry == null) continue;
			SemanticsNode node = entry.node;
			if (node == null) continue;
			SemanticsKey key = SemanticsActions.SET_TEXT_SUBSTITUTION;
			AccessibilityAction autofillAction = (AccessibilityAction) SemanticsConfigs.getOrNull(node.config, key);
			if (autofillAction == null) continue;
			Function1 action = (Function1) autofillAction.action;
			if (action == null) continue;
			// The Boolean result is not used, so a refused substitution is neither retried nor
			// reported.
			Boolean handled = (Boolean) action.invoke(new AnnotatedString(charSequence.toString(), null, null, null));
		}
	}

	/**
	 * Emits at most one request per virtual id, in input order. Ids without a current node or text
	 * produce nothing.
	 */
	public final void requestTranslations(@NotNull AccessibilityDelegate autofillManager, @NotNull long[] virtualIds, @NotNull int[] virtualIds2, @NotNull Consumer<ViewTranslationRequest> resultReceiver) {
		for (long virtualId : virtualIds) {
			int[] actionIds = AccessibilityDelegate.ACTION_IDS;
			SemanticsNodeEntry relation = (SemanticsNodeEntry) autofillManager.getCurrentSemanticsNodes().get((int) virtualId);
			if (relation == null) continue;
			SemanticsNode node = relation.node;
			if (node == null) continue;

			TranslationApi.checkApi();
			// Each request is keyed by the view's autofill id together with the node id.
			ViewTranslationRequest.Builder builder = TranslationApi.createRequestBuilder(autofillManager.view.getAutofillId(), node.id);

			SemanticsState sharedState = Semantics.SHARED_STATE;
			SemanticsKey key = SemanticsProperties.TEXT;
			List list = (List) SemanticsConfigs.getOrNull(node.config, key);

			// Several text entries on one node are joined with newlines into a single request.
			String string = list != null ? Joining.joinToString(list, "\n", null, 62) : null;

			if (string == null) continue;

			TranslationRequestValue translationRequestValue = TranslationRequestValue.forText(new AnnotatedString(string, null, null, null));
			TranslationApi.setTextValue(builder, translationRequestValue);
			resultReceiver.accept(builder.build());
		}
	}

	public final void translateViews(@NotNull AccessibilityDelegate autofillManager, @NotNull LongSparseArray<ViewTranslationResponse> longSparseArray) {
		// View translation exists only from API 31; on older releases responses are ignored.
		if (Build.VERSION.SDK_INT < 31) {
			return;
		}
		// Responses are applied on the main thread. From any other thread they are posted to the
		// view.
		if (Intrinsics.areEqual(Looper.getMainLooper().getThread(), Thread.currentThread())) {
			TranslationHelper.applyResponses(autofillManager, longSparseArray);
			return;
		}
		autofillManager.view.post(new DispatchRunnable(2, autofillManager, longSparseArray));
	}
}
