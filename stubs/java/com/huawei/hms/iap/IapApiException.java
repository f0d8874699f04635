// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// failure of a call, with its OrderStatusCode.
package com.huawei.hms.iap;

/**
 * Extends Exception directly in this stub, while the HMS class extends ApiException, so a catch of
 * ApiException misses it and there is no getStatus().
 */
public class IapApiException extends Exception {

    private final int statusCode;

    public IapApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
