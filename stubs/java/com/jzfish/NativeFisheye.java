// Stand-in for com.jzfish.NativeFisheye, the native fisheye (360 camera) dewarping engine, which is
// not available here. A plain stand-in: it keeps the view mode and the last touch it was given so
// the calling screens run; it does no dewarping.
package com.jzfish;

public class NativeFisheye {
    private static int viewMode;
    private static int touchType;
    private static float ratio = 1.0f;
    private static float coordX;
    private static float coordY;

    /** A view-mode button: 1 ball, 2 cylinder, 3 two, 4 four, 5 bowl, 6/7 cruise on/off, 8 top, 9 side. */
    public static void nativeGetClickButtonType(int type) {
        viewMode = type;
    }

    public static void nativeGetCoords(float x, float y) {
        coordX = x;
        coordY = y;
    }

    public static void nativeGetTouchTypeAndRatio(int type, float r) {
        touchType = type;
        ratio = r;
    }

    public static void nativeGetTouchcoor(int type, float dx, float dy, float vx, float vy, float x, float y) {
        touchType = type;
        coordX = x;
        coordY = y;
    }
}
