/*
 * Callback for purchase failures: an invalid API token, or a validation failure with a code.
 */
package unnamed;

public interface PurchaseErrorListener {
    void apiTokenInvalid();

    void purchaseValidationFailed(int code);
}
