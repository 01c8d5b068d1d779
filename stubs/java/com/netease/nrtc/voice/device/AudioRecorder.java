// Stand-in for the RTC engine's audio recorder base type.
package com.netease.nrtc.voice.device;

public abstract class AudioRecorder {
    public interface DataCallback {
        void onAudioData(byte[] data, int length, int sampleRate, int channels, int flags);
    }

    public interface StateListener {
        void onRecordStarting();

        void onRecordInitError(String error);

        void onRecordStarted();

        void onRecordStopped();

        void onRecordError(String error);
    }

    public abstract boolean startRecording(int sampleRate, int channels, int bytesPerSample);

    public abstract void stopRecording();

    public abstract int write(byte[] buf, int samples, int rate, int channels, int bytesPerSample, boolean force);
}
