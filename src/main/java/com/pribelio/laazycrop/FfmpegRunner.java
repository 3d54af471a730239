/*
 * Runs a bundled ffmpeg executable, kept at a fixed path in app data, to trim, crop, filter, make
 * GIFs, extract frames and join clips. Each ffmpeg method builds one argument list and starts it
 * with ProcessBuilder. It merges stderr into stdout and logs every output line until the stream
 * ends, so it blocks its caller while ffmpeg runs. Most commands read the trim window from static
 * TrimSettings fields, which must be set first. readSourceFps fills sourceFps;
 * transcodeAndCountFrames passes it as -r and stores the frame total in frameCount;
 * renameNumberedFiles then uses frameCount, so these three run in that order.
 */
package com.pribelio.laazycrop;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Has only static members, so sourceFps and frameCount are shared by every caller, and two
 * pipelines running at once would overwrite each other's values.
 */
public class FfmpegRunner {
    /**
     * Total frames reported by the last transcodeAndCountFrames run. It is 0 until that run sets
     * it, and renameNumberedFiles reads it as the highest target number.
     */
    public static int frameCount;
    /**
     * Frame rate parsed by readSourceFps from the video stream header and passed to
     * transcodeAndCountFrames as its -r value; it is 0.0 until read.
     */
    public static float sourceFps;

