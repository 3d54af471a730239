package com.pribelio.laazycrop;

/**
 * The range that FfmpegRunner trims, in seconds. A caller sets these before each call, as the
 * commands read them when they are built.
 */
public class TrimSettings {
    public static float startTime;
    public static float duration;
    /**
     * Read by makeGifFromClip in place of duration.
     */
    public static float gifDuration;
    /**
     * Read by muxAudioVideo for the audio input.
     */
    public static float audioStartTime;
    public static float audioDuration;
}
