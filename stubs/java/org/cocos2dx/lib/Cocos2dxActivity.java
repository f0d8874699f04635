// Stand-in for the cocos2d-x engine's activity (the engine, its GL view and renderer are not here): loads the
// game's native library (its stand-in, stubs/jni), keeps the context and runs tasks on a thread that stands for
// the engine's GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private static Context sContext;

    static {
        System.loadLibrary("game");
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxRenderer.onSurfaceCreated();
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs tasks on one executor thread shared by every instance, not on the GL view's render
        // thread as the cocos2d-x activity does.
        glThread.execute(runnable);
    }

    /**
     * The calls that the native library received, one line each ("name(arg, arg)"), oldest first.
     */
    public static native String nativeCalls();
}
