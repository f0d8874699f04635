// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// outcome of a pay screen.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;
    private final String inAppDataSignature;
    private final String errMsg;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String inAppDataSignature, String errMsg) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
        this.errMsg = errMsg;
    }

    /**
     * An OrderStatusCode.
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * The JSON of the purchase once paid.
     */
    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
