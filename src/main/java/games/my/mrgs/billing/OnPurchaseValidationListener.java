/*
 * Is implemented by the billing that waits for receipt checks; MRGSBillingModule's
 * ReceiptCheckListener calls it.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSMap;

/**
 * Hears the server's answer to a receipt check. The SKU is the one that the answer names, or null;
 * params is the request as it was sent, with its SENDING_PARAMS.
 */
public interface OnPurchaseValidationListener {
    void requestSuccess(String purchase, String sku, MRGSMap params);

    /**
     * responseCode is the server's code, or 0 when the answer had none or the transfer failed.
     */
    void requestFail(int responseCode, String message, String sku, MRGSMap params);
}
