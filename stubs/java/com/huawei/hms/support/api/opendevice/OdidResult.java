// Stand-in for Huawei HMS Core's open device id (ODID; the device service is not here): the id a
// task gives.
package com.huawei.hms.support.api.opendevice;

public class OdidResult {

    private final String id;

    public OdidResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
