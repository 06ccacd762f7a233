/*
 * Wraps Android's view translation calls in static methods. createRequestBuilder starts a request
 * for a view's autofill id and virtual child, and setTextValue stores the text under ID_TEXT.
 * getTextValue reads that same key back from a response.
 */
package unnamed;

import android.view.autofill.AutofillId;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

/** The API 31 view translation calls, kept apart so older releases never load them. */
public final class TranslationApi {
    private TranslationApi() {
    }

    /** Marks the start of API 31 calls; there is nothing to prepare. */
    public static void checkApi() {
    }

    /** Null when the response has no text value. */
    public static TranslationResponseValue getTextValue(ViewTranslationResponse response) {
        // The key is looked up in getKeys first, so a response without ID_TEXT yields null without
        // calling getValue.
        return response.getKeys().contains(ViewTranslationRequest.ID_TEXT) ? response.getValue(ViewTranslationRequest.ID_TEXT) : null;
    }

    public static ViewTranslationRequest.Builder createRequestBuilder(AutofillId autofillId, long virtualChildId) {
        return new ViewTranslationRequest.Builder(autofillId, virtualChildId);
    }

    public static void setTextValue(ViewTranslationRequest.Builder builder, TranslationRequestValue value) {
        builder.setValue(ViewTranslationRequest.ID_TEXT, value);
    }
}
