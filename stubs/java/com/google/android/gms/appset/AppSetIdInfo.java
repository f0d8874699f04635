// Stand-in for Google Play services' app set id (the device service is not here): the id a task
// gives.
package com.google.android.gms.appset;

public class AppSetIdInfo {

    private final String id;

    /**
     * There is no scope here, unlike Play services' AppSetIdInfo, which also has getScope.
     */
    public AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
