package ru.pelraro.games.BattleCore.messages;

import games.my.mrgs.billing.MRGSBillingEntities;

public class PurchaseCompleteMessage extends Message {
    private final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult;

    public PurchaseCompleteMessage(MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        super("CoreMessageType.PURCHASE_COMPLETED");
        this.purchaseResult = purchaseResult;
    }

    public MRGSBillingEntities.MRGSBankPurchaseResult getPurchaseResult() {
        return purchaseResult;
    }
}
