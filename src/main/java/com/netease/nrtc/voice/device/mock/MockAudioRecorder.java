/*
 * Stands in for a microphone. Callers push 16-bit PCM through write into a shared byte buffer, and
 * a dedicated thread pulls one 10 ms frame at a time and hands it to the data callback, using a
 * zero-filled frame when too little is buffered. The buffer, read offset, buffered byte count and
 * format are guarded by lock and shared between writers and the reading thread. startRecording
 * resets counters and buffer, starts the thread and arms a watchdog on ThreadUtils' handler.
 * stopRecording removes the watchdog, stops and joins the thread, drops the buffer and logs
 * statistics. Reading begins only after ready flips; the watchdog reports a freeze when no full
 * frame is read over several checks.
 */
package com.netease.nrtc.voice.device.mock;

import android.os.SystemClock;

import com.netease.nrtc.base.ArrayUtils;
import com.netease.nrtc.base.Checker;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.voice.device.AudioRecorder;
import com.netease.nrtc.voice.param.AudioParams;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class MockAudioRecorder extends AudioRecorder {

    private static final String TAG = "MockAudioRecorder";

    private AudioRecorder.DataCallback dataCallback;
    private AudioRecorder.StateListener stateListener;
    /**
     * Gates the reading thread; it becomes true once more than 2 writes totaling over 60 ms have
     * landed, and only initRecording resets it.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    private long writeCount = 0;
    private long waitCount = 0;
    private long dropCount = 0;
    private long bufferedMs = 0;
    private long readCount = 0;
    private long emptyCount = 0;
    /**
     * Null outside a session; write stops as soon as it sees null.
     */
    private byte[] buffer = null;
    /**
     * Unread data occupies buffer[readOffset, readOffset + bufferedBytes).
     */
    private int readOffset = 0;
    private int bufferedBytes = 0;
    private final Object lock = new Object();
    /**
     * Reused frame array, grown only when a frame needs more bytes; it is handed to the callback
     * and overwritten on the next frame.
     */
    private byte[] readBuffer = null;
    /**
     * Format of the buffered data, 0 until the first write; the frame size is derived from these.
     */
    private int sampleRate;
    private int channels;
    /**
     * Counts full frames read since the watchdog's last check.
     */
    private TickCounter tickCounter = new TickCounter();
    private AudioRecordThread recordThread;

    public MockAudioRecorder(AudioRecorder.DataCallback dataCallback, AudioRecorder.StateListener stateListener) {
        this.dataCallback = dataCallback;
        this.stateListener = stateListener;
    }

    /**
     * Synchronized because the reading thread increments while the watchdog consumes from the
     * handler.
     */
    private static class TickCounter {
        private int count = 0;

        synchronized void increment() {
            count++;
        }

        /**
         * Returns the count and resets it, so each watchdog check sees only its own interval.
         */
        synchronized int consume() {
            int c = count;
            count = 0;
            return c;
        }
    }

    @Override
    public boolean startRecording(final int sampleRate, final int channels, final int bytesPerSample) {
        Trace.info(TAG, "startRecording");
        // An old thread is only signalled to stop, not joined, before the new one is created.
        if (recordThread != null) {
            recordThread.stopThread();
            Trace.error(TAG, "audio thread is already running");
        }
        if (stateListener != null) {
            stateListener.onRecordStarting();
        }
        if (initRecording() < 0) {
            if (stateListener != null) {
                stateListener.onRecordInitError("init audio recorder error");
            }
            return false;
        }
        recordThread = new AudioRecordThread("nrtc_audio_input");
        recordThread.start();

        if (stateListener != null) {
            stateListener.onRecordStarted();
        }

        // The first freeze check runs after 4 s. The watchdog then reschedules itself every 2 s.
        // A watchdog left from an earlier start is removed first, so only one chain runs.
        ThreadUtils.getHandler().removeCallbacks(watchdog);
        ThreadUtils.postDelayed(watchdog, 4000);

        return true;
    }

    @Override
    public void stopRecording() {
        Trace.info(TAG, "stopRecording");
        // Removed first so a freeze cannot be reported during teardown.
        ThreadUtils.getHandler().removeCallbacks(watchdog);
        if (recordThread != null) {
            recordThread.stopThread();
            // Waits up to 500 ms; on timeout it only logs, and the reference is dropped anyway.
            if (!ThreadUtils.joinWithTimeout(recordThread, 500)) {
                Trace.error(TAG, "Join of AudioRecordJavaThread timed out");
            }
            recordThread = null;
        }
        // Nulling the buffer under the lock makes any write loop exit on its next pass.
        synchronized (lock) {
            buffer = null;
            readOffset = 0;
            bufferedBytes = 0;
        }
        logWriteStats();
        logReadStats();
        dataCallback = null;
        if (stateListener != null) {
            stateListener.onRecordStopped();
        }
    }

    private void logWriteStats() {
        Trace.info(TAG, "Write : " + writeCount + ", waited: " + waitCount + ", dropped: "
                + dropCount + ",lengthMs:" + bufferedMs);
    }

    private void logReadStats() {
        Trace.info(TAG, "Read : " + readCount + ", empty: " + emptyCount);
    }

    private int initRecording() {
        Trace.info(TAG, "initRecording");
        writeCount = 0;
        dropCount = 0;
        bufferedMs = 0;
        waitCount = 0;
        emptyCount = 0;
        readCount = 0;
        ready.set(false);
        // sampleRate and channels are zeroed so the first write counts as a format change and
        // starts from an empty buffer.
        synchronized (lock) {
            buffer = new byte[57600];
            this.readOffset = 0;
            this.bufferedBytes = 0;
            this.sampleRate = 0;
            this.channels = 0;
        }
        return 0;
    }

    @Override
    public int write(byte[] buf, int samples, int rate, int channels, int bytesPerSample,
                 boolean force) {
        // Rate and channel count must appear in AudioParams' lists, and samples must be 16-bit.
        Checker.checkState(ArrayUtils.contains(AudioParams.SUPPORTED_SAMPLE_RATES, rate), "audio sample rate illegality:" + rate);
        Checker.checkState(ArrayUtils.contains(AudioParams.SUPPORTED_CHANNELS, channels), "audio channel illegality:" + channels);
        Checker.checkState(bytesPerSample == 2, "need pcm 16");

        // Retries at most once after a forced wait, since force is cleared after waiting.
        while (samples > 0) {
            synchronized (this.lock) {
                // No session: leaves with samples unchanged, so the call returns -100.
                if (this.buffer == null) {
                    break;
                }

                // A new format discards buffered audio, since frames of two formats cannot share
                // the buffer.
                if (this.sampleRate != rate || this.channels != channels) {
                    this.sampleRate = rate;
                    this.channels = channels;
                    this.readOffset = 0;
                    this.bufferedBytes = 0;
                }

                // Counts samples across all channels: 960 samples at 48000 Hz stereo give 1920
                // bytes and 10 ms.
                int size = samples * 2;
                int freeSize = this.buffer.length - this.bufferedBytes - this.readOffset;
                int bufferedSamples = size >> 1;
                int lengthMs = bufferedSamples * 1000 / (channels * rate);

                // 环形缓冲可用尾部取不足 而可用头部够
                if (freeSize < size) {
                    // Moves unread data to the front so all free space is contiguous at the tail:
                    // length 57600, readOffset 50000 and 5000 buffered leave a 2600-byte tail;
                    // after the move, 52600 bytes are free.
                    System.arraycopy(this.buffer, this.readOffset, this.buffer, 0, this.bufferedBytes);
                    this.readOffset = 0;
                }

                int writeOffset = this.bufferedBytes + this.readOffset;
                freeSize = this.buffer.length - this.bufferedBytes - this.readOffset;

                if (freeSize >= size) {
                    System.arraycopy(buf, 0, this.buffer, writeOffset, size);
                    this.bufferedBytes += size;

                    ++this.writeCount;
                    this.bufferedMs += lengthMs;

                    // compareAndSet from false only ever sets true, so ready never goes back
                    // during a session; with 10 ms writes it flips on the 7th write, once
                    // bufferedMs reaches 70.
                    this.ready.compareAndSet(false, this.writeCount > 2 && this.bufferedMs > 60);

                    samples = 0;
                } else {
                    // Without force, the whole chunk is dropped and counted.
                    if (!force) {
                        ++this.dropCount;
                        break;
                    }

                    int unwrittenBytes = size - freeSize;
                    // Time the reader needs to free the missing bytes: 1920 missing bytes at 48000
                    // Hz stereo give 10 ms, so the wait is 110 ms.
                    int unwritenMs = unwrittenBytes * 1000 / (rate * channels * 2);

                    try {
                        this.waitCount++;
                        // wait releases the lock so the reading thread can drain meanwhile; lock
                        // is never notified in this class, so the wait runs its full timeout.
                        this.lock.wait(unwritenMs + 100);
                        // Cleared so that a buffer still full on the retry drops the chunk instead
                        // of waiting again.
                        force = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }

        // -100 when any samples went unwritten (dropped, stopped or interrupted), 0 otherwise.
        return samples > 0 ? -100 : 0;
    }

    /**
     * Runs every 2 s on the handler and counts consecutive checks with no full frame read; the 4th
     * such check (8000 > 6000) reports a freeze and stops rescheduling. With no writes at all,
     * that happens at 10 s. idleTick lives in the runnable, so start and stop do not reset it.
     */
    private final Runnable watchdog  = new Runnable() {
        private int idleTick;
        @Override
        public void run() {
            int ticks = tickCounter.consume();
            if (ticks == 0) {
                ++idleTick;
                if (idleTick * 2000 > 3 * 2000) {
                    Trace.error(TAG, "Recorder freezed.");
                    if (stateListener != null) {
                        stateListener.onRecordError("Recorder freezed.");
                    }
                    return;
                }
            } else {
                idleTick = 0;
            }
            ThreadUtils.postDelayed(this, 2000);
        }
    };

    private class AudioRecordThread extends Thread {
        /**
         * Volatile because stopThread clears it from another thread.
         */
        private volatile boolean running = true;
        /**
         * Time owed to hold a 10 ms pace: a pass that ran 14 ms adds -4, so the next sleep is
         * shortened by 4 ms.
         */
        private volatile int sleepDebt = 0;
        private long lastTickTime = 0;

        AudioRecordThread(String name) {
            super(name);
        }

        @Override
        public void run(){
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            Trace.info(TAG, "AudioRecordThread" + ThreadUtils.getThreadInfo());
            while (running) {
                if (ready.get()) {    // 第一次开始缓存到定阈值才播放
                    if (lastTickTime != 0) {
                        final int sleepDur = 10 - (int) (SystemClock.elapsedRealtime() - lastTickTime);  // dur 用于矫正sleep
                        // Debt builds across passes: a negative debt skips sleeping until later
                        // passes bring it above 0.
                        sleepDebt += sleepDur;
                        if (sleepDebt > 0) {
                            try {
                                sleep(sleepDebt);
                                // Cleared only after a full sleep; an interrupt ends the thread
                                // instead.
                                sleepDebt = 0;
                            } catch (InterruptedException e) {
                                Trace.error(TAG, "interrupted audio record thread!");
                                break;
                            }
                        }
                    }
                    // Stamped after sleeping so the next pass measures from this moment.
                    lastTickTime = SystemClock.elapsedRealtime();
                    int bytesRead;
                    int c, sr;
                    synchronized (lock) {
                        // one 10 ms frame of 16-bit PCM
                        bytesRead = channels * 2 * (sampleRate / 100);
                        // Example: 48000 Hz stereo needs 2 * 2 * 480 = 1920 bytes. The array may
                        // be longer, so the callback receives bytesRead as the length.
                        if (readBuffer == null || readBuffer.length < bytesRead) {
                            readBuffer = new byte[bytesRead];
                        }

                        // Only a whole frame is consumed; a partial remainder stays for later and
                        // a silent frame goes out instead.
                        if (buffer != null && bufferedBytes >= bytesRead) {
                            System.arraycopy(buffer, readOffset, readBuffer, 0, bytesRead);
                            readOffset += bytesRead;
                            bufferedBytes -= bytesRead;
                            tickCounter.increment();
                        } else { //empty
                            Arrays.fill(readBuffer, (byte) 0);
                            ++emptyCount;
                        }
                        // Format copied under the lock so the callback gets the one that matched
                        // this frame, even if write changes it meanwhile.
                        c = channels;
                        sr = sampleRate;
                    }

                    // Called outside the lock, so a slow consumer does not block write.
                    if (bytesRead > 0 && dataCallback != null) {
                        dataCallback.onAudioData(readBuffer, bytesRead, sr, c, 0);
                    }
                } else {
                    try {
                        // Until ready, it polls every 10 ms without producing frames.
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            Trace.info(TAG, "audio thread stop");
        }

        void stopThread() {
            Trace.info(TAG, "stopThread");
            running = false;
            // interrupt wakes a sleeping thread, whose catch then breaks the loop instead of
            // waiting out the sleep.
            interrupt();
        }
    }
}
