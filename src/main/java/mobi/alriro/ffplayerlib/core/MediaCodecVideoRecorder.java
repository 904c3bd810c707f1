/*
 * Renders the project's picture timeline on the GPU and encodes the frames, plus raw PCM from its
 * music, through an encoder chosen by API level. setCodingListener starts a command thread, which
 * prepares the encoder for the save path and starts the encode thread only if that succeeds.
 * encodeFrames then puts video and audio messages on a one-slot queue, and the command thread
 * feeds them to recordImage and recordSample with their timestamps. A finish message ends the
 * command thread, which calls stopTimeline to release the encoder, rewind the sources, and either
 * delete the output or report completion. Encoder calls are guarded to API 18 and above.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.player.PlayerListener;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

/**
 * 通过 LegacyVideoEncoder / SurfaceVideoEncoder 把工程的画面和音乐编码成视频文件
 */

public class MediaCodecVideoRecorder extends VideoFrameRenderer  {

    /**
     * Receives start, progress, stop and error callbacks. Each of them is posted through handler.
     */
    CodingListener codingListener;

    /**
     * Bound to the looper of the constructing thread, so listener callbacks run there.
     */
    private Handler handler = new Handler();


    private Thread commandThread;
    private Thread encodeThread;
    /**
     * Raised in startEncodeThread and lowered by stopCoding, by any encode failure, and at the end
     * of stopTimeline. Whether it is still true inside stopTimeline decides if the output is kept.
     */
    private boolean running;
    /**
     * Pixel size of the picture part last loaded. It is passed with the plane buffers on every
     * frame.
     */
    private int frameWidth;
    private int frameHeight;

    private float scale = 1;
    /**
     * Planes of the current picture, kept across frames. The part's image bytes are cleared once
     * split, so each picture is split only when the shown part changes.
     */
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;

    /**
     * Milliseconds per video frame, from getFrameWaitTime. It is added to both frameTime and time
     * after each frame.
     */
    private double frameRate;
    /**
     * Seconds per audio frame of the current music source, set in applyTimestamp. It stays 0 until
     * a source with a known frame count is selected.
     */
    private double frameTimeSec;
    /**
     * Frames per second handed to the encoder, e.g. round(1000/40) = 25.
     */
    private int frameDelay;
    private long totalDuration;
    private boolean noAudio = true;

    /**
     * A newly constructed message defaults to type 3, which means finish.
     */
    public static class EncodeMessage {

        // 1 = video frame, 2 = audio sample, 3 = finish
        public EncodeMessage() {
            type = 3;
        }
        public int type;
        /**
         * For video, the frame time in milliseconds; for audio, musicTime. Either way it is cast
         * to long when encoded.
         */
        public double timestamp;
        /**
         * The shared cachedBitmap itself, not a copy, so it holds whatever drawFrame last wrote
         * into it.
         */
        public Bitmap bitmap;
        /**
         * For type 2, the PCM data from the current audio part's source.
         */
        public byte[] bytes;
    }

