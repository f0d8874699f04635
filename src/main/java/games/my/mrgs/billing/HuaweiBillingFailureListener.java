/*
 * Routes a failed Huawei task's exception to HuaweiBilling.onFailure, with no product attached.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnFailureListener;

public final class HuaweiBillingFailureListener implements OnFailureListener {

    private final HuaweiBilling billing;

    public HuaweiBillingFailureListener(HuaweiBilling billing) {
        this.billing = billing;
    }

    @Override
    public void onFailure(Exception e) {
        billing.onFailure(e);
    }
}
