/*
 * Both callbacks run on the thread that called play.
 */
package voice.encoder;

/**
 * Stands in for the listener interface of the sound-wave Wi-Fi setup library (package voice.encoder):
 * told when a VoicePlayer starts and ends playing.
 */
public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
