/*
 * Runs the native decode, encode and cut code on clips that the system ffmpeg makes before any
 * test, and checks the results against values known from how those clips were built. Every frame n
 * has luma 40 + 5n, so one pixel tells which frame was read; the tone gives RMS figures that
 * volume, speed and mixing should scale. The grabbers are read for size, length, seek position and
 * pixels; MediaSource is checked as the wrapper of both grabbers; the recorder's output is read
 * back; and the command-line entry is run on a real cut. ffmpeg() is public and makes the media
 * for the other test classes too.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * libffplayer through VideoGrabber, AudioGrabber, FFmpegFrameRecorder and FFmepgCmdLine, on clips made here
 * with Debian's ffmpeg. (Robolectric runner: the natives are loaded in the same class loader as the other
 * tests' code, as a JVM lets a native library into one class loader only.)
 */
@RunWith(RobolectricTestRunner.class)
public class NativeMediaTest {
    /**
     * plain is the base encode; clip is plain with a rotate tag; silent has no audio stream;
     * shorter keeps only the first 20 video frames.
     */
    private static File dir, clip, silent, shorter;

    /**
     * 3 s, 64x48 at 10 fps, frame n a flat grey of luma 40 + 5n, with the display matrix of a phone's portrait
     * video (ffmpeg 5.1 takes the rotate tag counterclockwise: 270 here is Android's 90); 440 Hz stereo sound
     */
    @BeforeClass
    public static void makeClips() throws Exception {
        dir = Files.createTempDirectory("ffplayer").toFile();
        File plain = new File(dir, "plain.mp4");
        clip = new File(dir, "clip.mp4");
        silent = new File(dir, "silent.mp4");
        shorter = new File(dir, "shorter.mp4");
        // cb and cr of 128 make each frame a neutral grey. -crf 5 keeps luma within about 2 of 40
        // + 5n, and -g 5 puts a keyframe every 5 frames.
        ffmpeg("-f", "lavfi", "-i", "color=c=black:s=64x48:r=10:d=3,format=yuv420p,geq=lum='40+5*N':cb=128:cr=128",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=48000:duration=3",
                "-ac", "2", "-c:v", "libx264", "-crf", "5", "-g", "5", "-c:a", "aac", plain.getPath());
        // -c copy adds only the rotate tag; frames and sound are the same bytes as in plain.
        ffmpeg("-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=270", clip.getPath());
        ffmpeg("-i", plain.getPath(), "-an", "-c", "copy", silent.getPath());
        // 20 frames at 10 fps make a 2 s video.
        ffmpeg("-i", plain.getPath(), "-frames:v", "20", "-c", "copy", shorter.getPath());
    }

    @AfterClass
    public static void deleteClips() {
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /** runs Debian's ffmpeg with these arguments, quietly, over any older output */
    public static void ffmpeg(String... args) throws Exception {
        // Four fixed arguments go before the caller's: -y overwrites older output and -v error
        // limits logging to errors.
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-v";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // stderr is merged into stdout and read to the end before waitFor, so a full pipe cannot
        // stall the process; the text becomes the failure message if the exit code is not 0.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    private static int luma(VideoGrabber g, int w, int h) {
        // The planes are 4:2:0: a full-size Y plane, then U and V at a quarter each. For 64x48 the
        // index read is 1536 + 32 = 1568, row 24 column 32, and & 0xff makes the byte unsigned.
        byte[][] planes = {new byte[w * h], new byte[w * h / 4], new byte[w * h / 4]};
        g.readFrameYuv(planes);
        return planes[0][w * h / 2 + w / 2] & 0xff;
    }

    /** all the 16-bit samples of the grabber from where it stands, read as FramePlayer does: 1024 at a time */
    private static short[] readAll(AudioGrabber g) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b;
        // A null from the FIFO ends the read.
        while ((b = g.readSampleFromFifo(1024)) != null) {
            out.write(b, 0, b.length);
        }
        byte[] all = out.toByteArray();
        short[] s = new short[all.length / 2];
        for (int i = 0; i < s.length; i++) {
            // The values are little-endian: the low byte is made unsigned and the high byte,
            // shifted by 8, keeps its sign, giving a signed 16-bit sample.
            s[i] = (short) ((all[2 * i] & 0xff) | (all[2 * i + 1] << 8));
        }
        return s;
    }

    private static double rms(short[] s) {
        double sum = 0;
        for (short v : s) {
            sum += v * (double) v;
        }
        // An empty array gives 0/0, which is NaN.
        return Math.sqrt(sum / s.length);
    }

