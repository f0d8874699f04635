/*
 * Defines the app's AppsFlyer analytics API. Subclasses send events, expose the AppsFlyer and
 * customer ids, and accept a conversion listener, while a static method sets the customer user id
 * directly on the AppsFlyer SDK.
 */
package games.my.mrgs.analytics;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public abstract class MRGSAppsFlyer {

    protected final static String TAG = MRGSAppsFlyer.class.getSimpleName();

    /**
     * Static, so every instance shares it; forceCustomerUserId sets it to false, and nothing in
     * this class sets it back to true.
     */
    protected static boolean isMRGSUserIdEnabled = true;

    public MRGSAppsFlyer() {
    }

    public static void forceCustomerUserId(String customerUserId) {
        isMRGSUserIdEnabled = false;
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
        Log.v(TAG, "forceCustomerUserId: " + customerUserId);
    }

    public abstract void sendEvent(String eventName, Map eventValue);

    public abstract void sendEvent(String eventName, String eventValue);

    public abstract void setConversionListener(MRGSAppsFlyerConversionListener listener);

    public abstract String getAppsFlyerId();

    public abstract String getCustomerUserId();

    public interface MRGSAppsFlyerConversionListener {
        void onConversionDataSuccess(String conversionData);

        void onConversionDataFail(String error);

        void onAppOpenAttribution(String attributionData);

        void onAttributionFailure(String error);
    }
}
