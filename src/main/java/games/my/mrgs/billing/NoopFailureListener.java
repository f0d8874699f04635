/*
 * A Huawei failure listener that ignores every exception; it holds no state, so the private
 * constructor leaves one shared static instance.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnFailureListener;

public final class NoopFailureListener implements OnFailureListener {

    public static final NoopFailureListener instance = new NoopFailureListener();

    private NoopFailureListener() {
    }

    /**
     * The failure needs no answer.
     */
    @Override
    public void onFailure(Exception e) {
    }
}
