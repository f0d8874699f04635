// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// answer that a purchase was consumed.
package com.huawei.hms.iap.entity;

/**
 * Empty in this stub, while the HMS result also gives the consumed purchase's data, its signature
 * and a return code.
 */
public class ConsumeOwnedPurchaseResult {
}
