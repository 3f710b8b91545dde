/*
 * Builds the tones in Java and streams them through AudioTrack on the caller's thread; stop() only
 * sets a flag, which play and write check between chunks and between tones.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Stands in for the player of the sound-wave Wi-Fi setup library (package voice.encoder): plays a
 * text of hex digits as a row of tones through an AudioTrack (44.1 kHz, mono, 16 bit).
 * <p>
 * Each round is a start tone, one tone per digit and an end tone, {@link #TONE_MS} ms each. A digit
 * whose tone would be the same as the tone just played is played as the repeat tone ("the digit
 * before again"), so no two neighbouring tones are alike.
 * The tone of digit d is freqs[d]; freqs[16], [17] and [18] are the start, end and repeat tones.
 * play blocks until all rounds are written (or stop() is called) and then calls onPlayEnd.
 */
public class VoicePlayer {
    public static final int SAMPLE_RATE = 44100;
    public static final int TONE_MS = 50;
    /** The tones used until setFreqs gives others: 1200 Hz to 3900 Hz, 150 Hz apart. */
    public static final int[] DEFAULT_FREQS = {1200, 1350, 1500, 1650, 1800, 1950, 2100, 2250, 2400,
            2550, 2700, 2850, 3000, 3150, 3300, 3450, 3600, 3750, 3900};
    private static final int START = 16, END = 17, REPEAT = 18;

    private int[] freqs = DEFAULT_FREQS;
    private VoicePlayerListener listener;
    private volatile boolean stopped = true;

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    /** At least 19 frequencies in Hz, used from the next tone on. */
    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    /**
     * @param text         hex digits
     * @param playCount    how many times the text is played
     * @param muteInterval silence in ms after each round
     */
    public void play(String text, int playCount, int muteInterval) {
        stopped = false;
        if (listener != null) {
            listener.onPlayStart(this);
        }
        int bufSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        try {
            track.play();
            for (int round = 0; round < playCount && !stopped; round++) {
                write(track, tone(freqs[START]));
                int last = START;
                for (int i = 0; i < text.length() && !stopped; i++) {
                    int symbol = Character.digit(text.charAt(i), 16);
                    if (symbol == last) {
                        symbol = REPEAT;
                    }
                    write(track, tone(freqs[symbol]));
                    last = symbol;
                }
                write(track, tone(freqs[END]));
                // Silence is mono 16-bit, so two bytes per sample: 200 ms gives 44100*200/1000*2 =
                // 17640 bytes.
                write(track, new byte[SAMPLE_RATE * muteInterval / 1000 * 2]);
            }
            track.stop();
        } finally {
            track.release();
            stopped = true;
        }
        if (listener != null) {
            listener.onPlayEnd(this);
        }
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    private void write(AudioTrack track, byte[] pcm) {
        int off = 0;
        while (off < pcm.length && !stopped) {
            int n = track.write(pcm, off, pcm.length - off);
            if (n <= 0) {
                return;
            }
            off += n;
        }
    }

    /** One tone as 16-bit little-endian samples, faded in and out over 5 ms. */
    private static byte[] tone(int freq) {
        int n = SAMPLE_RATE * TONE_MS / 1000;
        int fade = SAMPLE_RATE / 200;
        byte[] pcm = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            // Gain rises linearly over 220 samples (5 ms) at each end of the 2205-sample tone and
            // is 1 only in between.
            double gain = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
            short s = (short) (0.6 * Short.MAX_VALUE * gain * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
