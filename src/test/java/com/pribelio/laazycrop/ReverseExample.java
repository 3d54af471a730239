package com.pribelio.laazycrop;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example: plays the trimmed range of a clip backwards, as the app does, and writes
 * the result beside the clip. Run it with
 * mvn -B test -Dtest=ReverseExample -Dvideo=path/to/clip.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseExample {
    @Test
    public void reverse() {
        File video = new File(System.getProperty("video")).getAbsoluteFile();
        String temp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidEditor/temp";
        new File(temp).mkdirs();
        TrimSettings.startTime = 0.5f;
        TrimSettings.duration = 2;
        FfmpegRunner.readSourceFps(video.getPath());
        FfmpegRunner.transcodeAndCountFrames(video.getPath(), temp + "/trimmed.mp4");
        FfmpegRunner.extractFrames(temp + "/trimmed.mp4", "" + FfmpegRunner.sourceFps, temp + "/img%03d.jpg");
        FfmpegRunner.renameNumberedFiles("/VidEditor/temp/img%03d.jpg", "/VidEditor/temp/reversed%03d.jpg");
        File reversed = new File(video.getParentFile(), "reversed-" + video.getName());
        FfmpegRunner.imagesToVideo("" + FfmpegRunner.sourceFps, temp + "/reversed%03d.jpg", reversed.getPath());
        System.out.println("Reversed clip: " + reversed);
    }
}
