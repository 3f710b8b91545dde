/*
 * Owns at most one AudioTrack for a camera. initAudioPlayer and unInitAudioPlayer bracket its life
 * and playAudio writes into it, all under the object's lock, so a write never meets a released
 * track.
 */
package com.renretia.camManager;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a camera's audio: while the player is initialised, the PCM the camera sends (8 kHz, mono,
 * 16 bit) goes to an AudioTrack.
 */
public class CameraDecoder {
    private static final int SAMPLE_RATE = 8000;
    private AudioTrack audioTrack;

    public synchronized void initAudioPlayer() {
        if (audioTrack != null) {
            // A second init keeps the existing track instead of creating another.
            return;
        }
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024), AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public synchronized void unInitAudioPlayer() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    public synchronized boolean isAudioPlaying() {
        return audioTrack != null;
    }

    /** Plays one buffer of the camera's PCM; dropped while the player is not initialised. */
    public synchronized void playAudio(byte[] data, int len) {
        if (audioTrack != null) {
            // In stream mode the write blocks until the bytes are queued, so the calling thread
            // waits on audio output.
            audioTrack.write(data, 0, len);
        }
    }
}
