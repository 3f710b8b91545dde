// Stand-in for com.jzfish.NativeFisheye, the native fisheye (360 camera) dewarping engine, which is
// not available here. A plain stand-in: it takes the view mode and touches it is given so the
// calling screens run; it does no dewarping.
package com.jzfish;

public class NativeFisheye {

    /** A view-mode button: 1 ball, 2 cylinder, 3 two, 4 four, 5 bowl, 6/7 cruise on/off, 8 top, 9 side. */
    public static void nativeGetClickButtonType(int type) {
    }

    public static void nativeGetCoords(float x, float y) {
    }

    public static void nativeGetTouchTypeAndRatio(int type, float r) {
    }

    public static void nativeGetTouchcoor(int type, float dx, float dy, float vx, float vy, float x, float y) {
    }
}
