/*
 * Static factory for the sound-wave player; each call returns a fresh VoicePlayer that the caller
 * owns.
 */
package com.renretia.api;

import voice.encoder.VoicePlayer;

/**
 * Entry points to the device-side libraries the screens use directly.
 */
public class DeviceAPI {

    /**
     * A new sound-wave player, ready to play the text of DataEncoder.encodeSSIDWiFi.
     */
    public static VoicePlayer startVoicePlayer() {
        return new VoicePlayer();
    }
}
