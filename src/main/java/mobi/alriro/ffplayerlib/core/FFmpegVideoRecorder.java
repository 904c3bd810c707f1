/*
 * Renders each frame of the project's picture timeline on the GPU and writes it, with the
 * project's music, to the save path through an FFmpegFrameRecorder. The recorder is configured and
 * started in the constructor, and setCodingListener is what starts encoding, by launching two
 * threads. The encode thread runs encodeFrames: it draws frames into cachedBitmap, copies them to
 * byte arrays, and puts video and audio messages on a one-slot queue. The command thread takes
 * each message and hands it to the recorder. A finish message ends the command thread, which then
 * calls stopTimeline to close the file, rewind the sources and report the outcome.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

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
 * 使用 FFmpegFrameRecorder 把工程的画面和音乐编码成视频文件
 */

public class FFmpegVideoRecorder extends VideoFrameRenderer  {

    /**
     * Receives start, progress and stop callbacks. Each of them is posted through handler rather
     * than called from the worker threads.
     */
    CodingListener codingListener;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the recorder, and listener callbacks run there.
     */
    private Handler handler = new Handler();


    private Thread commandThread;
    private Thread encodeThread;
    /**
     * Set true by setCodingListener and false by stopCoding. encodeFrames stops when it turns
     * false, and stopTimeline reads it to choose between deleting the output and reporting
     * success.
     */
    private boolean running;

    /**
     * Milliseconds between frames, as returned by getFrameWaitTime. A value of 40 gives 25 fps in
     * initRecorder and advances time by 40 per frame.
     */
    private double frameRate;
    /**
     * Length of one audio frame of the current music source, computed in applyTimestamp. It stays
     * 0 until a source with a known frame count is selected.
     */
    private double frameInterval;

    private long totalDuration;

    Canvas canvas;
    private Paint paint;

    private boolean noAudio = true;


    /**
     * Unit of work passed from the encode thread to the command thread. A freshly constructed
     * message has type 3, so new RecordMessage() on its own is a finish command.
     */
    public static class RecordMessage {

        // 1 = video frame, 2 = audio sample, 3 = finish
        public RecordMessage() {
            type = 3;
        }
        public int type;
        /**
         * For type 1, a private copy of one ARGB frame; the other types leave it null.
         */
        public byte[] data;
    }

    /**
     * Created with capacity 1, so each put in encodeFrames blocks until the command thread has
     * taken the previous message. This keeps rendering at most one message ahead of encoding.
     */
    private BlockingQueue<RecordMessage> commandQueue;
    /**
     * Reused staging area of width*height*4 bytes, 4 bytes per ARGB_8888 pixel. Each rendered
     * frame is copied in here before being cloned into a message.
     */
    private byte[] frameBytes;

    /**
     * The save file is created and the recorder started here, before any listener is set.
     */
    public FFmpegVideoRecorder(ProjectData projectData) {
        this.timeline = this.projectData = projectData;
        initRecorder();
        commandQueue = new LinkedBlockingDeque<>(1);
    }

    private FFmpegFrameRecorder recorder;

    private void initRecorder() {
        paint = new Paint();
        this.projectData.createSaveFile();
        frameRate = projectData.getFrameWaitTime();
        totalDuration = this.projectData.getDuration();

        final ResolutionLevel resolution = projectData.getResolution();
        float videoScale = projectData.getVideoScale();
        // The output's short side is resolution.width and videoScale sets the long side. With
        // width 720, scale 1.5 gives 1080x720 and scale 0.5 gives 720x1440.
        if(videoScale > 1.0f){
            this.width = (int) (resolution.width * videoScale);
            this.height = resolution.width;
        }else{
            this.height = (int) (resolution.width / videoScale);
            this.width = resolution.width;
        }

        frameBytes = new byte[width * height * 4];

        recorder = new  FFmpegFrameRecorder(this.projectData.getSaveVideoPath(), width, height);

        // Audio is produced only when the project has at least one music part. Otherwise noAudio
        // stays true and encodeFrames queues no audio messages.
        if(this.projectData.getMusicPartCount() > 0){
            noAudio = false;
        }

        // configure the recorder and start it
        recorder.setSampleRate(44100);
        // Converts the frame spacing in milliseconds to frames per second, e.g. 1000/40 = 25.
        recorder.setFrameRate(1000.0 / frameRate);
        recorder.setVideoBitrate(projectData.getFrameIndex());
        recorder.setVideoQuality((double) resolution.crf);
        recorder.setAudioQuality(6.0);
        // Mono output at 44100 Hz. The samples come from the audio grabber that applyTimestamp
        // attaches later.
        recorder.setAudioChannels(1);
        recorder.start();
    }