    @Test
    public void grabbersOpenTheClipAndSeek() {
        VideoGrabber v = new VideoGrabber(clip.getPath());
        v.start();
        assertEquals(64, v.getImageWidth());
        assertEquals(48, v.getImageHeight());
        // 30 frames is 10 fps times 3 s.
        assertEquals(30, v.getLengthInFrames());
        assertEquals(10.0, v.getFrameRate(), 1e-6);
        assertEquals(3_000_000, v.getLengthInTime(), 50_000);
        // The 270 tag written in makeClips is read back as 90.
        assertEquals(90, v.getVideoRotate());

        assertEquals(40, luma(v, 64, 48), 2);
        // After a seek to frame 23 the centre luma is 40 + 115 = 155.
        v.setFrameNumber(23);
        assertEquals(40 + 5 * 23, luma(v, 64, 48), 2);
        // luma() has just read frame 23, so skipFrame passes over 24 and the read below gets frame
        // 25, the frame the grey value is computed for.
        v.skipFrame();
        // Two bytes per pixel: RGB565, low byte first.
        byte[] rgb = new byte[64 * 48 * 2];
        v.readFrameToArray(rgb);
        int px = (rgb[0] & 0xff) | (rgb[1] & 0xff) << 8;
        // Limited-range luma to full range: (165 − 16) × 255 / 219 = 173.5, rounded to 173.
        int grey = (int) Math.round((40 + 5 * 25 - 16) * 255 / 219.0);
        // The 5-bit red, 6-bit green and 5-bit blue fields are shifted back to 8 bits; the
        // tolerance of 9 covers that truncation and codec error.
        assertEquals(grey, (px >> 11) << 3, 9);
        assertEquals(grey, ((px >> 5) & 63) << 2, 9);
        assertEquals(grey, (px & 31) << 3, 9);
        // Seeking backwards works too: frame 7 gives 75.
        v.setFrameNumber(7);
        assertEquals(40 + 5 * 7, luma(v, 64, 48), 2);
        v.release();

        AudioGrabber a = new AudioGrabber(clip.getPath());
        a.start();
        assertEquals(2, a.getAudioChannels());
        // The sound is made at 48000 Hz but read out at 44100.
        assertEquals(44100, a.getSampleRate());
        assertEquals(3_000_000, a.getLengthInTime(), 50_000);
        // The length counts source packets: 3 s at 48 kHz in AAC frames of 1024 samples is about
        // 140.6.
        assertEquals(3 * 48000 / 1024.0, a.getLengthInSamples(), 2);
        short[] all = readAll(a);
        // The number of 16-bit values read is 3 × 44100, within one 1024-sample read of each
        // channel.
        assertEquals(3 * 44100, all.length, 2048);
        // The flag reads 4 once the stream has been read to its end.
        assertEquals(4, a.getReadSampleFifoFlag());
        a.setTimestamp(2000);
        // From 2000 the last second remains, a third of the full count.
        assertEquals(44100, readAll(a).length, 2048);
        a.release();
    }

    /** MediaSource, as the player and exporters use the grabbers: turned size, audio packets, 1024-sample reads */
    @Test
    public void mediaSourceJoinsTheGrabbers() {
        MediaSource s = new MediaSource();
        s.open(clip.getPath());
        assertEquals(30, s.getTotalFrames());
        // 48/64 is height over width, so the aspect ratio describes the frame as turned by the
        // rotation.
        assertEquals(48 / 64f, s.getAspectRatio(), 1e-6);
        assertEquals(3 * 48000 / 1024.0, s.getAudioSampleRate(), 2);
        assertEquals(44100, s.getBitDepth());
        // 1024 samples come back as 2048 bytes, two per sample.
        assertEquals(2048, s.readSamples(1024).length);
        assertEquals(1024, s.getSampleRate());
        assertTrue(s.getDecodeState() == 0 || s.getDecodeState() == 1);
        // opened again on another file: the first one's sound is let go, the new length read
        AudioGrabber first = s.getAudioGrabber();
        s.open(shorter.getPath());
        // Reopening releases the first grabber, whose length then reads 0; the frame count comes
        // from the new 20-frame file.
        assertEquals(0, first.getLengthInSamples());
        assertEquals(20, s.getTotalFrames());
        s.close();
        MediaSource none = new MediaSource();
        none.open(silent.getPath());
        // With no audio stream the source reports -1 for the rate and the decode state, and null
        // for reads.
        assertEquals(-1, none.getAudioSampleRate());
        assertNull(none.readSamples(1024));
        assertEquals(-1, none.getDecodeState());
        none.close();
    }

