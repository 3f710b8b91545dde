/*
 * The concrete camera type the manager creates; it adds nothing to BCamera.
 */
package com.renretia.camManager;

/**
 * A camera of this app's kind; the runtime side is all in BCamera.
 */
public class Camera extends BCamera {
    public Camera() {
        super();
    }
}
