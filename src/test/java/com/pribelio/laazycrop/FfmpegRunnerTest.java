/*
 * Makes three short clips with the ffmpeg command line once for the class, sets the trim range
 * before each test, then runs one FfmpegRunner job per test and checks what it wrote through
 * probe. TrimSettings and the sourceFps and frameCount fields of FfmpegRunner are static and
 * shared by all tests, so a test that depends on one of them sets it itself before the call. Where
 * a job is expected to honour the trim range, the expected length is about 2 seconds, from the
 * duration set in trim.
 */
package com.pribelio.laazycrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test a job of FfmpegRunner, with Debian's ffmpeg at the path that the code names, on small
 * clips made here; what each call wrote is read back with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegRunnerTest {
    /**
     * As a class rule the folder exists before makeClips runs and is removed only after the last
     * test, so all tests share it and each output needs its own name.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    /**
     * Four seconds of 320x240 video at 25 fps with a sine audio track; the input of most jobs.
     */
    static File clip;
    /**
     * Video only, since no audio input is given, for jobs whose second input should add no sound.
     */
    static File silent;
    /**
     * Three seconds at 30 fps, 90 frames, in mpeg4 inside mkv, so that jobs changing codec or
     * frame rate show a visible change.
     */
    static File clip30;

    @BeforeClass
    public static void makeClips() throws Exception {
        // A keyframe each second, so that stream copies and segments cut on whole seconds.
        clip = make("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4",
                "-f", "lavfi", "-i", "sine=duration=4", "-g", "25", "-pix_fmt", "yuv420p");
        silent = make("silent.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=4",
                "-g", "25", "-pix_fmt", "yuv420p");
        clip30 = make("clip30.mkv", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30:duration=3",
                "-c:v", "mpeg4");
    }

    /**
     * Runs before every test, so a range changed by one test never leaks into the next; on the
     * 4-second clip it covers seconds 1 to 3.
     */
    @Before
    public void trim() {
        TrimSettings.startTime = 1;
        TrimSettings.duration = 2;
    }

    /**
     * Pattern names such as segment%03d.mp4 pass through unchanged, for ffmpeg to expand.
     */
    static File file(String name) {
        return new File(dir.getRoot(), name);
    }

    /**
     * Runs a command to its end and returns what it printed.
     */
    static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one read drain both, so the child cannot stall on a full
        // error pipe while only stdout is read.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Blocks until the process closes its output; trimming drops the trailing newline so that
        // probe results compare as plain strings.
        String printed = new String(process.getInputStream().readAllBytes()).trim();
        // The exit code is not checked; a failing command shows up as a missing file or an
        // unexpected probe result.
        process.waitFor();
        return printed;
    }

    static File make(String name, String... args) throws Exception {
        // The output path is appended last, after the caller's arguments, as ffmpeg expects.
        ArrayList<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
        command.addAll(Arrays.asList(args));
        command.add(file(name).getPath());
        run(command.toArray(new String[0]));
        return file(name);
    }

    /**
     * ffprobe's values of the given entries, a line a stream.
     */
    static String probe(File file, String entries) throws Exception {
        // With csv=p=0 each stream prints its values comma-separated with no section name, for
        // example "h264,video\naac,audio"; -count_frames decodes the stream so that nb_read_frames
        // is filled in.
        return run("ffprobe", "-v", "error", "-count_frames", "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }

    static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    @Test
    public void extractAudioCopiesTheTrimmedAudioAlone() throws Exception {
        File out = file("audio.m4a");
        FfmpegRunner.extractAudio(clip.getPath(), out.getPath());
        assertEquals("aac,audio", probe(out, "stream=codec_name,codec_type"));
        // The 2 seconds come from the duration set in trim, within a tenth of a second.
        assertEquals(2, duration(out), 0.1);
    }

    // A stream copy keeps a few packets past the range, so its length is less exact.
    @Test
    public void cutClipCopiesTheTrimmedRange() throws Exception {
        File out = file("cut.mp4");
        FfmpegRunner.cutClip(clip.getPath(), out.getPath());
        assertEquals("h264,video\naac,audio", probe(out, "stream=codec_name,codec_type"));
        assertEquals(2, duration(out), 0.25);
    }

    @Test
    public void cropVideoCropsTheTrimmedRange() throws Exception {
        File out = file("crop.mp4");
        // The output is checked to be 100 by 80 pixels and still to carry an audio stream.
        FfmpegRunner.cropVideo(clip.getPath(), 100, 80, 10, 0, out.getPath());
        assertEquals("video,100,80\naudio", probe(out, "stream=codec_type,width,height"));
        assertEquals(2, duration(out), 0.1);
    }

    @Test
    public void stripAudioLeavesTheVideoAlone() throws Exception {
        File out = file("mute.mp4");
        FfmpegRunner.stripAudio(clip.getPath(), out.getPath());
        assertEquals("video", probe(out, "stream=codec_type"));
        assertEquals(2, duration(out), 0.25);
    }

    @Test
    public void splitIntoSegmentsWritesNumberedSegments() throws Exception {
        // This covers the whole 4-second clip, not only the trim range: with a keyframe every 25
        // frames and 1-second segments, that gives segment000 to segment003 of 25 frames each and
        // no segment004.
        FfmpegRunner.splitIntoSegments(clip.getPath(), 1, file("segment%03d.mp4").getPath());
        for (int i = 0; i < 4; i++) {
            // Only the first line, the video stream, is compared, since a segment may also carry
            // audio.
            assertEquals("video,25", probe(file(String.format("segment%03d.mp4", i)), "stream=codec_type,nb_read_frames").split("\n")[0]);
        }
        assertFalse(file("segment004.mp4").exists());
    }

    @Test
    public void applyVideoFilterFiltersTheTrimmedRange() throws Exception {
        File out = file("filtered.mp4");
        FfmpegRunner.applyVideoFilter(clip.getPath(), "scale=160:120", out.getPath());
        assertEquals("video,160,120\naudio", probe(out, "stream=codec_type,width,height"));
        assertEquals(2, duration(out), 0.1);
    }

    @Test
    public void extractFramesNumbersTheFramesFromOne() throws Exception {
        // At 5 fps over the whole 4-second clip, 5 × 4 = 20 frames, numbered frame001 to frame020.
        FfmpegRunner.extractFrames(clip.getPath(), "5", file("frame%03d.png").getPath());
        assertFalse(file("frame000.png").exists());
        assertTrue(file("frame020.png").exists());
        assertFalse(file("frame021.png").exists());
    }

    @Test
    public void encodeH264ReencodesTheWholeInput() throws Exception {
        File out = file("h264.mp4");
        // 30 fps × 3 s = 90 frames, so the whole input is encoded; the trim range would have given
        // 60.
        FfmpegRunner.encodeH264(clip30.getPath(), out.getPath());
        assertEquals("h264,90", probe(out, "stream=codec_name,nb_read_frames"));
    }

    @Test
    public void applyPaletteMakesAGifWithThePaletteOfCreatePalette() throws Exception {
        File palette = file("palette.png");
        File out = file("palette.gif");
        FfmpegRunner.createPalette(clip.getPath(), palette.getPath());
        assertEquals("png,16,16", probe(palette, "stream=codec_name,width,height"));
        FfmpegRunner.applyPalette(clip.getPath(), palette.getPath(), out.getPath());
        // The GIF keeps the source size of 320x240 and holds 20 frames.
        assertEquals("gif,320,240,20", probe(out, "stream=codec_name,width,height,nb_read_frames"));
    }

    @Test
    public void overlayVideoDrawsTheSecondInputOverTheTrimmedFirst() throws Exception {
        File out = file("overlay.mp4");
        FfmpegRunner.overlayVideo(clip.getPath(), silent.getPath(), out.getPath());
        // Only the video line is checked; it keeps the first input's 320x240 size rather than the
        // second's 160x120.
        assertEquals("h264,320,240", probe(out, "stream=codec_name,width,height").split("\n")[0]);
    }

    @Test
    public void makeGifFromClipTakesGifDurationAt12Fps() throws Exception {
        // duration is still 2 from trim, so a 1-second result shows that gifDuration was read in
        // its place.
        TrimSettings.gifDuration = 1;
        File out = file("gifclip.mp4");
        FfmpegRunner.makeGifFromClip(clip.getPath(), "scale=160:-1", out.getPath());
        // A width of 160 with a height of -1 keeps the 4:3 ratio, giving 160x120.
        assertEquals("video,160,120,12/1", probe(out, "stream=codec_type,width,height,r_frame_rate"));
        assertEquals(1, duration(out), 0.2);
    }

    @Test
    public void makeLowFpsClipTakesDurationAt12Fps() throws Exception {
        File out = file("lowfps.mp4");
        FfmpegRunner.makeLowFpsClip(clip.getPath(), "scale=160:-1", out.getPath());
        assertEquals("video,160,120,12/1", probe(out, "stream=codec_type,width,height,r_frame_rate"));
        assertEquals(2, duration(out), 0.2);
    }

    @Test
    public void encodeAt25FpsScalesTheTrimmedRange() throws Exception {
        File out = file("25fps.mp4");
        // The 30 fps input comes out at 25/1, and its 320x240 is scaled to 160x120.
        FfmpegRunner.encodeAt25Fps(clip30.getPath(), "scale=160:-1", out.getPath());
        assertEquals("h264,160,120,25/1", probe(out, "stream=codec_name,width,height,r_frame_rate"));
        assertEquals(2, duration(out), 0.2);
    }

    @Test
    public void readSourceFpsReadsMp4AndMkvHeadersAndKeepsItsValueWithoutVideo() throws Exception {
        // readSourceFps stores its result in the static sourceFps: 30 for the mkv and 25 for the
        // mp4.
        FfmpegRunner.readSourceFps(clip30.getPath());
        assertEquals(30, FfmpegRunner.sourceFps, 0);
        FfmpegRunner.readSourceFps(clip.getPath());
        assertEquals(25, FfmpegRunner.sourceFps, 0);
        // Cover art is a video stream whose header has no fps field
        FfmpegRunner.readSourceFps(make("cover.mp4", "-i", clip30.getPath(), "-f", "lavfi", "-i", "color=red:s=32x32:d=0.04",
                "-map", "0", "-map", "1", "-c:v:0", "copy", "-c:v:1", "png", "-disposition:v:1", "attached_pic").getPath());
        // The attached picture gives no fps, so the 30 from the previous call remains.
        assertEquals(30, FfmpegRunner.sourceFps, 0);
        FfmpegRunner.readSourceFps(make("sine.m4a", "-f", "lavfi", "-i", "sine=duration=1").getPath());
        // A file with no video stream leaves the value at 30 as well.
        assertEquals(30, FfmpegRunner.sourceFps, 0);
    }

    @Test
    public void transcodeAndCountFramesCountsTheFramesItWrote() throws Exception {
        File out = file("transcoded.mp4");
        // Sets sourceFps to 25 before the transcode, so the count below matches that rate.
        FfmpegRunner.readSourceFps(clip.getPath());
        FfmpegRunner.transcodeAndCountFrames(clip.getPath(), out.getPath());
        // 25 fps × 2 s = 50 frames, and frameCount equals the number of frames in the written
        // file.
        assertEquals(50, FfmpegRunner.frameCount);
        assertEquals("video,25/1,50", probe(out, "stream=codec_type,r_frame_rate,nb_read_frames").split("\n")[0]);
    }

    @Test
    public void muxAudioVideoAddsTheOtherFilesAudioCappedAtDuration() throws Exception {
        TrimSettings.audioStartTime = 0;
        TrimSettings.audioDuration = 3;
        File out = file("muxed.mp4");
        // The audio is asked for 3 seconds, yet the output is 2 seconds long, the trimmed length
        // of the video.
        FfmpegRunner.muxAudioVideo(silent.getPath(), clip.getPath(), out.getPath());
        assertEquals("h264,video\naac,audio", probe(out, "stream=codec_name,codec_type"));
        assertEquals(2, duration(out), 0.1);
    }

    @Test
    public void renameNumberedFilesReversesTheOrderAndLeavesAGapForAMissingFile() throws Exception {
        // The paths handed to renameNumberedFiles begin with /rename, relative to Robolectric's
        // external storage directory, which is where these files are written.
        File folder = new File(Environment.getExternalStorageDirectory(), "rename");
        folder.mkdirs();
        // in3 is left out so that the gap in the numbering can be seen.
        for (int i : new int[] {1, 2, 4}) {
            Files.writeString(new File(folder, "in" + i).toPath(), "" + i);
        }
        // With frameCount 4, file i becomes file 5 − i: in1 to out4, in2 to out3, in4 to out1, and
        // the missing in3 leaves no out2.
        FfmpegRunner.frameCount = 4;
        FfmpegRunner.renameNumberedFiles("/rename/in%d", "/rename/out%d");
        assertEquals("1", Files.readString(new File(folder, "out4").toPath()));
        assertEquals("2", Files.readString(new File(folder, "out3").toPath()));
        assertFalse(new File(folder, "out2").exists());
        assertEquals("4", Files.readString(new File(folder, "out1").toPath()));
    }

    @Test
    public void imagesToVideoPlaysTheJpegSequenceAtTheGivenFps() throws Exception {
        // ffmpeg numbers image sequences from 1, so 10 fps over 1 second writes image001.jpg to
        // image010.jpg.
        make("image%03d.jpg", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=1");
        File out = file("images.mp4");
        FfmpegRunner.imagesToVideo("10", file("image%03d.jpg").getPath(), out.getPath());
        // The ten images play at 10/1, one second of video.
        assertEquals("video,10/1,10", probe(out, "stream=codec_type,r_frame_rate,nb_read_frames"));
    }

    @Test
    public void scaleClipScalesTheVideoAndCopiesTheAudio() throws Exception {
        File out = file("scaled.mp4");
        FfmpegRunner.scaleClip(clip.getPath(), "0", "2", "160x120", out.getPath());
        // Only the video is scaled, to 160x120; the audio stays aac.
        assertEquals("h264,video,160,120\naac,audio", probe(out, "stream=codec_name,codec_type,width,height"));
        assertEquals(2, duration(out), 0.1);
    }

    @Test
    public void concatClipsJoinsClipsGivenByFullPaths() throws Exception {
        File out = file("joined.mp4");
        // Absolute paths are given; two 4-second clips join into 8 seconds.
        FfmpegRunner.concatClips(new ArrayList<>(Arrays.asList(clip.getAbsolutePath(), clip.getAbsolutePath())), out.getPath());
        assertEquals(8, duration(out), 0.1);
    }

    @Test
    public void applyBlurBackgroundWritesEachOfItsFourOptions() throws Exception {
        for (int option = 0; option < 4; option++) {
            File out = file("blur" + option + ".mp4");
            FfmpegRunner.applyBlurBackground(clip.getPath(), 100, 80, 10, 0, out.getPath(), option);
            // Only the first stream line is checked for each option.
            assertEquals("h264,video", probe(out, "stream=codec_name,codec_type").split("\n")[0]);
            assertEquals(2, duration(out), 0.1);
        }
    }

    @Test
    public void applyColorFilterReencodesVideoAndAudioForEachOfItsFifteenOptions() throws Exception {
        for (int option = 0; option < 15; option++) {
            File out = file("color" + option + ".mp4");
            FfmpegRunner.applyColorFilter(clip.getPath(), 100, 80, 10, 0, out.getPath(), option);
            // The message names the failing option; the audio is expected at 44100 Hz for every
            // one of the 15.
            assertEquals("option " + option, "h264,video\naac,audio,44100", probe(out, "stream=codec_name,codec_type,sample_rate"));
            assertEquals(2, duration(out), 0.1);
        }
    }
}