    /**
     * Extract the audio from an input video and save it to the specified output.
     */
    public static void extractAudio(String input, String output) {
        Process process = null;

        try {

            // The -ss and -t before -i seek and limit the input, so only startTime to startTime
            // plus duration is read. -vn drops video and -acodec copy keeps the audio bytes as
            // they are, so the output container must accept the source audio codec. Unlike most
            // methods here, -y lets ffmpeg overwrite an existing output.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-y", "-vn", "-acodec", "copy", "-strict", "experimental", output);
            // ffmpeg writes its log and progress to stderr, so merging stderr into stdout lets a
            // single reader drain everything.
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            // Reading until null logs ffmpeg's output and also keeps its pipe from filling, which
            // would stall the process. The loop ends when ffmpeg closes the stream, and that is
            // what makes this call wait for the job. The exit status is not read, so a failed
            // encode still returns normally.
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            // If the binary cannot be started or its output cannot be read, the error is only
            // logged and the caller gets no signal.
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Cut the selected range out of the input video without re-encoding.
     */
    public static void cutClip(String input, String output) {

        Process process = null;

        try {

            // -c copy copies every selected stream without decoding. The result keeps the source
            // codecs, and the start falls on a keyframe near startTime rather than exactly on it.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-c", "copy", "-strict", "experimental", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }


    }

    /**
     * w, h, x and y are concatenated as floats, so w=640, h=360, x=0, y=100 give the filter
     * crop=640.0:360.0:0.0:100.0: a 640 by 360 window whose top-left corner is 100 pixels down.
     * The video is re-encoded because a filter is applied, while -c:a copy passes the audio
     * through.
     */
    public static void cropVideo(String input, float w, float h, float x, float y, String output) {
        Process process = null;

        try {


            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "crop=" + w + ":" + h + ":" + x + ":" + y, "-c:a", "copy", "-preset", "ultrafast", "-strict", "experimental", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Strip all the audio from the input video (mute video) and save it to the specified output.
     */
    public static void stripAudio(String input, String output) {
        Process process = null;

        try {




            // -vcodec copy leaves the video stream untouched and -an drops audio, so only the
            // trimmed range of the original picture is written.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vcodec", "copy", "-an", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }
    /**
     * Unlike most methods here, this one ignores TrimSettings and splits the whole input. The
     * segment muxer starts a new file about every time seconds, cutting at keyframes because -c
     * copy does not re-encode. output must therefore hold a number pattern such as part%03d.mp4,
     * which gives part000.mp4, part001.mp4 and so on; a 35-second input with time 10 yields about
     * four files. -map 0 carries every input stream, not just one video and one audio.
     */
    public static void splitIntoSegments(String  input,int time,String output){
        Process process = null;
        try {

            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-i",input,"-f","segment","-segment_time",""+time,"-c","copy","-map","0",output);
            pb.redirectErrorStream(true);


            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Apply the specified video filter and save it to the specified output.
     */
    public static void applyVideoFilter(String input, String filter, String output) {
        Process process = null;

        try {
            // filter travels as a single -vf argument with no shell in between, so only ffmpeg's
            // own filtergraph escaping applies to its commas and colons.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", filter, "-strict", "experimental", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Extract frames from the input video at the specified fps and save them to the specified output.
     */
    public static void extractFrames(String input, String fps, String output) {
        Process process = null;

        try {

            // Reads the whole input and ignores TrimSettings. The fps filter drops or repeats
            // frames to reach the given rate. output is an image pattern such as img%d.jpg, which
            // ffmpeg numbers from 1, the number where renameNumberedFiles starts counting.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-i", input, "-vf", "fps=" + fps, output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Encode in H.264.
     */
    public static void encodeH264(String input, String output) {
        Process process = null;

        try {

            // Re-encodes the video of the whole input with libx264 at the fastest preset; other
            // streams take ffmpeg's defaults for the output container.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-i", input, "-c:v", "libx264", "-preset", "ultrafast", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * First pass of a two-pass GIF: palettegen reduces the trimmed, scaled frames to one palette
     * image written to output. The fps=10,scale=320:-1:flags=lanczos chain must match the one in
     * applyPalette, or the palette is built from different pixels than those it is later applied
     * to. The -1 keeps the aspect ratio, so 1280x720 becomes 320x180.
     */
    public static void createPalette(String input, String output) {
        Process process = null;

        try {

            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-y", "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "fps=10,scale=320:-1:flags=lanczos,palettegen", output);

            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Second pass: the video is reduced to 10 fps and 320 pixels wide and labelled [x]. paletteuse
     * then maps each frame onto the colours of the palette image from createPalette, which must
     * already exist.
     */
    public static void applyPalette(String input, String palette, String output) {
        Process process = null;
        try {
            // Options before the first "-i" apply only to that input, so the trim cuts the video
            // while the palette image is read whole and fed in as [1:v].
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-i", palette, "-filter_complex", "fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * overlay draws the second input over the first, at its top-left corner by default. -pix_fmt
     * yuv420p forces 4:2:0 chroma on the libx264 output, which common players expect.
     */
    public static void overlayVideo(String input, String overlay, String output) {
        Process process = null;
        try {
            // The trim options sit before the first "-i", so only input is trimmed; overlay is read
            // from its start.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-i", overlay, "-filter_complex", "'overlay'", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-encode the selected range at 12 fps with the given video filter and no audio.
     */
    public static void makeGifFromClip(String input, String scale, String output) {
        Process process = null;

        try {

            // The length comes from TrimSettings.gifDuration rather than duration, so the result
            // can be shorter than the trimmed clip. -r 12 sets the output frame rate, scale is
            // used as the whole -vf chain, and -an drops audio.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.gifDuration, "-i", input, "-r", "12", "-vf", scale, "-an", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same command as makeGifFromClip except that it uses TrimSettings.duration, so the
     * full trimmed range is written at 12 fps through the scale chain, with no audio.
     */
    public static void makeLowFpsClip(String input, String scale, String output) {

        Process process = null;

        try {
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-r", "12", "-vf", scale, "-an", output);


            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Forces the output to 25 fps, duplicating or dropping frames as needed, and re-encodes the
     * video with libx264 after the scale filter chain.
     */
    public static void encodeAt25Fps(String input, String scale, String output) {
        Process process = null;

        try {
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-r", "25", "-vf", scale, "-c:v", "libx264", "-preset", "ultrafast", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs readSourceFps first, because sourceFps becomes the output -r. The output therefore
     * keeps the source rate, and ffmpeg's final report gives the frame total that
     * renameNumberedFiles later relies on.
     */
    public static void transcodeAndCountFrames(String  input,String output){
        Process process = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input,"-r",""+sourceFps,output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            String compactLine="";
            while ((line = br.readLine()) != null) {
                Log.w("Start", "***" + line + "***");
              // Removing whitespace makes the keys contiguous: ffmpeg pads its counters, so
              // "frame=  250 fps= 60 q=-1.0 Lsize=" becomes "frame=250fps=60q=-1.0Lsize=".
              compactLine=line.replaceAll("\\s+","");
                // The final summary line carries the total frame count
                if(line.contains("Lsize"))
              {
                  String frameKey="frame=";
                  String fpsKey="fps=";
                  // substringBetween takes the text between the first frame= and the next fps=,
                  // which is 250 in the example above. If that text is missing or not an integer,
                  // parseInt throws NumberFormatException, which the IOException handler does not
                  // catch. Each matching line overwrites frameCount, so the last one wins.
                  int totalFrames= Integer.parseInt(StringUtils.substringBetween(compactLine,frameKey,fpsKey));
                  frameCount =totalFrames;
                  System.out.println("totalFrames=="+totalFrames);
              }

            }

        }catch (IOException e) {
                                    e.printStackTrace();
    }


    }

    /**
     * Mux video and audio into an output file.
     * The audio will be encoded with the "aac" audio encoder.
     */
    public static void muxAudioVideo(String videoInput, String audioInput, String output) {

        Process process = null;

        try {

            // Each input has its own -ss and -t. With startTime 5, duration 10, audioStartTime 30
            // and audioDuration 20, video is read from 5 to 15 s and audio from 30 to 50 s. The
            // maps take the first video stream of the first input and the first audio stream of
            // the second. Video is copied, audio becomes AAC, and the last -t caps the output at
            // duration (10 s here), so longer audio is cut.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", videoInput,
                    "-ss", "" + TrimSettings.audioStartTime, "-t", "" + TrimSettings.audioDuration, "-i", audioInput,
                    "-c:v", "copy", "-c:a", "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", "" + TrimSettings.duration, output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }
            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }
    public static void readSourceFps(String input){

        Process process = null;

        try {

            // Given -i and no output file, ffmpeg prints the input's stream headers and then stops
            // with an error; the command runs only to read that header text.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-i", input);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            while ((line = br.readLine()) != null) {
                // Matches stream headers such as "Stream #0:0[0x1](und): Video" and "Stream #0:1:
                // Video"; the bracketed stream id and the language tag in parentheses are optional.
                // A video stream with no fps field, such as cover art, is skipped.
                Pattern patt = Pattern.compile("\\s*Stream #\\d+:\\d+(\\[\\w+\\])?(\\(\\w+\\)\\s*)*:\\s*Video");
                Matcher m = patt.matcher(line);
            // Each matching line overwrites sourceFps, so with several video streams the last one
            // wins; if no line matches, sourceFps keeps its earlier value.
            if (m.find() && line.contains(" fps")) {
                System.out.println("MATCH");
                System.out.println("sentence ___" + line);

                    // The fps value is the comma-separated field just before "fps"
                    String compactLine = line.replaceAll("\\s+", "");
                  String[]  pieces = compactLine.split("fps");
                    // Worked example: the stream line "... 1920x1080, 5000 kb/s, 29.97 fps, 29.97
                    // tbr" loses its spaces, the piece before the first "fps" ends in
                    // ",5000kb/s,29.97", and the text after its last comma gives 29.97.
                    String fpsText = pieces[0].substring(pieces[0].lastIndexOf(',') + 1);
                    // Float.parseFloat throws NumberFormatException on text that is not a number,
                    // and the IOException handler does not catch it.
                    sourceFps = Float.parseFloat(fpsText);}
                 else {
                System.out.println("NO MATCH");

            }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the numbered files so that their order is reversed.
     */
    public static void renameNumberedFiles(String input,String output){

        // input and output are String.format patterns appended to the external storage root, such
        // as /frames/in%d.jpg. File i of input is renamed to number frameCount+1-i of output. With
        // frameCount 3: 1 becomes 3, 2 becomes 2, 3 becomes 1, then dstno reaches 0 and the loop
        // stops.
        int dstno = frameCount;
        boolean end=false;
int i = 1;
      while(end==false){

        File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+String.format(input,i));
        File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+String.format(output,dstno));
          // renameTo reports failure by returning false, which is not checked, so a missing source
          // or a blocked target is skipped and the numbering goes on.
          file1.renameTo(file2);
          dstno--;
          // The check comes after the rename, so the body runs at least once: with frameCount 0 or
          // less, file 1 is renamed to number 0 or below and the loop ends.
          if (dstno<=0)
              end=true;
          ++i;


      }


    }

    public static void imagesToVideo(String fps, String input, String output){

        Process process = null;

        try {

            // -r fps and -vcodec mjpeg come before -i, so they set the rate at which the image
            // sequence is read and the decoder for its JPEG frames. -t TrimSettings.duration caps
            // the output length. A sequence whose numbers were reversed by renameNumberedFiles
            // plays back in reverse order.
            ProcessBuilder pb = new ProcessBuilder("/data/data/com.pribelio.laazyslowmotion/ffmpeg","-r",fps,"-vcodec","mjpeg","-i",input,"-c:a","copy","-preset","ultrafast","-t",""+TrimSettings.duration,output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");

            String line = "";
            while ((line = br.readLine()) != null) {
                Log.w("Start", "***" + line + "***");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a concat demuxer list, one file line per path, to a fixed file under the external
     * storage root, replacing any earlier list, and returns its absolute path. On a write error it
     * returns "/", which concatClips then passes on as the list path.
     */
    private static String writeConcatList(ArrayList<String> videos) {

        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/VidEditor/temp/sample.txt");
        // Creates the temp folder when it is missing. The result of mkdirs is not checked, so a
        // failure only shows as the IOException from opening the stream.
        file.getParentFile().mkdirs();
        BufferedWriter br = null;

        try {
            br = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            // Each path is wrapped in single quotes; for /clips/a'b.mp4 the written line is file
            // '/clips/a'\''b.mp4'.
            for (String aVideo : videos) {
                // A quote in the path is closed, escaped and reopened, as the concat format reads it
                br.write("file '" + aVideo.replace("'", "'\\''") + "'\n");
                Log.d("Start", "Writing to list file: file '" + aVideo + "'");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("Wrote list file to " + file.getAbsolutePath(), "Start");
        return file.getAbsolutePath();
    }

    /**
     * -s takes a size such as 640x360 and scales the output to it. -c:v h264 selects ffmpeg's
     * default H.264 encoder and -strict -2 allows experimental encoders, while the audio is
     * copied.
     */
    public static void scaleClip(String input, String startTime, String duration, String scale, String output) {

        Process process = null;

        try {
            // startTime and duration are used as given, and "-r 25" before "-i" overrides the input
            // frame rate.
            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-ss", startTime, "-t", duration, "-r", "25", "-i", input, "-s", scale, "-c:v", "h264", "-preset", "ultrafast", "-c:a", "copy", "-strict", "-2", output);
            Log.i("original", "original");

            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.v("Start", "***" + line + "***");
            }
            Log.v("Start", "***Ending FFMPEG***");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void concatClips(ArrayList<String> videoToMUX, String output) {
        Process process = null;
        try {
            // The list is written before ffmpeg starts, and -safe 0 lets it hold absolute paths.
            // -c copy joins the clips without re-encoding, so they need matching codecs and stream
            // parameters.
            String list = writeConcatList(videoToMUX);

            ProcessBuilder pb = new ProcessBuilder(
                    "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                    "-f", "concat", "-safe", "0", "-i", list, "-c", "copy", output);
            pb.redirectErrorStream(true);

            process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.v("Start", "---Starting FFMPEG---");
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.v("Start", "***" + line + "***");
            }
            Log.v("Start", "---Ending FFMPEG---");
        } catch (IOException e) {
            Log.v("Stop", "SAmple Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * option selects one of four blur commands, 0 to 3, and only option 2 reads w, h, x and y.
     * Each branch builds its command and starts ffmpeg; the shared loop below then drains that
     * process's output.
     */
    public static void applyBlurBackground(String input, float w, float h, float x, float y, String output, int option) {
        Process process = null;
        try {
            BufferedReader br = null;
            ProcessBuilder pb;
            // Option 0 blurs the whole trimmed frame with boxblur.
            if (option == 0) {
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "boxblur=15:10", "-c:v", "libx264", "-preset", "ultrafast", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 1) {
                // Options 1 and 3 use the input twice. A scaled, heavily blurred copy becomes the
                // background [bg], overlay=(W-w)/2:(H-h)/2 centres the original on it, and the
                // result is cropped. The backslash before each comma in min(h\\,w) stops the
                // filtergraph parser from reading it as a filter separator.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-lavfi" ,"[0:v]scale=16/9*iw:-1,boxblur=luma_radius=min(h\\,w)/40:luma_power=3:chroma_radius=min(cw\\,ch)/40:chroma_power=1[bg];[bg][0:v]overlay=(W-w)/2:(H-h)/2,setsar=1,crop=w=iw*9/16", "-c:v", "libx264", "-preset", "ultrafast", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else if (option == 2) {

                // Option 2 blurs only a rectangle. With w=200, h=100, x=50, y=40 the graph takes
                // crop=200.0:100.0:50.0:40.0 from the frame, blurs that patch as [fg] and lays it
                // back at overlay=50.0:40.0, so the rest of the picture stays sharp. Without a
                // trailing ?, -map 0:a makes ffmpeg fail on an input with no audio. +faststart
                // moves the index to the start of the file so playback can begin before the whole
                // file is read.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-filter_complex", "[0:v]crop=" + w + ":" + h + ":" + x + ":" + y + ",boxblur=10[fg];[0:v][fg]overlay=" + x + ":" + y + "[v]", "-map",
                        "[v]", "-map", "0:a",
                        "-c:v", "libx264", "-c:a", "copy", "-movflags", "+faststart", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else if (option == 3) {

                // Option 3 differs from option 1 in three ways: it scales from ih rather than iw,
                // uses a lighter blur power, and crops the height instead of the width.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-lavfi", "[0:v]scale=ih*16/9:-1,boxblur=luma_radius=min(h\\,w)/20:luma_power=1:chroma_radius=min(cw\\,ch)/20:chroma_power=1[bg];[bg][0:v]overlay=(W-w)/2:(H-h)/2,crop=h=iw*9/16", "-c:v", "libx264", "-preset", "ultrafast", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            }
            Log.v("Start", "***Starting FFMPEG***");
            String line = "";

            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }


            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * option selects one of fifteen looks, 0 to 14. Every branch re-encodes video with libx264
     * ultrafast and audio to 128 kb/s AAC at 44.1 kHz; only the -vf value differs, plus the pixel
     * format for options 13 and 14.
     */
    public static void applyColorFilter(String input, float w, float h, float x, float y, String output, int option) {
        Process process = null;

        try {
            BufferedReader br = null;
            ProcessBuilder pb;
            if (option == 0) {
                // hue with h=0 keeps the hues and raises saturation to 2.5 times.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "hue=h=0:s=2.5", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 1) {
                // Saturation 0 removes all colour, giving grayscale.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "hue=h=0:s=0", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else if (option == 2) {

                // The hue angle turns a full circle every second of time t, and saturation swings
                // between 0 and 2 with sin, so the colours cycle through the clip.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "hue=H=2*PI*t: s=sin(2*PI*t)+1", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else if (option == 3) {

                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "boxblur=20:1:cr=0.5:ar=0.5", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 4) {

                // negval inverts only the luma plane, so brightness is reversed while chroma is
                // left as it is.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "lutyuv=y=negval", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 5) {

                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "noise=alls=40:allf=t+u", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 6) {

                // Negative unsharp amounts soften instead of sharpen, here on both luma and chroma
                // with 7 by 7 matrices.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "unsharp=7:7:-2:7:7:-2", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 7) {

                // A positive luma amount of 2.5 over a 7 by 7 matrix sharpens the picture.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=2.5", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 8) {

                // With eval=frame the angle expression is evaluated for each frame, and random(1)
                // varies it slightly every time, so the vignette flickers. The single quotes reach
                // ffmpeg's filter parser directly because ProcessBuilder uses no shell.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "vignette='PI/4+random(1)*PI/50':eval=frame", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 9) {

                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "hue=h=0:s=-0.4", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 10) {

                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "hue=h=0.35:s=0.25", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 11) {

                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "hue=h=-0.75:s=3.0", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 12) {

                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "hue=h=22.5:s=3.9", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 13) {

                // colorlevels stretches input levels 0.039 to 0.96 on each channel to the full
                // range, raising contrast. The filter works on RGB, so -pix_fmt yuv420p converts
                // its result back to 4:2:0 for libx264.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "colorlevels=rimin=0.039:gimin=0.039:bimin=0.039:rimax=0.96:gimax=0.96:bimax=0.96", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            } else if (option == 14) {

                // Raising each channel's output minimum to 0.5 lifts the dark end, giving a
                // lighter, flatter image.
                pb = new ProcessBuilder(
                        "/data/data/com.pribelio.laazyslowmotion/ffmpeg",
                        "-ss", "" + TrimSettings.startTime, "-t", "" + TrimSettings.duration, "-i", input, "-vf", "colorlevels=romin=0.5:gomin=0.5:bomin=0.5", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast", "-ar", "44100", "-c:a", "aac", "-ab", "128k", "-strict", "-2", output);
                pb.redirectErrorStream(true);

                process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            }

            Log.v("Start", "***Starting FFMPEG***");
            String line = "";



            while ((line = br.readLine()) != null) {
                Log.d("Start", "***" + line + "***");
            }


            Log.d("Stop", "After While");
        } catch (IOException e) {
            Log.v("Stop", "Catch memory");
            e.printStackTrace();
        }
    }

}
