// Stand-in for the AppsFlyer SDK (ad attribution; its service is not here): starts an invite link
// that names the inviting app.
package com.appsflyer.share;

import android.content.Context;

public class ShareInviteHelper {

    private ShareInviteHelper() {
    }

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator().addParameter("af_siteid", context.getPackageName());
    }
}
