// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// answer that the user's environment can pay.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
