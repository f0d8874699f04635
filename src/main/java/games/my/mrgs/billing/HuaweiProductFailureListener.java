/*
 * Routes a failed Huawei task's exception to HuaweiBilling.onFailure together with the
 * HuaweiBillingProduct given at construction, so the failure is tied to that product.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnFailureListener;

import games.my.mrgs.billing.internal.huawei.HuaweiBillingProduct;

public final class HuaweiProductFailureListener implements OnFailureListener {

    private final HuaweiBilling billing;
    private final HuaweiBillingProduct product;

    public HuaweiProductFailureListener(HuaweiBilling billing, HuaweiBillingProduct product) {
        this.billing = billing;
        this.product = product;
    }

    @Override
    public void onFailure(Exception e) {
        billing.onFailure(e, product);
    }
}
