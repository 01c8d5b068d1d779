// Stand-in for the RTC engine's supported audio formats.
package com.netease.nrtc.voice.param;

public class AudioParams {
    public static final int[] SUPPORTED_SAMPLE_RATES = {8000, 16000, 32000, 44100, 48000};
    public static final int[] SUPPORTED_CHANNELS = {1, 2};
}
