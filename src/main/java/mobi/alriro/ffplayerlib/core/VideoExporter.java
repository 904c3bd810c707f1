/*
 * Exports a project's video clips to one file. setCodingListener starts two threads. The coding
 * thread decodes each clip frame, mirrors or flips it, and composites it into an output-sized
 * bitmap with background, filters and overlays. It also interleaves audio steps. A second thread
 * takes FrameTasks from a one-slot blocking queue and drives the FFmpegFrameRecorder, so coding
 * can run at most one task ahead of writing. A STOP task, queued after the last clip or after a
 * coding exception, makes the writer run stopTimeline. That stops the recorder, rewinds all
 * sources, and either notifies the listener or deletes the output when coding was cancelled.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlendFilterRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.filter.blur.RenderScriptBlur;

public class VideoExporter extends VideoFrameRenderer {
    /**
     * Created with the constructing thread's Looper, so every listener callback posted through it
     * runs on that thread rather than on the coding thread.
     */
    private Handler handler = new Handler();
    CodingListener codingListener;
    private FFmpegFrameRecorder recorder;
    /**
     * Milliseconds per frame of the first track; a 25 fps source gives 40.0.
     */
    private double frameDurationMs;
    /**
     * Amount added to currentTime for each queued AUDIO task, taken from the active audio source's
     * duration divided by its sample rate or frame count.
     */
    private double audioTimeScale;
    /**
     * Output frame rate, the first track's fps rounded to the nearest integer (29.97 becomes 30).
     */
    private int frameRate;
    private float playbackRate = 1.0f;
    private boolean noAudio = true;
    private BlendFilterRes blendFilter2;

    /**
     * Output pixel copy at 2 bytes per RGB_565 pixel; each IMAGE task gets a clone, so later
     * frames never overwrite pixels still waiting in the queue.
     */
    private byte[] outBuffer;
    private MediaSource currentTrack;
    private byte[] pixelBuffer;
    private ByteBuffer byteBuffer;
    private Bitmap frameBitmap;
    private VideoPart currentClip;
    private AudioPart currentAudioPart;
    /**
     * Audio clock kept at 1000 times the scale of time, so currentTime / 1000 compares directly
     * with the millisecond video clock.
     */
    private long currentTime;
    private Paint paint;
    private Bitmap backgroundBitmap;
    private long frameIntervalMs;
    private Thread queueThread;
    /**
     * Set on switching to another source, forcing selectAudioPart to re-seek and re-apply the
     * music part even when it has not changed.
     */
    private boolean trackChanged;
    /**
     * True when the project has music parts; audio is then synced even for clips whose own source
     * has no audio track.
     */
    boolean hasAudioParts = false;

    public VideoExporter(ProjectData project) {
        super();
        timeline = project;
        prepare();
        // Capacity one: every put blocks until the writer thread has taken the previous task.
        taskQueue = new LinkedBlockingDeque<>(1);
    }

    /**
     * Opens the output before any thread starts. It rewinds each distinct source, sizes buffers
     * from the first clip's track and derives the output size. It also detects audio and
     * configures and starts the recorder.
     */
    private void prepare() {
        paint = new Paint();
        timeline.createSaveFile();
        currentClip = timeline.getVideoPart(0);
        currentTrack = currentClip.getSource();
        List<MediaSource> videos = new ArrayList<>();
        for (VideoPart part : timeline.getVideoParts()) {
            if (videos.indexOf(part.getSource()) < 0) {
                videos.add(part.getSource());
            }
        }

        for (MediaSource cacheVideo : videos) {
            cacheVideo.seekVideo(0);
            cacheVideo.seekAudio(0);
        }
        int currentTrackWidth = currentTrack.getWidth();
        int currentTrackHeight = currentTrack.getHeight();
        // Unknown dimensions fall back to 100x100 so the first buffer and bitmap can still be
        // allocated.
        if (currentTrackWidth <= 0 || currentTrackHeight <= 0) {
            currentTrackWidth = 100;
            currentTrackHeight = 100;
        }
        // RGB_565 uses 2 bytes per pixel, so a 1280x720 track needs 1,843,200 bytes.
        pixelBuffer = new byte[currentTrackWidth * currentTrackHeight * 2];
        frameBitmap = Bitmap.createBitmap(currentTrackWidth, currentTrackHeight, Bitmap.Config.RGB_565);

        frameDurationMs = 1000.0 / currentTrack.getFps();
        frameIntervalMs = Math.round(timeline.getFrameCount() * frameDurationMs);
        ResolutionLevel resolution = timeline.getResolution();
        float videoScale = timeline.getVideoScale();
        // For example, resolution width 720 with scale 16/9 gives 1280x720, while scale 0.5625
        // gives 720x1280.
        if (videoScale > 1.0f) {
            width = (int) (resolution.width * videoScale);
            height = resolution.width;
        } else {
            width = resolution.width;
            height = (int) (resolution.width / videoScale);
        }
        // Sizes not divisible by 16 snap to the nearest multiple: 1270 / 16 = 79.375 rounds to 79,
        // giving 1264.
        if (width % 16 > 0) {
            width = Math.round(width / 16.0f) * 16;
        }
        if (height % 16 > 0) {
            height = Math.round(height / 16.0f) * 16;
        }

        if (blendFilter2 != null && blendFilter2.getName() != "Original") {
            reset();
        }
        setFilterType(timeline.getVideoPart(0).getFilterState().getFilterType());

        outBuffer = new byte[width * height * 2];

        // A sample rate of -1 marks a source without audio; one audio-bearing clip anywhere is
        // enough to clear noAudio.
        for (VideoPart part : timeline.getVideoParts()) {
            MediaSource source = part.getSource();
            if (noAudio && source.getAudioSampleRate() != -1) {
                noAudio = false;
            }
        }
        if (timeline.getMusicPartCount() > 0) {
            hasAudioParts = true;
        }
        if (currentTrack.getAudioSampleRate() != -1) {
            audioTimeScale = currentTrack.getDuration() / currentTrack.getAudioSampleRate();
        }
        recorder = new FFmpegFrameRecorder(timeline.getSaveVideoPath(), width, height);
        // 44100 is used only when the first track has no audio of its own.
        int sampleRate = 44100;
        if (currentTrack.getAudioSampleRate() != -1) {
            sampleRate = currentTrack.getSampleRate();
            recorder.setAudioGrabber(currentTrack.getAudioGrabber());
        }

        recorder.setSampleRate(sampleRate);
        // Adding 0.5 before the int cast rounds to nearest for positive rates.
        frameRate = (int) ((currentTrack.getFps() + 0.5f));
        recorder.setFrameRate(frameRate);

        recorder.setVideoBitrate(timeline.getFrameIndex());
        recorder.setVideoQuality(resolution.crf);
        recorder.setAudioQuality(6.0);


        // The recorder is started here, so the output file is opened during construction.
        recorder.start();
    }

    @Override
    public void setCodingListener(CodingListener listener) {
        // Setting the listener also starts the export; running must be true before the coding
        // thread checks it.
        codingListener = listener;
        running = true;
        codingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                try {
                    encodeFrames();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // A fresh FrameTask defaults to STOP, so a failed encode still makes the
                        // writer thread finalize through stopTimeline.
                        taskQueue.put(new FrameTask());
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }, "VideoCodeingThread");

        codingThread.setPriority(Thread.MAX_PRIORITY);
        codingThread.start();


        queueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until a STOP task arrives; only this thread touches the recorder for
                // writing.
                while (true) {
                    try {
                        FrameTask task = taskQueue.take();
                        if (task.type == FrameTask.STOP) {
                            stopTimeline();
                            break;
                        }
                        if (task.type == FrameTask.IMAGE) {
                            synchronized (task.data) {
                                recorder.recordImageTimestamp(task.data, Math.round(task.timestamp));
                            }
                        } else if (task.type == FrameTask.AUDIO) {
                            synchronized (recorder) {
                                // Audio is written from the current grabber and the track advanced
                                // under the recorder lock, which REFRESH handling shares.
                                recorder.recordAudioFromAudioGrabber();
                                if (currentClip != null) {
                                    currentTrack.advanceTime();
                                }
                            }
                        } else if (task.type == FrameTask.REFRESH) {
                            synchronized (recorder) {
                                // REFRESH restarts audio playback of the current track after its
                                // volume, speed or effect changed.
                                currentTrack.playAudio();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        queueThread.setPriority(Thread.MAX_PRIORITY);
        queueThread.start();
    }

    @Override
    public void stopCoding() {
        // The coding loop notices this at its next frame and queues STOP; because running is then
        // false, stopTimeline deletes the partial file instead of reporting completion.
        running = false;
    }

    Canvas canvas;

    /**
     * Runs on the coding thread. Clips are walked in timeline order; each clip's frames are
     * rendered into IMAGE tasks, and audio is synced every 10 frames and again at the clip's end.
     * One STOP task is queued when everything finishes or running turns false.
     */
    private void encodeFrames() {
        if (codingListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codingListener.start();
                }
            });
        }
        if (ProjectData.hostActivity != null) {
            ProjectData.hostActivity.logEvent("Share", "recorder thread", "iniData");
        }
        // time is the video clock in milliseconds, advanced by frameDurationMs per frame.
        time = 0;
        if (!noAudio) {
            enqueueRefresh();
        }
        // Counts frames across all clips, which drives both drawing and progress.
        int videoFrameIndex = 0;
        double startTime = 0;
        for (VideoPart clip : timeline.getVideoParts()) {
            currentClip = clip;
            if (currentTrack != currentClip.getSource()) {
                if (currentTrack != null) {
                    // The previous source is rewound before switching, so a later clip reusing it
                    // starts from a known position.
                    currentTrack.seekVideo(0);
                    currentTrack.seekAudio(0);
                }
                currentTrack = currentClip.getSource();
                int currentTrackWidth = currentTrack.getWidth();
                int currentTrackHeight = currentTrack.getHeight();
                // Buffers are resized to the new source's dimensions without the 100x100 fallback
                // used in prepare.
                pixelBuffer = new byte[currentTrackWidth * currentTrackHeight * 2];
                frameBitmap = Bitmap.createBitmap(currentTrackWidth, currentTrackHeight, Bitmap.Config.RGB_565);
                if (currentTrack.getAudioSampleRate() == -1) {
                    noAudio = true;
                } else {
                    noAudio = false;
                }
                if (!noAudio) {
                    playbackRate = (float) currentTrack.getAudioSampleRate() / currentTrack.getTotalFrames();
                    audioTimeScale = currentTrack.getDuration() / currentTrack.getAudioSampleRate();
                    recorder.setAudioGrabber(currentTrack.getAudioGrabber());
                }
                trackChanged = true;
            }
            setFilterType(clip.getFilterState().getFilterType());
            // Video and audio of the source are both positioned at the clip's start frame.
            currentTrack.seekVideo(clip.getStartFrame());
            currentTrack.seekAudio(clip.getStartFrame());
            final int num = timeline.getFrameCount();
            final int total = currentClip.getFrameCount();
            // Output fps over clip fps: a 15 fps clip exported at 30 advances the recorded
            // timestamp by 2 per source frame.
            float sc = frameRate / currentClip.getFrameRate();
            // The audio clock is aligned to the video clock at the start of each clip.
            currentTime = (long) (time * 1000);
            long syncTime = (long) (time);
            int frameNo = 0;
            while (true) {
                if (!running) {
                    break;
                }
                if (frameNo >= total) {
                    break;
                }
                checkTrackChange();
                if (!noAudio) {
                    selectAudioPart(Math.round(time));
                }

                try {
                    currentTrack.loadFrame(pixelBuffer);
                    byteBuffer = ByteBuffer.wrap(pixelBuffer);
                    frameBitmap.copyPixelsFromBuffer(byteBuffer);

                    if (currentClip.isMirror() || currentClip.isFlip()) {
                        Matrix m = new Matrix();
                        if (currentClip.isMirror())
                            m.setScale(-1, 1);//镜像水平翻转
                        if (currentClip.isFlip())
                            m.postScale(1, -1);//镜像垂直翻转
                        Bitmap bm2 = frameBitmap;
                        // The transformed copy replaces frameBitmap and the old one is recycled;
                        // its size is unchanged, so later loadFrame copies still fit.
                        frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), m, true);
                        if (bm2 != null && !bm2.isRecycled()) {
                            bm2.recycle();
                        }
                    }

                    drawFrame(frameBitmap, videoFrameIndex);

                    FrameTask frame = new FrameTask();
                    synchronized (outBuffer) {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(outBuffer);
                        cachedBitmap.copyPixelsToBuffer(byteBuffer);
                        frame.type = FrameTask.IMAGE;
                        frame.data = outBuffer.clone();
                        frame.timestamp = startTime;
                    }

                    // Blocks while the writer still holds the previous task.
                    taskQueue.put(frame);
                    videoFrameIndex++;
                    frameNo++;
                    startTime += sc;
                    time += frameDurationMs;

                    if (codingListener != null) {
                        final int finalFrameNo = videoFrameIndex;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is in thousandths of the project's frame count: frame
                                // 150 of 600 reports 250.
                                codingListener.codingProgress(Math.round((float) finalFrameNo / num * 1000f));
                            }
                        });
                    }
                    // Every 10 frames, audio is queued until it catches up with the video written
                    // for this clip.
                    if (frameNo % 10 == 0 && (!noAudio || hasAudioParts)) {
                        syncAudio(syncTime, frameNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing frame is still counted, so a broken clip cannot loop forever.
                    frameNo++;
                }

            }
            try {
                if (!noAudio || hasAudioParts) {
                    // A final sync covers the frames after the last multiple of 10.
                    syncAudio(syncTime, frameNo);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FrameTask frame = new FrameTask();
        frame.type = FrameTask.STOP;
        try {
            taskQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Queues audio until the audio clock catches up with the video frames written so far.
    private void syncAudio(long syncTime, int frameNo) {
        // Stops 60 ms short of the video position. With syncTime 0, frameNo 10 and 40 ms frames,
        // it queues audio while the clock is below 340.
        while (running && currentTime / 1000 < syncTime + frameNo * frameDurationMs - 60) {
            boolean enqued = false;
            if (!noAudio) {
                selectAudioPart(currentTime / 1000);
                enqueueFlush();
                enqued = true;
            } else if (hasAudioParts) {
                seekAudio(currentTime / 1000);
                if (currentAudioPart != null) {
                    enqueueFlush();
                    enqued = true;
                }
            }

            // enqueueFlush already advanced the clock, so the loop re-checks immediately.
            if (enqued) {
                continue;
            }
            if (frameDurationMs > 0) {
                // With no audio to queue, the clock is pushed forward one frame so gaps without
                // music are skipped.
                currentTime += (frameDurationMs * 1000);
                continue;
            }
            // Reached only when frameDurationMs is not positive, which would otherwise loop
            // forever.
            break;
        }
    }

    /**
     * Queues one AUDIO task, waiting for the writer if needed, and advances the audio clock by one
     * audioTimeScale step.
     */
    private void enqueueFlush() {
        FrameTask frame = new FrameTask();
        frame.type = FrameTask.AUDIO;
        try {
            taskQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        currentTime += audioTimeScale;
    }


    public void checkTrackChange() {
        MediaSource video = currentClip.getSource();
        // Whenever the clip's getPlaySpeed value differs from its source's getVolume, it is copied
        // across and audio is refreshed.
        if (currentClip.getPlaySpeed() != video.getVolume()) {
            video.setVolume(currentClip.getPlaySpeed());
            enqueueRefresh();
        }
    }

    public void enqueueRefresh() {
        FrameTask frame = new FrameTask();
        frame.type = FrameTask.REFRESH;
        try {
            taskQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first music part containing time and walks its audio parts by cumulative duration.
     * For example, with a part starting at 1000 and parts of 3000 and 2000, time 5500 gives
     * audioTime 4500. That lands in the second part, which seeks to its start plus 4500 - (5000 -
     * 2000) = 1500.
     */
    private void selectAudioPart(long time) {
        boolean found = false;
        if (timeline.getMusicParts().size() > 0) {
            for (AddMusicPart part : timeline.getMusicParts()) {
                if (part.contains(time)) {
                    long audioTime = time - part.getStartTime();
                    long iterDuration = 0;
                    for (AudioPart audioPart : part.getAudioParts()) {
                        iterDuration += audioPart.getDuration();
                        if (audioTime <= iterDuration) {
                            if (trackChanged || currentAudioPart != audioPart) {
                                if (currentAudioPart != null && currentAudioPart != audioPart) {
                                    // The abandoned audio part is rewound to its own start, so it
                                    // plays from the beginning if reached again.
                                    currentAudioPart.getSource().seekTo(currentAudioPart.getStartTime());
                                }
                                currentAudioPart = audioPart;
                                long realTime = currentAudioPart.getStartTime() + Math.round(audioTime - (iterDuration - currentAudioPart.getDuration()));
                                currentAudioPart.getSource().seekTo(realTime);
                                // The music source is attached to the track as its effect, and the
                                // timeline's video and music volume values are applied through
                                // setSpeed before audio is refreshed.
                                currentTrack.setEffect(currentAudioPart.getSource());
                                currentTrack.setSpeed(timeline.getVideoVolume());
                                currentAudioPart.getSource().setSpeed(timeline.getMusicVolume());
                                enqueueRefresh();
                                trackChanged = false;
                            }
                            break;
                        }
                    }
                    // Only the first music part covering this time is used.
                    found = true;
                    break;
                }
            }
        } else if (timeline.getVideoVolume() != 1.0f && currentTrack.getSpeed() != timeline.getVideoVolume()) {
            currentTrack.setSpeed(timeline.getVideoVolume());
            enqueueRefresh();
        }
        // Outside every music part, any attached effect is removed and the last audio part is
        // rewound and released.
        if (!found) {
            if (currentTrack.getEffect() != null) {
                currentTrack.setEffect(null);
                enqueueRefresh();
            }
            if (currentAudioPart != null) {
                currentAudioPart.getSource().seekTo(currentAudioPart.getStartTime());
                currentAudioPart = null;
            }
        }
    }

    /**
     * Used when the current track has no audio but the project has music. It switches the
     * recorder's grabber to the matching music source and recomputes the audio step. For example,
     * 10000 ms over 500 frames gives 20 per AUDIO task.
     */
    public void seekAudio(long time) {
        if (timeline.getMusicParts() == null) {
            return;
        }
        time = Math.round(time);
        boolean found = false;
        for (AddMusicPart part : timeline.getMusicParts()) {
            if (part.contains(time)) {
                long audioTime = time - part.getStartTime();
                long iterDuration = 0;
                for (AudioPart audioPart : part.getAudioParts()) {
                    iterDuration += audioPart.getDuration();
                    if (audioTime <= iterDuration) {
                        found = true;
                        if (currentAudioPart != audioPart) {
                            currentAudioPart = audioPart;
                            Log.i("MyData", "nowAudioPart ..");
                            long realTime = currentAudioPart.getStartTime() + Math.round(audioTime - (iterDuration - currentAudioPart.getDuration()));
                            currentAudioPart.getSource().seekTo(realTime);
                            MediaAudioSource audio = currentAudioPart.getSource();
                            recorder.setAudioGrabber(audio.getGrabber());
                            if (audio.getFrameCount() != -1) {
                                audioTimeScale = audio.getDurationMs() / audio.getFrameCount();
                            }
                        }
                        break;
                    }
                }
            }
        }
        // With no covering part, currentAudioPart is cleared, so syncAudio advances the clock by
        // frame steps instead.
        if (!found) {
            currentAudioPart = null;
        }
    }

    public static class FrameTask {
        public static final int IMAGE = 1;
        public static final int AUDIO = 2;
        public static final int STOP = 3;
        public static final int REFRESH = 4;
        /**
         * Defaults to STOP, which the coding thread relies on after an exception.
         */
        public int type = STOP;
        public byte[] data;
        public double timestamp;
    }

    private Thread codingThread;
    private BlockingQueue<FrameTask> taskQueue;
    private boolean running;


    /**
     * Clears the output bitmap to black and fits the track frame inside it, centered and rotated.
     * A background is added when aspect ratios differ, then filters are applied, the frame is
     * drawn and overlays are added on top.
     */
    private void drawFrame(Bitmap texture, int idx) {
        if (texture == null) {
            return;
        }
        if (cachedBitmap == null) {
            // Created lazily at output size and reused, so cachedBitmap always holds the latest
            // composed frame.
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            canvas = new Canvas(cachedBitmap);
        }

        canvas.drawColor(Color.BLACK);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();
        float textureWidth = texture.getWidth();
        float textureHeight = texture.getHeight();

        float w = textureWidth;
        float h = textureHeight;

        Matrix m = new Matrix();
        // For 90 or 270 degrees, width and height swap; the rotation is followed by a shift of the
        // new width so the rotated image lies at positive coordinates.
        int rt = currentTrack.getRotation() + currentClip.getRotate();
        boolean horizontal = rt == 0 || rt % 180 == 0;
        if (!horizontal) {//旋转90度
            float x = w;
            w = h;
            h = x;
        }
        if (!horizontal) {
            m.postRotate(rt);
            m.postTranslate(w, 0);
        }

        float targetAr = canvasWidth / canvasHeight;
        float textureAr = w / h;
        // The scale fits the frame inside the canvas. A 1280x720 frame on a 720x1280 canvas scales
        // by 720/1280 = 0.5625, giving 720x405 offset down by (1280 - 405) / 2 = 437.5.
        float textureScale = targetAr > textureAr ? h / canvasHeight : w / canvasWidth;
        textureScale = 1f / textureScale;

        m.postScale(textureScale, textureScale);

        m.postTranslate((canvasWidth - w * textureScale) / 2f, (canvasHeight - h * textureScale) / 2f);


        // A background is prepared only when the project's aspect ratio differs from the track's,
        // since the frame then leaves uncovered bands.
        if (timeline.getVideoScale() != currentTrack.getAspectRatio()) {
            BackgroundRes bg = timeline.getBackground();
            if (bg instanceof BlurBackgroundRes) {
                BlurBackgroundRes blurBg = (BlurBackgroundRes) bg;
                // The blur works on a 200x200 copy with radius 5, and the result is drawn
                // center-cropped across the whole canvas.
                Bitmap preBitmap = BitmapUtils.scaleBitmap(texture, 200, 200);
                Bitmap bmpOut = RenderScriptBlur.renderScriptBlur(SharedState.sharedContext, preBitmap, 5f);
                if (preBitmap != null && !preBitmap.isRecycled()) {
                    preBitmap.recycle();
                }
                backgroundBitmap = bmpOut;
                // The blurred background is rotated like the frame so both share orientation.
                if (!horizontal) {
                    Matrix s = new Matrix();
                    s.postRotate(rt);
                    Bitmap bm2 = backgroundBitmap;
                    backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), s, true);
                    if (!bm2.isRecycled()) {
                        bm2.recycle();
                    }
                }
            } else if (bg instanceof ColorBackgroundRes) {
                canvas.drawColor(((ColorBackgroundRes) bg).getColor());
                backgroundBitmap = null;
            } else if (bg instanceof BgShaderColorImageRes) {
                ((BgShaderColorImageRes) bg).drawInCanvas(canvas);
                backgroundBitmap = null;
            } else {
                // Image backgrounds are loaded once and kept as a mutable ARGB_8888 copy for reuse
                // on later frames.
                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    backgroundBitmap = bg.getLocalImageBitmap();
                    backgroundBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
            }

        }

        if (backgroundBitmap != null) {
            // Drawn before the frame, so the video sits on top of the background.
            drawCenterCrop(canvas, backgroundBitmap);
        }
        // The group filter runs before the timeline filter; overlays are drawn after the frame so
        // they are never covered.
        texture = filterWithGroup(texture, false);
        texture = filterWithTimeline(texture, false);
        canvas.drawBitmap(texture, m, paint);
        drawOverlays(canvas);
    }


    @Override
    public void stopTimeline() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if (ProjectData.hostActivity != null)
            ProjectData.hostActivity.logEvent("Share", "recorder thread", "finish");
        List<MediaSource> videos = new ArrayList<>();
        for (VideoPart part : timeline.getVideoParts()) {
            if (videos.indexOf(part.getSource()) < 0) {
                videos.add(part.getSource());
            }
        }
        for (MediaSource cacheVideo : videos) {
            cacheVideo.seekVideo(0);
            cacheVideo.seekAudio(0);
        }

        // Music is rewound through each part's first audio source.
        if (timeline.getMusicPartCount() > 0) {
            for (AddMusicPart part : timeline.getMusicParts()) {
                if (part.getAudioParts() != null && part.getAudioParts().size() > 0) {
                    MediaAudioSource audioSource = part.getAudioParts().get(0).getSource();
                    audioSource.seekTo(0);
                }
            }
        }
        // running still true means the export completed; the listener's stop is posted 3 seconds
        // later on the handler's thread.
        if (running) {
            if (codingListener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        codingListener.stop();
                    }
                }, 3000);
            }
        } else {
            // A cancelled export deletes whatever was written to the save path.
            String fn = timeline.getSaveVideoPath();
            File f = new File(fn);
            if (f.exists()) {
                f.delete();
            }
        }
        running = false;
    }

    private void reset() {
    }
}