    /**
     * Created with capacity 1, so each put in encodeFrames waits until the command thread has
     * taken the previous message.
     */
    private BlockingQueue<EncodeMessage> commandQueue;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initEncoder() {
        paint = new Paint();
        this.projectData.createSaveFile();
        frameRate = projectData.getFrameWaitTime();
        frameDelay = (int) Math.round(1000 / frameRate);
        totalDuration = this.projectData.getDuration();

        final ResolutionLevel resolution = projectData.getResolution();
        float videoScale = projectData.getVideoScale();
        // The short side is resolution.width and videoScale sets the long side, e.g. 720 with
        // scale 1.5 gives 1080x720.
        if(videoScale > 1.0f){
            this.width = (int) (resolution.width * videoScale);
            this.height = resolution.width;
        }else{
            this.height = (int) (resolution.width / videoScale);
            this.width = resolution.width;
        }

        // Both sides are rounded to the nearest multiple of 16. For example, 1080 becomes
        // round(67.5)*16 = 1088, while 720 is kept.
        if(width % 16 > 0) {
            width = (int) (Math.round(width / 16.0f) * 16);
        }
        if(height % 16 > 0) {
            height = (int) (Math.round(height / 16.0f) * 16);
        }

        if(this.projectData.getMusicPartCount() > 0){
            noAudio = false;
        }

        // The bit rate scales with pixels per second, e.g. 1088*720*25.
        int bitRate = width * height * projectData.getFrameRate();
        // -1 when the project has no music part, 44100 otherwise.
        int audioBitrate = noAudio ? -1 : 44100;

        // Uses SurfaceVideoEncoder on API 21 and above, LegacyVideoEncoder below. Since the field
        // is typed LegacyVideoEncoder, SurfaceVideoEncoder must be a subtype of it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            encoder = new SurfaceVideoEncoder(width, height,frameDelay, audioBitrate, bitRate);
        }else{
            encoder = new LegacyVideoEncoder(width,height,frameDelay, audioBitrate, bitRate);
        }
    }

    public MediaCodecVideoRecorder(ProjectData projectData) {
        this.timeline = this.projectData = projectData;
        // Below API 18 initEncoder is skipped, so encoder stays null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initEncoder();
        }
        commandQueue = new LinkedBlockingDeque<>(1);
    }

    private LegacyVideoEncoder encoder;

    /**
     * Starts only the command thread. That thread prepares the encoder first and starts the encode
     * thread itself, so no frame is rendered for an encoder that failed to open.
     */
    @Override
    public void setCodingListener(final CodingListener codingListener) {
        this.codingListener = codingListener;

        commandThread = new Thread(new Runnable() {
            boolean imageErrorLogged = false;
            boolean sampleErrorLogged = false;

            @Override
            public void run() {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    // Opens the encoder on the save path; false means it could not start.
                    final boolean isStart = encoder.prepare(projectData.getSaveVideoPath());

                    if (!isStart) {
                        encoder.stop();
                        // The error is posted after 300 ms. The thread then returns without
                        // starting the encode thread or calling stopTimeline.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                codingListener.onError();
                            }
                        },300);
                        return;
                    }
                }

                // Started from this thread so that production begins only after prepare has
                // succeeded.
                startEncodeThread();

                while (true){
                    try {
                        EncodeMessage message = commandQueue.take();
                        if(message.type == 3){
                            break;
                        }else if (message.type == 1) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                // A false result is not retried. It is logged at most once per
                                // run, and only when a host activity exists.
                                boolean encodeImage = encoder.recordImage(message.bitmap, (long) message.timestamp);
                                if (!encodeImage) {

                                    if(!imageErrorLogged) {
                                        if (ProjectData.hostActivity != null) {
                                            ProjectData.hostActivity.logEvent("share",
                                                    "recorder error", "record image error");
                                            imageErrorLogged = true;
                                        }
                                    }
                                }
                            }

                        }else if (message.type == 2) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                // Writes the PCM bytes at musicTime. Failures are logged at most
                                // once, the same way as video failures.
                                boolean encodeImage = encoder.recordSample(message.bytes, (long) message.timestamp);

                                if (!encodeImage) {

                                    if(!sampleErrorLogged) {
                                        if (ProjectData.hostActivity != null) {
                                            ProjectData.hostActivity.logEvent("share",
                                                    "recorder error", "sample image error");
                                            sampleErrorLogged = true;
                                        }
                                    }
                                }
                            }
                        }
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the finish message, so every message queued before it has already
                // reached the encoder.
                stopTimeline();
            }
        });
        commandThread.setPriority(Thread.MAX_PRIORITY);
        commandThread.start();


    }

    /**
     * Raises running before the thread starts so the loop in encodeFrames begins. On an exception
     * it lowers running, posts onError, and sends a finish message so the command thread exits and
     * stopTimeline deletes the partial file.
     */
    private void startEncodeThread(){
        running = true;
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        encodeFrames();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    running = false;
                    postError();
                    try {
                        commandQueue.put(new EncodeMessage());
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }, "VideoCodeingThread");
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();
    }

    /**
     * Only lowers the flag. encodeFrames then stops, pads the audio and sends the finish message,
     * and stopTimeline deletes the output because running is false.
     */
    @Override
    public void stopCoding() {
        running = false;
    }

    /**
     * Skips silently when no listener was set.
     */
    private void postError() {
        if (codingListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codingListener.onError();
                }
            });
        }
    }

    private ReusablePixelBuffer pixelBuffer;
    private GPUImageRenderer renderer;

    /**
     * Producer loop on the encode thread. It renders count frames at frameRate spacing and puts
     * each one as a video message stamped with frameTime, interleaving batches of audio messages.
     * Afterwards it pads audio up to the project duration, releases the GPU objects and sends the
     * finish message.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void encodeFrames() {

        if (ProjectData.hostActivity != null) {
            ProjectData.hostActivity.logEvent("Share",
                    "recorder thread 2", "iniData");
        }

        if(codingListener != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codingListener.start();
                }
            });
        }

        time = 0;

        // -1 forces the first iteration to load and split the picture at time 0.
        int imageIndex = -1;
        pixelBuffer = new ReusablePixelBuffer(width, height);
        renderer = new GPUImageRenderer(new GPUImageNoFilter());

        listener = new PlayerListener(renderer, true, new PlayerListener.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                renderer.setFilter(filter);
            }
        });

        listener.setYuvInput(true);

        pixelBuffer.setRenderer(renderer);


        PicPart picPart = projectData.getPicPart(0);
        int imageWidth = picPart.getBmpWidth();
        int imageHeight = picPart.getBmpHeight();

        // A blur background is drawn by the listener itself; any other non-null background
        // supplies a bitmap.
        if(projectData.getBackground() instanceof BlurBackgroundRes){
            listener.setUseBgBlur(true);
        }else {
            listener.setUseBgBlur(false);
            if(projectData.getBackground() != null)
                listener.setBgImage(projectData.getBackground().getLocalImageBitmap());
        }

        listener.updateLayout(imageWidth, imageHeight, width, height, 0, picPart.getRotate(), picPart.isMirror(), picPart.isFlip());

        pixelBuffer.renderInBuffer();

        byte[][] arrays;
        int frameIndex = 0;
        int count = projectData.getFrameCount();
        int frame = 0;
        double frameTime = 0;

        long musicTime = 0;

        // time selects the picture part, and the frame count, not the music, fixes how many frames
        // are encoded.
        while (running && frame < count) {
            try {

                int index = projectData.getPicPartIndexAt((long) time);
                // Layout and YUV planes are refreshed only when the timeline moves to another
                // picture part.
                if (imageIndex != index) {
                    imageIndex = index;
                    picPart = projectData.getPicPart(index);
                    frameWidth = picPart.getBmpWidth();
                    frameHeight = picPart.getBmpHeight();

                    listener.updateLayout(frameWidth, frameHeight, width, height, 0, picPart.getRotate(), picPart.isMirror(), picPart.isFlip());
                    pixelBuffer.renderInBuffer();



                    byte[] bytes = picPart.getImageBytes();

                    // Needs a full 4:2:0 frame: w*h Y bytes plus w*h/4 each for U and V, so
                    // 640x480 needs 460800 bytes. If the bytes are missing or short, the previous
                    // planes stay in use.
                    if (bytes != null && bytes.length >= frameWidth * frameHeight * 3 / 2) {
                        // Held on the image array while it is copied and cleared, for any code
                        // that locks the same array.
                        synchronized (bytes) {
                            arrays = new byte[3][];
                            int pointPos = frameWidth * frameHeight;
                            int uvWidth = (int) (pointPos / 4.0f);
                            arrays[0] = Arrays.copyOfRange(bytes, 0, pointPos);
                            arrays[1] = Arrays.copyOfRange(bytes, pointPos, pointPos + uvWidth);
                            arrays[2] = Arrays.copyOfRange(bytes, pointPos + uvWidth, pointPos + uvWidth + uvWidth);

                            // Cleared right after copying, so later frames of this part rely only
                            // on yBuffer, uBuffer and vBuffer.
                            picPart.clearImageBytes();
                            yBuffer = ByteBuffer.wrap(arrays[0]);
                            yBuffer.position(0);
                            uBuffer = ByteBuffer.wrap(arrays[1]);
                            uBuffer.position(0);
                            vBuffer = ByteBuffer.wrap(arrays[2]);
                            vBuffer.position(0);
                        }

                    }
                }


                // Uploaded on every frame, even when unchanged, before the filters update and
                // drawFrame renders.
                listener.updateFrameToYUV(new java.nio.ByteBuffer[]{yBuffer, uBuffer, vBuffer}, frameWidth, frameHeight);

                updateFilter();
                drawFrame();

                EncodeMessage videoMessage = new EncodeMessage();
                videoMessage.type = 1;
                videoMessage.bitmap = cachedBitmap;
                videoMessage.timestamp = frameTime;
                commandQueue.put(videoMessage);

                frameIndex++;
                frame++;
                // frameTime and time advance together by frameRate: frameTime stamps the video,
                // and time picks the picture part.
                frameTime += frameRate;

                time += frameRate;
                // 如果开启音频采样了
                if (!noAudio) {
                    // On every 10th frame, up to 10 audio messages are queued, each carrying the
                    // current source's PCM and musicTime. musicTime then steps by
                    // frameTimeSec*1000, and the batch ends early at the project duration.
                    if(frame % 10 == 0){
                        for (int i = 0; i<10;) {

                            if(musicTime / 1000 >= projectData.getDuration()){
                                break;
                            }
                            applyTimestamp(musicTime / 1000);
                            // currentSegment is null where no music part covers this time, so no
                            // audio is queued there.
                            if(currentSegment != null){
                                EncodeMessage messager = new EncodeMessage();
                                messager.type = 2;
                                messager.bytes = currentSegment.getSource().getPcmData();
                                messager.timestamp = musicTime;
                                try {
                                    commandQueue.put(messager);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            musicTime += frameTimeSec * 1000;
                            i++;
                        }

                    }
                }

                final int progress = frameIndex;
                if(codingListener != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is reported in thousandths; for example, frame 250 of 1000
                            // reports 250.
                            codingListener.codingProgress(Math.round((float) progress / count * 1000.0f));
                        }
                    });
                }
            } catch(Exception e) {
                // Any failure ends the loop. running is lowered, so stopTimeline later deletes the
                // output, and onError is posted.
                e.printStackTrace();
                running = false;
                postError();
                break;
            }
        }

        // Pads audio after the last frame until musicTime/1000 reaches the project duration.
        if (!noAudio) {
            while (musicTime / 1000 < projectData.getDuration()) {
                applyTimestamp(musicTime / 1000);

                if(currentSegment != null){
                    EncodeMessage messager = new EncodeMessage();
                    messager.type = 2;
                    messager.bytes = currentSegment.getSource().getPcmData();
                    messager.timestamp = musicTime;
                    try {
                        commandQueue.put(messager);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Without a known audio frame length musicTime could not advance, so the loop
                // stops rather than repeating the same time.
                if (frameTimeSec <= 0) {
                    break;
                }
                musicTime += frameTimeSec * 1000;
            }
        }

        // GPU objects are released on the thread that created them, before the finish message.
        releasePixelBuffer();
        releaseRenderer();

        try {
            // 发结束命令
            EncodeMessage finishMessager = new EncodeMessage();
            finishMessager.type = 3;

            commandQueue.put(finishMessager);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio part whose source currently supplies PCM. applyTimestamp compares it by reference to
     * detect a switch.
     */
    private AudioPart currentSegment;

    /**
     * Picks the audio part playing at timestamp by matching the offset inside a containing music
     * part against cumulative durations. Example: with start 0, parts of 2000 and 4000, and
     * timestamp 2500, the offset of 2500 exceeds 2000 and falls in the second part. That part's
     * source then seeks to its start plus 500. A later matching music part overrides an earlier
     * one.
     */
    public void applyTimestamp(long timestamp) {

        if(projectData.getMusicParts() != null){
            long loofftime = Math.round(timestamp);
            boolean isAddMusic = false;
            for (int halfindex = 0; halfindex < projectData.getMusicParts().size(); halfindex++) {
                AddMusicPart part = projectData.getMusicParts().get(halfindex);

                if(part.contains(loofftime)){

                    List<AudioPart> parts = part.getAudioParts();
                    long mTime = loofftime - part.getStartTime();
                    long mtim = 0;
                    for (int index = 0; index < parts.size(); index++) {
                        mtim += parts.get(index).getDuration();
                        // Uses <= so an offset exactly on a boundary stays in the earlier part.
                        if (mTime <= mtim) {
                            isAddMusic = true;
                            // Seeks only when the part changes. Otherwise the source keeps
                            // producing PCM from where it is.
                            if(currentSegment != parts.get(index)){
                                currentSegment = parts.get(index);
                                long seekTime = currentSegment.getStartTime() + Math.round(mTime - (mtim - currentSegment.getDuration()));
                                parts.get(index).getSource().seekTo(seekTime);
                                MediaAudioSource source = currentSegment.getSource();
                                if(source.getFrameCount() != -1){
                                    // Milliseconds per audio frame divided by 1000. It is left
                                    // unchanged when the source reports -1 frames.
                                    frameTimeSec = source.getDurationMs() / source.getFrameCount();
                                    frameTimeSec = frameTimeSec / 1000.0f;
                                }

                            }
                            break;
                        }
                    }
                }
            }
            // Null tells the callers to queue no audio at this time.
            if(!isAddMusic){
                currentSegment = null;
            }
        }
    }

    /**
     * Runs on the command thread after the finish message. It releases the encoder, then rewinds
     * every video source once and the first audio part of each music part. Finally it either
     * deletes the output, if coding was stopped or failed, or posts stop.
     */
    @Override
    public void stopTimeline() {
        if (ProjectData.hostActivity != null) {
            ProjectData.hostActivity.logEvent("Share",
                    "recorder thread 2", "finish");
        }

        // The encoder is released on API 18 and above, then the reference is dropped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            encoder.release();
        }
        if (encoder != null) {
            encoder = null;
        }

        // Sources shared by several video parts are collected once, so each one is rewound only
        // once.
        List<MediaSource> sources = new ArrayList<>();
        for (VideoPart part : projectData.getVideoParts()) {
            if (sources.indexOf(part.getSource()) < 0) {
                sources.add(part.getSource());
            }
        }
        for (MediaSource source : sources) {
            source.seekVideo(0);
            source.seekAudio(0);
        }
        // rewind the first audio part of every music part
        if (projectData.getMusicPartCount() > 0) {
            for (AddMusicPart musicPart:projectData.getMusicParts()
            ) {
                if (musicPart.getAudioParts() != null && musicPart.getAudioParts().size() > 0) {
                    musicPart.getAudioParts().get(0).getSource().seekTo(0);
                }
            }
        }

        // running is false here after stopCoding or an encode failure, so no partial file stays at
        // the save path.
        if (!running) {
            String savePath = this.projectData.getSaveVideoPath();
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
        } else {
            if(codingListener != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        codingListener.stop();
                    }
                });
            }
        }
        running = false;
    }

    private Canvas canvas;
    private Paint paint;

    /**
     * Copies the current GPU output into cachedBitmap, creating the bitmap on first use or after
     * it was recycled, then paints overlays through drawOverlays on a new canvas.
     */
    private void drawFrame() {
        if(cachedBitmap == null || cachedBitmap.isRecycled()){
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        synchronized (cachedBitmap){

            IntBuffer bufferReuse = pixelBuffer.renderInBuffer();
            // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is
            // rewound to the first pixel first.
            bufferReuse.position(0);
            cachedBitmap.copyPixelsFromBuffer(bufferReuse);
            canvas = new Canvas(cachedBitmap);
            drawOverlays(canvas);
        }
    }

    /**
     * Frees the renderer's image and surface texture, then clears and releases the layout
     * listener. It is called on the encode thread after the last frame.
     */
    private void releaseRenderer() {

        if(renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }

        listener.clear();
        listener.release();

    }

    /**
     * The reset to null means a repeated call does nothing.
     */
    private void releasePixelBuffer() {
        if(pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }
}
