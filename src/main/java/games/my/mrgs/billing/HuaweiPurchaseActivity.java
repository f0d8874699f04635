/*
 * Shows the pay screen of a purchase that HuaweiBilling has already prepared, then hands the
 * screen's result data back to that same billing instance and closes. The billing object carries
 * the purchase state across this activity; the activity itself keeps none.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the Huawei pay screen of the purchase that HuaweiBilling started and hands the screen's
 * result back to it: the screen answers an activity only. It shows nothing of its own.
 */
public final class HuaweiPurchaseActivity extends Activity {
    private static final int REQUEST_PAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null savedInstanceState means the activity is being recreated, and the pay screen
        // is not requested again. When showPayScreen returns false there is nothing to wait for,
        // so the activity finishes at once.
        if (savedInstanceState == null && !billing().showPayScreen(this, REQUEST_PAY)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PAY) {
            billing().onPayScreenResult(data);
        }
        // The activity finishes for every result, including ones with other request codes, which
        // are not passed on.
        finish();
    }

    private static HuaweiBilling billing() {
        return (HuaweiBilling) MRGSBilling.getInstance();
    }
}