    /**
     * Storing the listener also starts coding. running is raised first so that the loop in
     * encodeFrames runs, then the producer and consumer threads are started.
     */
    @Override
    public void setCodingListener(CodingListener codingListener) {
        this.codingListener = codingListener;
        running = true;
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    encodeFrames();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure the finish message is still sent, so the command thread
                    // leaves its loop and stopTimeline runs. Without it the command thread would
                    // wait in take indefinitely.
                    try {
                        commandQueue.put(new RecordMessage());
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }, "VideoCodeingThread");
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();

        commandThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs until a type 3 message arrives. An interrupt is only printed, and the loop
                // goes back to waiting.
                while (true){
                    try {
                        RecordMessage message = commandQueue.take();
                        if(message.type == 3){
                            break;
                        }else if (message.type == 1) {
                            synchronized (message.data) {
                                // The message's own data array is encoded, so later renders into
                                // frameBytes cannot change it.
                                recorder.recordImage(message.data);
                            }
                        }else if (message.type == 2) {
                            synchronized (recorder) {
                                // No sample bytes travel in the message. The recorder pulls audio
                                // from the grabber that applyTimestamp attached and positioned.
                                recorder.recordAudioFromAudioGrabber();
                            }
                        }
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on the command thread once the finish message is taken. Because the queue
                // is FIFO, every frame queued before it has already been written.
                stopTimeline();
            }
        });
        commandThread.setPriority(Thread.MAX_PRIORITY);
        commandThread.start();
    }
    /**
     * Only lowers the flag. encodeFrames finishes its current frame, pads the audio and sends the
     * finish message, and stopTimeline then deletes the partial file because running is false.
     */
    @Override
    public void stopCoding() {
        running = false;
    }

    private ReusablePixelBuffer pixelBuffer;
    private GPUImageRenderer renderer;

    /**
     * Producer loop on the encode thread. It renders count frames, advancing time by frameRate
     * each, and interleaves batches of audio messages every 10th frame. Afterwards it pads audio
     * up to the project duration, releases the GPU objects and sends the finish message.
     */
    private void encodeFrames() {
        if(codingListener != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codingListener.start();
                }
            });
        }
        if (ProjectData.hostActivity != null) {
            ProjectData.hostActivity.logEvent("Share",
                    "recorder thread", "iniData");
        }

        time = 0;

        // The pixel buffer and renderer are created on this thread, and every later renderInBuffer
        // call also happens on it.
        pixelBuffer = new ReusablePixelBuffer(width, height);
        renderer = new GPUImageRenderer(new GPUImageNoFilter());

        listener = new PlayerListener(renderer, new PlayerListener.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                renderer.setFilter(filter);
            }
        });

        // Picture parts supply planar YUV 4:2:0 bytes, which are split below into separate Y, U
        // and V buffers.
        listener.setYuvInput(true);

        pixelBuffer.setRenderer(renderer);


        // Index of the picture part whose layout is loaded. It starts at part 0, which is laid out
        // before the loop.
        int picIndex = 0;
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
        // The loop length comes from the project's frame count, so the frame count, not the music,
        // fixes the video length.
        int count = projectData.getFrameCount();
        int frame = 0;
        long musictime = 0;
        while (running && frame < count) {
            try {
                // time, advanced in frameRate units, selects which picture part is shown for this
                // frame.
                int index = projectData.getPicPartIndexAt((long) time);
                if (picIndex != index) {
                    // Image bytes of the part being left are cleared before switching. The range
                    // check keeps an out-of-range index away from getPicPart.
                    if (picIndex >= 0 && picIndex < projectData.getPicPartCount()) {
                        PicPart picPart1 = projectData.getPicPart(picIndex);
                        picPart1.clearImageBytes();
                    }
                    picIndex = index;
                    picPart = projectData.getPicPart(picIndex);
                    int picWidth = picPart.getBmpWidth();
                    int picHeight = picPart.getBmpHeight();
                    listener.updateLayout(picWidth, picHeight, width, height, 0, picPart.getRotate(), picPart.isMirror(), picPart.isFlip());
                    pixelBuffer.renderInBuffer();
                }

                picPart = projectData.getPicPart(picIndex);
                byte[] imageBytes = picPart.getImageBytes();
                int picWidth = picPart.getBmpWidth();
                int picHeight = picPart.getBmpHeight();

                // Uploads only when the bytes hold a full 4:2:0 frame. For example, 640x480 needs
                // 307200 Y bytes plus 76800 each for U and V, 460800 in all.
                if (imageBytes != null && imageBytes.length >= picWidth * picHeight * 3 / 2) {
                    arrays = new byte[3][];
                    int pointPos = picWidth * picHeight;
                    int uvWidth = (int) (pointPos / 4.0f);
                    arrays[0] = Arrays.copyOfRange(imageBytes, 0, pointPos);
                    arrays[1] = Arrays.copyOfRange(imageBytes, pointPos, pointPos + uvWidth);
                    arrays[2] = Arrays.copyOfRange(imageBytes, pointPos + uvWidth, pointPos + uvWidth + uvWidth);

                    java.nio.ByteBuffer y = ByteBuffer.wrap(arrays[0]);
                    java.nio.ByteBuffer u = ByteBuffer.wrap(arrays[1]);
                    java.nio.ByteBuffer v = ByteBuffer.wrap(arrays[2]);
                    listener.updateFrameToYUV(new java.nio.ByteBuffer[]{y, u, v}, picWidth, picHeight);

                }

                updateFilter();
                renderFrame();

                RecordMessage videoMessage = new RecordMessage();

                // cachedBitmap's pixels are copied into frameBytes and then cloned. frameBytes is
                // refilled on the next frame while the command thread may still be encoding this
                // one.
                synchronized (frameBytes) {
                    ByteBuffer imageBuffer = ByteBuffer.wrap(frameBytes);
                    cachedBitmap.copyPixelsToBuffer(imageBuffer);

                    videoMessage.type = 1;
                    videoMessage.data = frameBytes.clone();
                }

                // Blocks while the previous message still occupies the one-slot queue.
                commandQueue.put(videoMessage);

                frameIndex++;
                frame++;

                projectData.getFrameWaitTime();
                time += frameRate;
                // 如果开启音频采样了
                if(!noAudio){
                    // On every 10th frame, up to 10 audio messages are queued, and musictime steps
                    // by frameInterval*1000 after each one. The batch stops early once
                    // musictime/1000 reaches the project duration.
                    if (frame % 10 == 0) {
                        for (int i = 0; i < 10; ) {

                            if (musictime / 1000 >= projectData.getDuration()) {
                                break;
                            }
                            applyTimestamp(musictime / 1000);
                            // sample is null when no music part covers this time, so gaps in the
                            // music produce no audio message.
                            if (sample != null) {
                                RecordMessage audioMessager = new RecordMessage();
                                audioMessager.type = 2;
                                try {
                                    commandQueue.put(audioMessager);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            musictime += frameInterval * 1000;
                            i++;
                        }

                    }
                }

                // Copied to an effectively final local so the posted runnable reports this frame's
                // number.
                int finalFrame = frameIndex;
                if(codingListener != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is reported in thousandths; for example, frame 250 of 1000
                            // reports 250.
                            codingListener.codingProgress(Math.round((float) finalFrame / count * 1000.0f));
                        }
                    });
                }
            } catch(Exception e) {
                e.printStackTrace();
                // Counting the failed frame keeps the loop moving toward count instead of retrying
                // the same frame repeatedly.
                frame++;
            }
        }

        // Pads audio after the last frame until musictime/1000 reaches the project duration. The
        // step falls back to frameRate when frameInterval is not positive, so the loop still ends
        // if no source ever set an interval.
        if(!noAudio){
            while (musictime / 1000 < projectData.getDuration()) {
                applyTimestamp(musictime / 1000);
                if (sample != null) {
                    RecordMessage audioMessager = new RecordMessage();
                    audioMessager.type = 2;
                    try {
                        commandQueue.put(audioMessager);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                musictime += (frameInterval > 0 ? frameInterval : frameRate) * 1000;
            }
        }

        // GPU objects are released here on the thread that created them, before the finish message
        // is sent.
        releasePixelBuffer();
        releaseRenderer();

        // 发结束命令
        RecordMessage finishMessager = new RecordMessage();
        try {
            commandQueue.put(finishMessager);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Audio part currently bound to the recorder's grabber. applyTimestamp compares it by
     * reference to detect a switch.
     */
    private AudioPart sample;

    /**
     * Finds the audio part under timestamp by matching the offset inside a containing music part
     * against the running sum of its audio parts' durations. Example: with start 1000, parts of
     * 3000 and 5000, and timestamp 5000, the offset is 4000. It passes the first sum of 3000 and
     * lands in the second (sum 8000), so the source seeks to that part's start plus 4000-3000 =
     * 1000. A later matching music part overrides an earlier one.
     */
    public void applyTimestamp(long timestamp) {

        if(projectData.getMusicParts() != null){
            long loofftime = Math.round(timestamp);
            boolean isAddMusic = false;
            for (int halfindex = 0; halfindex < projectData.getMusicParts().size(); halfindex++) {
                AddMusicPart part = projectData.getMusicParts().get(halfindex);

                if(part.contains(loofftime)){

                    List<AudioPart> _half = part.getAudioParts();
                    long mTime = loofftime - part.getStartTime();
                    long mtim = 0;
                    for (int index = 0; index < _half.size(); index++) {
                        mtim += _half.get(index).getDuration();
                        // Uses <= so an offset exactly on a boundary stays in the earlier part.
                        if (mTime <= mtim) {
                            isAddMusic = true;
                            // Seeking and grabber rebinding happen only when the part changes.
                            // While the part stays the same, the grabber keeps reading onward from
                            // its current position.
                            if(sample != _half.get(index)){
                                sample = _half.get(index);
                                long seekTime = sample.getStartTime() + Math.round(mTime - (mtim - sample.getDuration()));
                                _half.get(index).getSource().seekTo(seekTime);
                                MediaAudioSource source = sample.getSource();
                                recorder.setAudioGrabber(source.getGrabber());
                                if(source.getFrameCount() != -1){
                                    // Milliseconds per audio frame divided by 1000. It is left
                                    // unchanged when the source reports -1 frames.
                                    frameInterval = source.getDurationMs() / source.getFrameCount();
                                    frameInterval = frameInterval / 1000.0f;
                                }

                            }
                            break;
                        }
                    }
                }
            }
            // Null tells the callers to queue no audio at this time.
            if(!isAddMusic){
                sample = null;
            }
        }
    }

    /**
     * Stops the recorder, then rewinds every video source once and the first audio part of each
     * music part. It then either deletes the output, if coding was stopped, or posts stop to the
     * listener.
     */
    @Override
    public void stopTimeline() {
        // The null check and reset keep a second call from stopping the recorder again.
        if (recorder != null) {

            recorder.stop();
            recorder = null;
        }

        if (ProjectData.hostActivity != null) {
            ProjectData.hostActivity.logEvent("Share",
                    "recorder thread", "finish");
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

        // running is false here after stopCoding, so a cancelled export leaves no partial file at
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

    /**
     * Frees the renderer's image and surface texture, then clears and releases the layout
     * listener.
     */
    private void releaseRenderer() {
        if(renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }

        listener.clear();
        listener.release();

    }

    private void releasePixelBuffer() {
        if(pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }

    /**
     * Draws the current GPU output into cachedBitmap, then paints overlays on top through
     * drawOverlays. The bitmap and its canvas are created on first use or after the bitmap was
     * recycled.
     */
    private void renderFrame() {
        if(cachedBitmap == null || cachedBitmap.isRecycled()){
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(cachedBitmap);
        }

        // Held while the pixels are replaced and overlays drawn, for any code that locks the same
        // bitmap.
        synchronized (cachedBitmap){

            IntBuffer bufferReuse = pixelBuffer.renderInBuffer();
            cachedBitmap.copyPixelsFromBuffer(bufferReuse);
            canvas = new Canvas(cachedBitmap);
            drawOverlays(canvas);
        }


    }
}
