// Stand-in for Huawei Push Kit's message (HMS Core and its servers are not here): the data of a
// push.
package com.huawei.hms.push;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
