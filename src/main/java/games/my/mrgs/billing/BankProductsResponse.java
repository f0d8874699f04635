/*
 * Immutable answer to a product load, built through the two factories: it holds either the valid
 * products or an error.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;

import java.util.ArrayList;
import java.util.List;

final class BankProductsResponse implements MRGSBankProductsResponse {
    private final List<MRGSBillingProduct> validItems;
    private final MRGSError error;

    private BankProductsResponse(List<MRGSBillingProduct> validItems, MRGSError error) {
        this.validItems = validItems;
        this.error = error;
    }

    static BankProductsResponse newInstance(List<? extends MRGSBillingProduct> validItems) {
        // The list is copied, so later changes to the caller's list do not reach the response; the
        // error is null on success.
        return new BankProductsResponse(new ArrayList<MRGSBillingProduct>(validItems), null);
    }

    static BankProductsResponse newInstance(MRGSError error) {
        // A failed load still gives an empty list, so callers can loop over it without a null
        // check.
        return new BankProductsResponse(new ArrayList<MRGSBillingProduct>(), error);
    }

    @Override
    public List<MRGSBillingProduct> getValidItems() {
        return validItems;
    }

    @Override
    public MRGSError getError() {
        return error;
    }
}
