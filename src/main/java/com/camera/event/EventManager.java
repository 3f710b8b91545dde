/*
 * A lazily created, process-wide singleton that passes each event to every registered Event in the
 * order they registered.
 */
package com.camera.event;

import com.renretia.camManager.BCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each app-wide event to every registered Event. One per process.
 */
public class EventManager {
    private static EventManager eventManager;

    /**
     * Copy-on-write, so a listener may register or unregister during a dispatch; the running loop
     * still sees the list as it was when it began.
     */
    private final List<Event> events = new CopyOnWriteArrayList<>();

    public static synchronized EventManager getEventManager() {
        if (eventManager == null) {
            eventManager = new EventManager();
        }
        return eventManager;
    }

    public void registerEventListener(Event event) {
        // Null listeners and ones already registered (by equals) are ignored, so each listener is
        // called once per event.
        if (event != null && !events.contains(event)) {
            events.add(event);
        }
    }

    public void unRegisterEventListener(Event event) {
        events.remove(event);
    }

    public void addEvent() {
        for (Event event : events) {
            event.addEvent();
        }
    }

    public void backEvent() {
        for (Event event : events) {
            event.backEvent();
        }
    }

    public void alarmEvent(BCamera camera, String msg, int alarmType) {
        for (Event event : events) {
            event.alarmEvent(camera, msg, alarmType);
        }
    }
}