    /** volume scales the samples, speed shortens them, a mix grabber is added in */
    @Test
    public void audioVolumeSpeedAndMix() {
        AudioGrabber a = new AudioGrabber(clip.getPath());
        a.start();
        double full = rms(readAll(a));
        // Every setter below is followed by configureFilters before reading, and setTimestamp(0)
        // rewinds to the start.
        a.setTimestamp(0);
        a.setVolume(0.5f);
        a.setAudioSpeed(2f);
        a.configureFilters();
        short[] fast = readAll(a);
        // Double speed halves the count, 132300 / 2 = 66150 values, and half volume halves the
        // RMS.
        assertEquals(3 * 44100 / 2, fast.length, 2048);
        assertEquals(full / 2, rms(fast), full * 0.05);

        AudioGrabber music = new AudioGrabber(clip.getPath());
        music.start();
        a.setTimestamp(0);
        a.setVolume(1f);
        a.setAudioSpeed(1f);
        a.setMixAudio(music);
        a.configureFilters();
        // The same clip mixed in adds an in-phase copy of the signal, so the RMS doubles.
        assertEquals(full * 2, rms(readAll(a)), full * 0.05);
        a.setTimestamp(0);
        // Without configureFilters, clearing the mix source is enough to bring the RMS back to
        // that of the clip alone.
        a.setMixAudio(null);
        assertEquals(full, rms(readAll(a)), full * 0.05);
        music.release();
        a.release();
    }

    /** frames and a grabber's sound in, a playable mp4 out, which the grabbers read back */
    @Test
    public void recorderWritesPlayableMp4() throws Exception {
        File out = new File(dir, "out.mp4");
        AudioGrabber sound = new AudioGrabber(clip.getPath());
        sound.start();
        FFmpegFrameRecorder r = new FFmpegFrameRecorder(out.getPath(), 32, 32);
        r.setSampleRate(44100);
        r.setFrameRate(10);
        r.setVideoQuality(10);
        r.setAudioQuality(6.0);
        r.setAudioGrabber(sound);
        r.start();
        // Each RGB565 pixel has a low byte of 0 and a high byte of 0xf8, which sets all 5 red bits
        // with no green or blue: pure red.
        byte[] red = new byte[32 * 32 * 2];
        for (int i = 0; i < red.length; i += 2) {
            red[i + 1] = (byte) 0xf8;
        }
        // 20 frames at 10 fps give 2 s of video.
        for (int i = 0; i < 20; i++) {
            r.recordImage(red);
        }
        // Two thirds of a 3 s source's packets is about 2 s of sound, matching the video.
        for (int i = 0; i < sound.getLengthInSamples() * 2 / 3; i++) {
            r.recordAudioFromAudioGrabber();
        }
        r.stop();
        sound.release();

        // ffmpeg decodes the whole file into the null muxer, and any decode error fails through
        // ffmpeg()'s exit check.
        ffmpeg("-i", out.getPath(), "-f", "null", "-");
        VideoGrabber v = new VideoGrabber(out.getPath());
        v.start();
        assertEquals(20, v.getLengthInFrames());
        assertEquals(2_000_000, v.getLengthInTime(), 50_000);
        byte[] rgb = new byte[32 * 32 * 2];
        v.readFrameToArray(rgb);
        // Byte offset 32 × 16 × 2 is row 16, column 0.
        int px = (rgb[32 * 16 * 2] & 0xff) | (rgb[32 * 16 * 2 + 1] & 0xff) << 8;
        // Red must be above 28 of 31, green below 6 of 63 and blue below 4 of 31; the hex of the
        // pixel is the failure message.
        assertTrue(Integer.toHexString(px), (px >> 11) > 28 && ((px >> 5) & 63) < 6 && (px & 31) < 4);
        v.release();
        AudioGrabber a = new AudioGrabber(out.getPath());
        a.start();
        assertEquals(2_000_000, a.getLengthInTime(), 100_000);
        a.release();
    }

    /** TrimVideoActivity's command line, trailing options and all */
    @Test
    public void cmdLineCutsClip() {
        File cut = new File(dir, "cut.mp4");
        // The array starts with "ffmpeg" as the program name, and options after the output path
        // are passed through as the trim screen passes them.
        int status = FFmepgCmdLine.run(new String[]{"ffmpeg", "-i", clip.getPath(), "-vcodec", "copy",
                "-acodec", "copy", "-ss", "00:00:01", "-to", "00:00:02", cut.getPath(), "-y", "-ss", "time_off"});
        assertEquals(0, status);
        VideoGrabber v = new VideoGrabber(cut.getPath());
        v.start();
        // A stream copy cuts on keyframes, which come every 0.5 s here, so the length may be off
        // by up to 0.4 s.
        assertEquals(1_000_000, v.getLengthInTime(), 400_000);
        // The first frame should be about frame 10 (luma 90), give or take the 5 frames up to a
        // keyframe, 25 luma, plus 2 for codec error.
        assertEquals(40 + 5 * 10, luma(v, 64, 48), 5 * 5 + 2);
        v.release();
        // A missing input makes run return 1.
        assertEquals(1, FFmepgCmdLine.run(new String[]{"ffmpeg", "-i", new File(dir, "none.mp4").getPath(),
                cut.getPath(), "-y"}));
    }
}
