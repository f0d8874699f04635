// Stand-in for the cocos2d-x engine's renderer (no GL surface is made here): holds the GL vendor and renderer
// names that the engine reads when its surface is created; here they name the stand-in.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public static String glVendor;
    public static String glRenderer;

    static void onSurfaceCreated() {
        glVendor = "cocos2d-x stand-in";
        glRenderer = "no GL surface";
    }
}
