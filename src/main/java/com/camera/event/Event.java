package com.camera.event;

import com.renretia.camManager.BCamera;

/**
 * An app-wide event listener; a screen overrides only what it needs, every method does nothing
 * here.
 */
public abstract class Event {

    /** A camera was added (or the add screen was left). */
    public void addEvent() {
    }

    /** Back was pressed in a fragment host. */
    public void backEvent() {
    }

    /** An alarm of a camera that a player shows. */
    public void alarmEvent(BCamera camera, String msg, int alarmType) {
    }
}
