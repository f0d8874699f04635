// Stand-in for the AppsFlyer SDK (ad attribution; its service is not here): keeps the customer
// user id that the SDK reports its events under.
package com.appsflyer;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private volatile String customerUserId = null;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }
}
