/*
 * startRecord starts one thread running record(); stopRecord clears recording, detaches the thread
 * and waits up to a second for it. The loop reads fixed chunks, hands a copy of each to the
 * callback and sleeps whenever it has read ahead of real time. recording and recordThread are
 * shared between the caller and the recording thread; the loop also ends when recordThread no
 * longer points at it, so a restart after a stop cannot leave two loops delivering.
 */
package com.camera.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Captures the microphone (8 kHz, mono, 16-bit PCM) on its own thread while recording and hands
 * every buffer read to the AudioRecordResult, which sends it to the camera for talk.
 */
public class CustomAudioRecorder {

    public interface AudioRecordResult {
        /**
         * Called on the recording thread, not on the UI thread.
         */
        void AudioRecordData(byte[] data, int len);
    }

    private static final int SAMPLE_RATE = 8000;
    /**
     * 640 bytes are 320 samples, 40 ms at 8 kHz, 16-bit mono.
     */
    private static final int BUFFER_SIZE = 640;

    private final AudioRecordResult audioRecordResult;
    private volatile boolean recording = false;
    private volatile Thread recordThread;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.audioRecordResult = result;
    }

    /**
     * A second start while recording does nothing; the lock pairs with stopRecord's block so the
     * flag and the thread change together.
     */
    public synchronized void startRecord() {
        if (recording) {
            return;
        }
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "talk-record");
        recordThread.start();
    }

    public void stopRecord() {
        Thread thread;
        // The lock covers only the swap and the join runs outside it, because record's finally
        // takes the same lock and would otherwise wait out the whole second.
        synchronized (this) {
            recording = false;
            thread = recordThread;
            recordThread = null;
        }
        if (thread != null) {
            try {
                // Waits at most 1000 ms; a thread taking longer is left to finish on its own.
                thread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_SIZE * 4));
            audioRecord.startRecording();
            byte[] buffer = new byte[BUFFER_SIZE];
            long start = System.currentTimeMillis();
            long total = 0;
            while (recording && Thread.currentThread() == recordThread) {
                int len = audioRecord.read(buffer, 0, BUFFER_SIZE);
                // A negative length is an AudioRecord error code and ends the loop.
                if (len < 0) {
                    break;
                }
                if (len > 0 && recording && audioRecordResult != null) {
                    // A fresh copy per callback, since buffer is reused by the next read.
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);
                    audioRecordResult.AudioRecordData(data, len);
                }
                // never ahead of the microphone's real rate (2 bytes per sample)
                total += len;
                // Example: after five chunks total is 3200 bytes, 200 ms of audio; if only 150 ms
                // have passed, it sleeps 50 ms.
                long ahead = total * 1000 / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - start);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (Exception e) {
            // no microphone or no permission: talk sends nothing
            e.printStackTrace();
        } finally {
            synchronized (this) {
                // Only the current thread clears the flag, so an old thread ending after a restart
                // cannot stop the new one.
                if (Thread.currentThread() == recordThread) {
                    recording = false;
                }
            }
            if (audioRecord != null) {
                // stop can throw when recording never started; release runs either way.
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                audioRecord.release();
            }
        }
    }
}
