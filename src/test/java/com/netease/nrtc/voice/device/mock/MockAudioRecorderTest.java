/*
 * Tests the mock recorder, which takes PCM through write() and hands it to the data callback as 10
 * ms frames. It also reports state changes to a listener. Delivered frames, their rates and
 * listener events are stored in thread-safe collections and polled from the test thread. The tests
 * cover buffering, the start threshold, a full buffer, a change of rate and format checks.
 * stopRecording in @After ends recording after every test, whatever its outcome.
 */
package com.netease.nrtc.voice.device.mock;

import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.voice.device.AudioRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The recorder's own thread runs in real time; the watchdog runs on the ThreadUtils looper, driven here. */
@RunWith(RobolectricTestRunner.class)
public class MockAudioRecorderTest {
    /**
     * Frames cross from the recorder thread to the test thread. Polling with a timeout lets
     * nextFrame wait for them.
     */
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write lists let the callback thread append while the test thread reads.
     */
    private final List<Integer> rates = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final MockAudioRecorder recorder = new MockAudioRecorder(
            (data, length, rate, channels, flags) -> {
                rates.add(rate);
                // Only the first length bytes of each delivery are kept, so each queued entry is
                // exactly one frame.
                frames.add(Arrays.copyOf(data, length));
            },
            new AudioRecorder.StateListener() {
                public void onRecordStarting() { events.add("starting"); }
                public void onRecordInitError(String e) { events.add("init error"); }
                public void onRecordStarted() { events.add("started"); }
                public void onRecordStopped() { events.add("stopped"); }
                public void onRecordError(String e) { events.add("error: " + e); }
            });

    @After
    public void stop() {
        recorder.stopRecording();
    }

    /** ms of 16-bit mono PCM at rate, every byte = value */
    private static byte[] pcm(int rate, int ms, int value) {
        // Bytes = samples per ms × ms × 2 bytes per sample, e.g. rate 8000 for 20 ms gives 8 × 20
        // × 2 = 320. Dividing by 1000 first truncates, so only multiples of 1000 give exact sizes.
        byte[] b = new byte[rate / 1000 * ms * 2];
        Arrays.fill(b, (byte) value);
        return b;
    }

    private int write(byte[] pcm, int rate, boolean force) {
        // Passes the sample count, half the byte length for 16-bit mono, followed by 1 channel and
        // 2 bytes per sample.
        return recorder.write(pcm, pcm.length / 2, rate, 1, 2, force);
    }

    private byte[] nextFrame() throws InterruptedException {
        // Two seconds bounds the wait, so a missing frame fails the test instead of hanging it.
        byte[] f = frames.poll(2, TimeUnit.SECONDS);
        if (f == null) fail("no frame");
        return f;
    }

    @Test
    public void bufferedPcmComesOutAsTenMsFramesInOrderThenSilenceUntilStop() throws Exception {
        assertTrue(recorder.startRecording(8000, 1, 2));
        assertEquals(Arrays.asList("starting", "started"), events);
        for (int i = 1; i <= 3; i++) {
            // Each write is 20 ms, i.e. 320 bytes at 8000 Hz, and 0 is the success return.
            assertEquals(0, write(pcm(8000, 20, i), 8000, false));
        }
        Thread.sleep(60);
        assertNull("3 writes of 60 ms in all are not yet enough", frames.poll());
        // This fourth write starts delivery, and the 70 ms buffered in all comes out as seven 10
        // ms frames.
        assertEquals(0, write(pcm(8000, 10, 4), 8000, false));
        // Two frames come from each 20 ms write and one from the 10 ms write, then all-zero frames
        // follow once the buffer is drained.
        for (int value : new int[]{1, 1, 2, 2, 3, 3, 4, 0, 0}) {
            assertArrayEquals(pcm(8000, 10, value), nextFrame());
        }
        assertEquals(8000, (int) rates.get(0));

        recorder.stopRecording();
        assertEquals(Arrays.asList("starting", "started", "stopped"), events);
        frames.clear();
        // Forty quiet milliseconds after stop show that nothing is delivered any more, not even
        // silence.
        Thread.sleep(40);
        assertNull(frames.poll());
    }

    @Test
    public void moreThanTwoWritesAreNeededBeforeFramesFlow() throws Exception {
        recorder.startRecording(8000, 1, 2);
        // Two 100 ms writes hold plenty of data, yet no frame comes out, because delivery waits on
        // the number of writes rather than the amount.
        write(pcm(8000, 100, 1), 8000, false);
        write(pcm(8000, 100, 2), 8000, false);
        Thread.sleep(60);
        assertNull(frames.poll());
        write(pcm(8000, 10, 3), 8000, false);
        // The first frame is the start of the first write, so the earlier writes were kept, not
        // dropped.
        assertArrayEquals(pcm(8000, 10, 1), nextFrame());
    }

    @Test
    public void aWriteThatDoesNotFitIsDroppedEvenAfterOneForcedWait() throws Exception {
        recorder.startRecording(8000, 1, 2);
        assertEquals(0, write(pcm(8000, 3600, 1), 8000, false)); // fills the 57600-byte buffer
        // With the buffer full, a non-forced write is rejected at once with -100.
        assertEquals(-100, write(pcm(8000, 10, 2), 8000, false));
        long t0 = System.nanoTime();
        // A forced write waits before giving up. The elapsed time must be at least 100 ms and well
        // under a second, and it still returns -100.
        assertEquals(-100, write(pcm(8000, 10, 2), 8000, true));
        long waitedMs = (System.nanoTime() - t0) / 1_000_000;
        assertTrue("waited " + waitedMs, waitedMs >= 100 && waitedMs < 1000);
    }

    @Test
    public void aChangeOfRateDiscardsWhatWasBuffered() throws Exception {
        recorder.startRecording(8000, 1, 2);
        write(pcm(8000, 20, 1), 8000, false);
        write(pcm(8000, 20, 1), 8000, false);
        // This 16000 Hz write discards the 40 ms buffered at 8000 Hz. Its 70 ms is 16 × 70 × 2 =
        // 2240 bytes, and the first frame is 10 ms of it, 320 bytes.
        write(pcm(16000, 70, 2), 16000, false);
        assertArrayEquals(pcm(16000, 10, 2), nextFrame());
        // The first delivered frame already reports the new rate, so no 8000 Hz frame got out.
        assertEquals(16000, (int) rates.get(0));
    }

    @Test
    public void unsupportedFormatsAreRefused() {
        recorder.startRecording(8000, 1, 2);
        byte[] b = pcm(8000, 10, 1);
        // Each row changes one of rate, channel count or bytes per sample from the accepted 8000,
        // 1, 2.
        int[][] bad = {{11025, 1, 2}, {8000, 3, 2}, {8000, 1, 1}};
        for (int[] f : bad) {
            try {
                // 80 is the sample count of the 10 ms buffer b. Each bad format must throw
                // IllegalStateException.
                recorder.write(b, 80, f[0], f[1], f[2], false);
                fail("accepted " + Arrays.toString(f));
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void theWatchdogReportsAFreezeWhenNoDataArrives() {
        recorder.startRecording(8000, 1, 2); // idle checks at 4, 6, 8 and 10 s; the fourth reports
        android.os.Looper worker = ThreadUtils.getHandler().getLooper();
        // Six seconds covers the checks at 4 s and 6 s, neither of which may report yet.
        shadowOf(worker).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("starting", "started"), events);
        // Four more seconds reach the 10 s check, which adds the freeze error as the third event.
        shadowOf(worker).idleFor(Duration.ofSeconds(4));
        assertEquals("error: Recorder freezed.", events.get(2));
    }
}
