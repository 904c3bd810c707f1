/*
 * Plays the video parts of a ProjectData playlist frame by frame on two background threads and
 * feeds each frame to FrameUpdater listeners. PlayThread walks the parts in order and paces frames
 * against the wall clock. For each frame it either decodes onto a SurfaceTexture through a
 * VideoDecoder or loads YUV or RGB pixels, and it posts time and progress to a VideoPlayListener
 * through the main Handler. DecodeThread reads audio samples from the same current source, mixes
 * in any music part under the current time and writes them to an AudioDevice. The threads share
 * currentSource, currentPart, currentTime, the inherited level and enabled flags, and the seek
 * fields. attachSurface must succeed before enable, disable or reset do anything.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.ChangeListener;
import mobi.alriro.ffplayerlib.core.MediaAudioSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.ToggleState;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoPart;

/**
 * Used for playing the frames manually.
 */
public class FramePlayer extends ToggleState {
    /**
     * Receives the previous part (or null for the first) and the newly entered part each time the
     * play loop moves into a part.
     */
    private ChangeListener changeListener;
    /**
     * Both threads are built unstarted by resetThreads; PlayThread starts DecodeThread itself. A
     * finished Thread cannot be started again, so they are replaced rather than restarted.
     */
    private PlayThread playThread;
    private DecodeThread decodeThread;
    private ProjectData playlist;
    private List<FrameUpdater> frameListeners;

    private MediaSource currentSource;//当前正在播放的source

    private VideoPart currentPart;
    private AudioPart currentSegment;

    private Bitmap bitmap;//一帧bitmap
    private ByteBuffer frameBuffer;//一帧bitmap的byteBuffer
    private byte[] rgbData;

    private int sampleRate;
    /**
     * DecodeThread reads this flag to re-seek the active music segment, then clears it, so audio
     * follows a source switch.
     */
    private boolean sourceChanged;//标记是否切换source了
    /**
     * Set on enable, on seeks and when a part restarts on the same source; DecodeThread re-seeks
     * music and restarts audio once, then clears it.
     */
    private boolean resumePending;
    private int mediaDuration;
    private boolean prepared = false;

    private VideoPlayListener listener;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the player, so every
     * listener callback posted here runs on that thread.
     */
    private Handler mainHandler = new Handler();

    private int videoWidth;
    private int videoHeight;

    private boolean stopCountdownActive;
    /**
     * Counted down once per playback frame step after startCountdownStop; playback is disabled
     * when it drops below zero.
     */
    private int stopCountdown;

    /**
     * Chooses the YUV plane path over the RGB bitmap path in renderFrame for sources that are not
     * a VideoDecoder.
     */
    private boolean useYuv = true;

    private byte[][] yuvPlanes;//YUV数据

    private int textureId;
    private SurfaceTexture surfaceTexture;
    /**
     * Gates the queued-seek branch of the play loop; while it is true, a pending queued seek keeps
     * the inner loop alive even past the last frame of a part.
     */
    private boolean seekAllowed = true;
    /**
     * Kept apart from currentSource so the seek branch can restart the GL decoder when the decoder
     * in use no longer belongs to the current source.
     */
    private VideoDecoder glSource;//当前播放的视频slice对应的source对象

    /**
     * One-shot: the first frame rendered with a part-relative level between 6 and 12 disables
     * playback and clears this flag.
     */
    private boolean pauseAtMark = false;

    /**
     * Keeps the given playlist and listener list by reference; nothing plays until attachSurface
     * finds a first video part.
     */
    public FramePlayer(ProjectData playlist, List<FrameUpdater> frameListeners) {
        this.playlist = playlist;
        this.frameListeners = frameListeners;
        seekQueue = new LinkedList<>();
    }

    /**
     * Returns without preparing when the playlist has no video part at index 0. Otherwise it opens
     * that part's source on the surface, builds fresh threads and marks the player prepared. It
     * starts playback only when visible.
     */
    public void attachSurface(int textureId, SurfaceTexture surfaceTexture) {
        currentPart = playlist.getVideoPart(0);
        if (currentPart == null) {
            return;
        }
        setSurface(textureId,surfaceTexture);
        resetThreads();
        prepared = true;
        if (isVisible()) {
            enable();
        }
    }

    /**
     * With a part already chosen, this reopens the part's source on the new surface through
     * switchSource, which releases the previous decoder first.
     */
    public void setSurface(int textureId, SurfaceTexture surfaceTexture) {
        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
        if (currentPart != null){
            switchSource(currentPart.getSource());
        }
    }

    /**
     * Reopens the current part's source on a new surface without moving to the start.
     * setLevel(level) re-seeks to the frame already reached, and the listeners redraw.
     */
    public void openSource(int textureId,SurfaceTexture surfaceTexture){
        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
        if (currentPart == null){
            return;
        }
        if (null != currentSource && currentSource instanceof VideoDecoder) {
            ((VideoDecoder) currentSource).releaseDecoder();
        }
        currentSource = currentPart.getSource();
        if (currentSource instanceof VideoDecoder){
            glSource = (VideoDecoder) currentSource;
            ((VideoDecoder) currentSource).startDecoder(surfaceTexture,textureId);
        }
        // Width and height size the YUV 4:2:0 planes: for 1280x720, Y gets 921600 bytes and U and
        // V each get 230400 bytes.
        videoWidth = currentSource.getWidth();
        videoHeight = currentSource.getHeight();
        yuvPlanes = new byte[3][];
        int ySize = videoWidth * videoHeight;
        yuvPlanes[0] = new byte[ySize];         //y
        yuvPlanes[1] = new byte[Math.round(ySize/4f)];  //u
        yuvPlanes[2] = new byte[Math.round(ySize/4f)];  //v
        sourceChanged = true;

        setLevel(level);
        for (FrameUpdater updater : frameListeners) {
            updater.update();
        }
    }

    /**
     * Rewinds the old source, swaps in the new one and rebuilds the YUV planes, but does not start
     * a GL decoder. The seek branch calls it right after switchSource.
     */
    private void loadSource(MediaSource source) {
        seekAndNotify(0);
        currentSource = source;
        setLevel(0);
        videoWidth = currentSource.getWidth();
        videoHeight = currentSource.getHeight();
        yuvPlanes = new byte[3][];
        int ySize = videoWidth * videoHeight;
        yuvPlanes[0] = new byte[ySize];         //y
        yuvPlanes[1] = new byte[Math.round(ySize/4f)];  //u
        yuvPlanes[2] = new byte[Math.round(ySize/4f)];  //v
        sourceChanged = true;
    }

    /**
     * Releases the old GL decoder before seeking so only one decoder holds the surface. On the
     * first call currentSource is null, so seekAndNotify returns at once and nothing is released.
     * A VideoDecoder source then starts decoding into the stored texture. The position resets to
     * frame 0 of the part and the YUV planes are sized to the new dimensions.
     */
    private void switchSource(MediaSource source) {
        if (null != currentSource && currentSource instanceof VideoDecoder) {
            ((VideoDecoder) currentSource).releaseDecoder();
        }
        seekAndNotify(0);
        currentSource = source;
        if (currentSource instanceof VideoDecoder){
            glSource = (VideoDecoder) currentSource;
            ((VideoDecoder) currentSource).startDecoder(surfaceTexture,textureId);
        }
        setLevel(0);
        videoWidth = currentSource.getWidth();
        videoHeight = currentSource.getHeight();
        yuvPlanes = new byte[3][];
        int ySize = videoWidth * videoHeight;
        yuvPlanes[0] = new byte[ySize];         //y
        yuvPlanes[1] = new byte[Math.round(ySize/4f)];  //u
        yuvPlanes[2] = new byte[Math.round(ySize/4f)];  //v
        sourceChanged = true;
    }

    private double frameDuration;
    private float partSpeed;

    /**
     * Must run after currentPart changes. The sleep step offset is the wait time rounded to whole
     * milliseconds, so 33.3 ms becomes 33 ms.
     */
    private void updateFrameRate(){
        frameDuration = currentPart.getFrameWaitTime();
        partSpeed = currentPart.getFrameRate();
        offset = Math.round(frameDuration);
    }

    /**
     * stopLoop only clears the running flags and does not wait for the old threads to exit. Needs
     * a non-null currentSource for the thread name and the audio settings.
     */
    private void resetThreads() {
        if (null != playThread) {
            playThread.stopLoop();
            playThread = null;
        }
        if (null != decodeThread) {
            decodeThread.stopLoop();
            decodeThread = null;
        }
        playThread = new PlayThread();
        playThread.setName(currentSource.getPath());
        playThread.setPriority(Thread.MAX_PRIORITY);
        decodeThread = new DecodeThread();
        // The value read through getBitDepth becomes the sample rate of the AudioDevice, which is
        // always configured for 2 channels.
        sampleRate = currentSource.getBitDepth();
        if (mediaDuration == -1) {
            mediaDuration = currentSource.getAudioChannels();
        }
        decodeThread.configure(sampleRate, 2);
    }

    public VideoPart getCurrentPart() {
        return currentPart;
    }

    /**
     * Returns the frame index inside the current part, not across the playlist, since the play
     * loop resets level at each part.
     */
    public int getPosition() {
        return level;
    }

    /**
     * Reports whether a queued seek is pending, not whether a seekToTime target is being handled.
     */
    public boolean isSeeking() {
        return seekQueued;
    }

    /**
     * A null bitmap returns false. renderFrame passes that on, and the play loop then skips the
     * progress post and just steps and re-seeks.
     */
    private boolean notifyFrame(Bitmap bitmap) {
        if (null == bitmap) {
            return false;
        }
        if (frameListeners != null) {
            for (FrameUpdater updater : frameListeners) {
                updater.updateFrame(bitmap);
            }
        }
        return true;
    }

    /**
     * Wraps the planes in fresh ByteBuffers on each call, without copying. Always returns true,
     * even when a plane is missing and nothing is pushed.
     */
    private boolean notifyYuvFrame(byte[][] yuvFrame){
        if (frameListeners != null) {
            if (yuvFrame != null && yuvFrame[0] != null && yuvFrame[1] != null && yuvFrame[2] != null){
                ByteBuffer[] indices = {ByteBuffer.wrap(yuvFrame[0]),
                        ByteBuffer.wrap(yuvFrame[1]),
                        ByteBuffer.wrap(yuvFrame[2])};
                for (FrameUpdater updater : frameListeners) {
                    updater.updateFrameToYUV(indices,videoWidth,videoHeight);
                }
            }
        }
        return true;
    }

    /**
     * Takes pos relative to the current part and adds the part's start frame to seek the source;
     * for example, pos 10 in a part starting at frame 200 seeks frame 210. Resetting the play
     * thread's clock stops the pacing code from treating the jump as lag and skipping frames.
     * Before any source exists the call is ignored, and then level is not updated either.
     */
    @Override
    public void setLevel(int pos) {
        if (null == currentSource) {
            return;
        }
        super.setLevel(pos);
        pos += currentPart.getStartFrame();
        if (currentSource instanceof VideoDecoder){
            ((VideoDecoder)currentSource).seekToFrame(pos,true);
        }
        currentSource.seekVideo(pos);
        if (null != playThread) {
            playThread.startTime = System.currentTimeMillis();
            playThread.accumulatedTime = 0;
        }
        if (currentSource.hasAudio()) {
            currentSource.seekAudio(pos);
        }
    }

    /**
     * Same as setLevel except that the VideoDecoder seek is called with false instead of true. It
     * is not an override, so the source switch code uses it to rewind.
     */
    public void seekAndNotify(int pos){
        if (null == currentSource) {
            return;
        }
        super.setLevel(pos);
        pos += currentPart.getStartFrame();
        if (currentSource instanceof VideoDecoder){
            ((VideoDecoder)currentSource).seekToFrame(pos,false);
        }
        currentSource.seekVideo(pos);
        if (null != playThread) {
            playThread.startTime = System.currentTimeMillis();
            playThread.accumulatedTime = 0;
        }
        if (currentSource.hasAudio()) {
            currentSource.seekAudio(pos);
        }
    }

    /**
     * Does nothing until attachSurface has prepared the player.
     */
    @Override
    public void enable() {
        if(!prepared) {
            return;
        }
        super.enable();
        if (null != playThread && playThread.running) {
            // Resuming a running loop moves the pacing start to now, so time spent paused is not
            // counted as lag.
            playThread.startTime = System.currentTimeMillis();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.resumePlay();
                    }
                }
            });
        } else if (null != playThread && !playThread.isRunning()) {
            // A finished thread cannot be started again, so fresh threads are built first. The
            // catch covers start on a thread that is already started but has not yet set running.
            if (playThread.getState() == Thread.State.TERMINATED) {
                resetThreads();
            }
            try {
                playThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
        // Makes DecodeThread re-seek the music and restart audio on its next pass.
        resumePending = true;
        // Enabling cancels queued seeks: the flag is cleared and any positions still waiting are
        // dropped.
        if (seekQueued) {
            seekQueued = false;
            synchronized (seekQueue) {
                seekQueue.clear();
            }
        }
    }

    /**
     * The pause callback is posted to the Handler's thread, so it arrives after this call returns.
     */
    @Override
    public void disable() {
        if(!prepared) {
            return;
        }
        super.disable();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.pause();
                }
            }
        });
    }

    /**
     * Stops both loops and reopens the current source by path. playThread and decodeThread are
     * non-null here because prepared is set only after resetThreads.
     */
    @Override
    public void reset() {
        if(!prepared) {
            return;
        }
        super.reset();
        playThread.stopLoop();
        decodeThread.stopLoop();
        if (null != currentSource) {
            currentSource.close();
            currentSource.open(currentSource.getPath());
        }
    }

    /**
     * @param position range from 0 to 1000
     */
    public void seekByPermille(int position) {
        if (null == playlist || null == playThread) {
            return;
        }
        // Scales a permille value to a playlist-wide frame: 250 of 3000 frames gives frame 750.
        int pos = (int) (playlist.getFrameCount() * (position / 1000.0f));
        seekToTime(pos);
    }

    /**
     * Converts milliseconds to a playlist-wide frame index through the playlist, then seeks like
     * seekToTime.
     */
    public void seekMillis(long time) {
        int pos = playlist.getFrameIndexAt(time);
        seekToTime(pos);
    }

    /**
     * @param time in frame count
     */
    public void seekToTime(int time) {
        // The target counts frames across the whole playlist. The play loop maps it to a part on
        // its next pass; if the loop has ended, fresh threads are built and started first.
        if (null == playlist || null == playThread) {
            return;
        }

        if (!playThread.running) {
            resetThreads();
            playThread.start();
        }
        seekTargetFrame = time;
        seekingTime = true;
    }

    /**
     * The first queued seek pauses playback. Each later position goes to the front of the deque,
     * and the play loop takes only the newest one and discards the rest.
     */
    public void queueSeekPermille(int position) {
        if (!seekQueued) {
            seekQueued = true;
            disable();
        }
        int pos = (int) (playlist.getFrameCount() * (position / 1000.0f));
        synchronized (seekQueue) {
            seekQueue.addFirst(pos);
        }
    }

    /**
     * Same as queueSeekPermille but takes a playlist-wide frame index directly.
     */
    public void queueSeek(int time) {
        if (!seekQueued) {
            seekQueued = true;
            disable();
        }
        synchronized (seekQueue) {
            seekQueue.addFirst(time);
        }
    }

    /**
     * Rewinds to the start, then lets six more frame steps play before disabling, since the count
     * goes 5, 4, 3, 2, 1, 0, -1.
     */
    public void startCountdownStop() {
        seekByPermille(0);
        stopCountdown = 5;
        stopCountdownActive = true;
    }

    public String getDurationText() {
        return playlist.formatTime(playlist.getDuration());
    }

    public MediaSource getCurrentSource() {
        return currentSource;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /* helper fields */
    private boolean seekingTime;
    private boolean seekQueued;
    private int seekTargetFrame;//要定位到的帧数
    private Deque<Integer> seekQueue;
    private double partOffset;//一个slice在总进度条上的起始偏移位置
    private double currentTime;//当前播放的毫秒数，相对于总进度条来计算的，比如1秒，指的是第一秒时刻

    public int getVideoWidth(){
        if (null != currentSource){
            return currentSource.getWidth();
        }
        return 0;
    }

    public int getVideoHeight(){
        if (null != currentSource){
            return currentSource.getHeight();
        }
        return 0;
    }

    /**
     * Frees the frame buffers but leaves the threads running. renderFrame checks the YUV planes
     * for null, so YUV frames are skipped until a source switch allocates them again.
     */
    public void release(){
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = null;
            rgbData = null;
            yuvPlanes = null;
            frameBuffer = null;
    }

    /**
     * Reads and writes the visible field inherited from ToggleState; attachSurface starts playback
     * only when it is true.
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setListener(VideoPlayListener listener) {
        this.listener = listener;
    }

    public void setPauseAtMark(boolean pauseAtMark) {
        this.pauseAtMark = pauseAtMark;
    }

    /**
     * running becomes true only once run begins and false on stopLoop. Subclass loops check it
     * between steps, so a stop takes effect at the next check.
     */
    private class LoopThread extends Thread {
        protected boolean running = false;

        /**
         * Non-positive waits return at once; an interrupt is printed and the sleep ends early.
         */
        protected void sleepQuietly(long ms) {
            if (ms <= 0){
                return;
            }
            try {
                sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            running = true;
        }

        public boolean isRunning() {
            return running;
        }

        public void stopLoop() {
            running = false;
        }
    }

    /**
     * startTime and accumulatedTime together measure drift: wall time since startTime minus the
     * total duration of frames already counted.
     */
    private class PlayThread extends LoopThread {
        private long startTime = 0;
        private double accumulatedTime = 0;//经过累加的已经播放过的时长

        /**
         * Raises the thread to display priority before playing. Then it starts the audio thread,
         * announces start and plays the parts from index 0.
         */
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            super.run();
            if (null == playlist) {
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.start();
                    }
                }
            });

            if (decodeThread != null && !decodeThread.isRunning()) {
                try {
                    decodeThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            level = 0;

            int index = 0;
            while (running && index < playlist.getVideoPartCount()) {
                VideoPart prePart = currentPart;
                currentPart = playlist.getVideoPart(index);
                // A new source is opened and rewound. When the same source continues, it is
                // re-seeked to the new part's start, and audio is flagged to resume.
                if (currentSource != currentPart.getSource()) {
                    switchSource(currentPart.getSource());
                } else {
                    setLevel(0);
                    resumePending = true;
                }
                updateFrameRate();
                if (changeListener != null) {
                    changeListener.onChange(index != 0 ? playlist.getVideoPart(index - 1) : null, currentPart);
                }

                startTime = System.currentTimeMillis();

                level = 0;
                // Runs until the part's frames are used up, but stays in the loop while a queued
                // seek is pending even after the last frame.
                while (running && (level < currentPart.getFrameCount() || (seekAllowed && seekQueued))) {
                    if (seekAllowed && seekQueued) {
                        int seekTime;
                        boolean needSeek = false;
                        // Only the newest queued position is used, and the others are dropped. An
                        // empty queue leaves needSeek false, so the loop just idles.
                        synchronized (seekQueue) {
                            if (!seekQueue.isEmpty()) {
                                needSeek = true;
                                seekTime = seekQueue.removeFirst();
                                if (!seekQueue.isEmpty()) {
                                    seekQueue.clear();
                                }
                            } else {
                                seekTime = 0;
                            }
                        }

                        int timeOff = 0;
                        if (needSeek) {
                            seekingTime = true;
                            seekTargetFrame = seekTime;

                            partOffset = 0;
                            // Maps the playlist-wide frame to a part by subtracting earlier parts'
                            // frame counts. With parts of 100 and 200 frames, frame 150 misses
                            // part 0 and becomes local frame 50 in part 1. partOffset gathers the
                            // earlier parts' durations.
                            for (int i = 0; i < playlist.getVideoPartCount(); ++i) {
                                VideoPart p = playlist.getVideoPart(i);
                                int frameTime = seekTime - timeOff;
                                if (p.containsFrame(p.getStartFrame() + frameTime)) {
                                    currentPart = p;
                                    if (currentSource != currentPart.getSource()) {
                                        switchSource(currentPart.getSource());
                                        loadSource(currentPart.getSource());
                                    }
                                    updateFrameRate();
                                    if (changeListener != null) {
                                        changeListener.onChange(index != 0 ? playlist.getVideoPart(index - 1) : null, currentPart);
                                    }
                                    index = i;
                                    seekTime = frameTime;
                                    break;
                                } else {
                                    // include the last frame, if the target frame cannot be found
                                    if (i != playlist.getVideoPartCount() - 1) {
                                        timeOff += p.getFrameCount();
                                        partOffset += p.getPartDuration();
                                    }
                                }
                            }

                            if (!running) {
                                return;
                            }

                            // Seeks the source directly rather than through setLevel, so the
                            // pacing clock is left untouched while paused for queued seeks.
                            currentSource.seekVideo(currentPart.getStartFrame() + seekTime);
                            level = seekTime;
                            currentTime = level * frameDuration + partOffset;
                            // Loads and pushes the sought frame at once so the preview shows it
                            // even though playback is disabled.
                            if (yuvPlanes != null && yuvPlanes[0] != null && yuvPlanes[1] != null && yuvPlanes[2] != null) {
                                currentSource.loadYuvFrame(yuvPlanes);
                                notifyYuvFrame(yuvPlanes);
                            }
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //update playing time
                                        double seekingTime = currentTime;
                                        if (seekingTime <= playlist.getDuration()) {
                                            String timeText = playlist.formatTime(seekingTime);
                                            listener.playTime(Math.round(seekingTime), timeText);
                                        }
                                    }
                                });
                            }
                        }
                        // Sleeps one frame interval whether or not a position was taken, so an
                        // empty queue does not spin.
                        sleepQuietly(offset);
                    } else {
                        // While paused the clock keeps moving to now, so resuming does not trigger
                        // the frame-skip catch-up.
                        if (!enabled) {
                            sleepQuietly(offset);
                            startTime = System.currentTimeMillis();
                            accumulatedTime = 0;
                            continue;
                        }
                        // Handles a seekToTime target with the same part mapping as queued seeks.
                        // It restarts the GL decoder when the source is unchanged but the decoder
                        // in use belongs to another source.
                        if (seekingTime) {
                            seekingTime = false;
                            resumePending = true;
                            partOffset = 0;

                            int timeOff = 0;

                            for (int i = 0; i < playlist.getVideoPartCount(); ++i) {
                                VideoPart p = playlist.getVideoPart(i);
                                int seekTime = seekTargetFrame - timeOff;
                                if (p.containsFrame(p.getStartFrame() + seekTime)) {

                                    index = i;
                                    currentPart = p;
                                    MediaSource tSource = p.getSource();
                                    if (currentSource != tSource) {
                                        switchSource(tSource);
                                    } else {
                                        if (tSource instanceof VideoDecoder && glSource != tSource) {
                                            if (glSource != null){
                                                glSource.releaseDecoder();
                                            }
                                            glSource = (VideoDecoder) currentSource;
                                            ((VideoDecoder) currentSource).startDecoder(surfaceTexture,textureId);
                                        }
                                    }
                                    seekTargetFrame = seekTime;
                                    break;
                                } else {
                                    timeOff += p.getFrameCount();
                                    partOffset += p.getPartDuration();
                                }
                            }

                            // setLevel seeks video and audio and resets the pacing clock. The
                            // target is then cleared for the next seek.
                            setLevel(seekTargetFrame);
                            seekTargetFrame = 0;
                            currentTime = level * frameDuration + partOffset;

                            sleepQuietly(offset);
                        } else if (running) {
                            // This local startTime times only the current frame and hides the
                            // thread-wide field, which is reached through this.startTime below.
                            long startTime = System.currentTimeMillis();
                            if (!enabled) {
                                continue;
                            }
                            boolean canToupdateBitmap = renderFrame(currentSource);
                            // The time on the whole playlist is the part-relative frame times the
                            // frame interval plus the earlier parts' durations: frame 30 at 40 ms
                            // with 5000 ms before gives 6200 ms.
                            currentTime = level * frameDuration + partOffset;

                            if (6 <= level && level <= 12 && pauseAtMark) {
                                pauseAtMark = false;
                                disable();
                            }
                            if (canToupdateBitmap) {
                                final int partNo = index;
                                // The callback drops out if a seek started before it ran, so stale
                                // progress is not shown. Progress is in permille of the playlist
                                // duration.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (seekingTime)
                                            return;
                                        if (listener != null){
                                            double pt = currentTime;
                                            listener.playTimeInPart(partNo,level*frameDuration);
                                            double progress = pt / playlist.getDuration() * 1000;
                                            listener.playProgress((int)progress);
                                            String timeText = playlist.formatTime(pt);
                                            listener.playTime(Math.round(pt), timeText);
                                        }
                                    }
                                });
                                ++level;
                                accumulatedTime += frameDuration;
                                // waitTime is what remains of one frame interval after rendering:
                                // with offset 40 and 10 ms spent, it is 30.
                                long waitTime = offset - System.currentTimeMillis() + startTime;
                                if (waitTime < 0) {
                                    waitTime = 0;
                                }
                                // A positive drift within one frame shortens the wait. Drift
                                // beyond one frame skips frames: 100 ms at 40 ms per frame rounds
                                // 2.5 to 3 and skips 5 frames, because the loop runs to frameCount
                                // + 1 inclusive. A negative drift, meaning playback is ahead,
                                // lengthens the wait.
                                long playTime = System.currentTimeMillis() - this.startTime - (long)accumulatedTime;
                                if (playTime > 0 && playTime <= frameDuration) {
                                    waitTime -= playTime;
                                    if (waitTime < 0){
                                        waitTime = 0;
                                    }
                                } else if(playTime > frameDuration){
                                    long times = System.currentTimeMillis();
                                    int frameCount = Math.round((float)(playTime / frameDuration));
                                    for (int i = 0; i <= frameCount + 1; i++) {
                                        currentSource.skipFrame();
                                        accumulatedTime += frameDuration;
                                        ++level;
                                    }
                                    waitTime = 0;
                                } else if(playTime < 0) {
                                    waitTime += Math.abs(playTime);
                                }
                                if (waitTime != 0) {
                                    sleepQuietly(waitTime);
                                }
                            } else {
                                // When nothing was delivered, the loop steps past the frame and
                                // re-seeks to it, which also resets the pacing clock.
                                ++level;
                                setLevel(level);
                            }
                            if (stopCountdownActive) {
                                --stopCountdown;
                                if (stopCountdown < 0) {
                                    stopCountdownActive = false;
                                    disable();
                                }
                            }
                        } else {
                            // A stop during a part returns without posting stop to the listener.
                            return;
                        }
                    }
                }
                // Adds the finished part's duration so currentTime stays continuous into the next
                // part.
                partOffset += currentPart.getPartDuration();
                ++index;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.stop();
                    }
                }
            });
            // After the last part, clearing the audio thread's flag ends its loop as well.
            running = false;
            if (decodeThread != null) {
                decodeThread.running = false;
            }
        }

        /**
         * A VideoDecoder source draws the frame straight onto the surface texture, and the
         * listeners are then asked to redraw; this path always reports success. Other sources fill
         * the YUV planes, or fill the RGB buffer and copy it into the bitmap, and report what the
         * notify call returned.
         */
        private boolean renderFrame(final MediaSource source){
            boolean canToupdateBitmap = true;
            if (source instanceof VideoDecoder){
                ((VideoDecoder) source).decodeFrameAt(currentPart.getStartFrame() + level);
                for(FrameUpdater frameUpdater : frameListeners){
                    frameUpdater.update();
                }
            } else {
                if (useYuv) {
                    if (yuvPlanes != null && yuvPlanes[0] != null && yuvPlanes[1] != null && yuvPlanes[2] != null) {
                        source.loadYuvFrame(yuvPlanes);
                        canToupdateBitmap = notifyYuvFrame(yuvPlanes);
                    }
                }else {
                    if (rgbData != null){
                        source.loadFrame(rgbData);
                        frameBuffer = ByteBuffer.wrap(rgbData);
                    }
                    if(bitmap != null){
                        synchronized (bitmap) {
                            if (bitmap.isRecycled()) {
                                // A recycled bitmap is rebuilt as RGB_565 at the current video
                                // size before pixels are copied into it.
                                bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
                            }
                            bitmap.copyPixelsFromBuffer(frameBuffer);
                            canToupdateBitmap = notifyFrame(bitmap);
                        }
                    }
                }
            }
            return canToupdateBitmap;
        }
    }

    /**
     * Turns the current source's audio into samples for an AudioDevice. It mixes in the music part
     * under the current playback time and applies the playlist's volume values.
     */
    private class DecodeThread extends LoopThread {

        private Queue<Buffer> bufferQueue;
        private AudioDevice sink;

        public DecodeThread() {
            bufferQueue = new LinkedList();
        }

        /**
         * Must run before start, since run writes to the sink made here; resetThreads does this.
         */
        public void configure(int sampleRate, int channel) {
            sink = new AudioDevice(sampleRate, channel);
        }

        /**
         * Waits one frame interval first so the play thread can set up the source. It then repeats
         * for each pass: match music to the time, set the audio values, then read and write
         * samples.
         */
        @Override
        public void run() {
            super.run();
            sleepQuietly(offset);
            while (running) {
                if (!enabled) {
                    sleepQuietly(offset);
                    continue;
                }
                // Music parts are matched by the play thread's current time in milliseconds on the
                // playlist timeline.
                long time = Math.round(currentTime);
                if (null != currentSource) {
                    boolean hitMusic = false;
                    for (AddMusicPart musicPart : playlist.getMusicParts()) {
                        if (null == musicPart || !musicPart.contains(time)) {
                            continue;
                        }
                        long audioTime = time - musicPart.getStartTime();
                        long audioEndTime = 0;

                        AudioPart audioPart;
                        // Finds the segment whose running total of end times covers audioTime.
                        // With end times 3000 and 5000 and audioTime 4000, the second segment
                        // matches. Its start time is shifted by 4000 - (8000 - 5000) = 1000.
                        for (int i = 0; i < musicPart.getAudioParts().size(); i++) {
                            audioPart = musicPart.getAudioParts().get(i);
                            if (null == audioPart) {
                                continue;
                            }
                            audioEndTime += audioPart.getEndTime();
                            if (audioTime <= audioEndTime) {
                                // Re-seeks only after a source change, a resume or a move to
                                // another segment. Otherwise it just re-applies the playlist
                                // values when they changed, so the music is not restarted on every
                                // pass.
                                if (sourceChanged || resumePending || currentSegment != audioPart) {
                                    currentSegment = audioPart;
                                    long segmentTime = currentSegment.getStartTime();
                                    segmentTime += Math.round(audioTime - (audioEndTime - currentSegment.getEndTime()));
                                    currentSegment.getSource().seekTo(segmentTime);
                                    currentSource.setEffect(currentSegment.getSource());
                                    currentSource.setSpeed(playlist.getVideoVolume());
                                    currentSegment.getSource().setSpeed(playlist.getMusicVolume());
                                    currentSource.playAudio();
                                    resumePending = false;
                                    sourceChanged = false;
                                } else if (currentSource.getSpeed() != playlist.getVideoVolume() || currentSegment.getSource().getSpeed() != playlist.getMusicVolume()) {
                                    currentSource.setSpeed(playlist.getVideoVolume());
                                    currentSegment.getSource().setSpeed(playlist.getMusicVolume());
                                    currentSource.playAudio();
                                }

                                break;
                            }
                        }

                        hitMusic = true;
                        break;
                    }

                    // Outside any music part, the effect is detached. The last segment is rewound
                    // and forgotten, so entering it again re-seeks it.
                    if (!hitMusic) {
                        if (null != currentSource.getEffect()) {
                            currentSource.setEffect((MediaAudioSource) null);
                            currentSource.setSpeed(playlist.getVideoVolume());
                            currentSource.playAudio();
                        } else if (currentSource.getSpeed() != playlist.getVideoVolume()) {
                            currentSource.setSpeed(playlist.getVideoVolume());
                            currentSource.playAudio();
                        }
                        if (null != currentSegment) {
                            currentSegment.getSource().seekTo(currentSegment.getStartTime());
                            currentSegment = null;
                        }
                    }

                    int state;
                    byte[] data;
                    try {
                        if (!enabled) {
                            continue;
                        }

                        // Keeps the source's volume equal to the part's play speed value and
                        // restarts audio when it changes.
                        if (currentPart.getPlaySpeed() != currentSource.getVolume()) {
                            currentSource.setVolume(currentPart.getPlaySpeed());
                            currentSource.playAudio();
                        }

                        // Pulls 1024-sample chunks into the sink until the source returns null or
                        // reports decode state 3, 1 or -1.
                        do {
                            data = currentSource.readSamples(1024);
                            if (null == data) {
                                break;
                            }
                            sink.write(data);
                            state = currentSource.getDecodeState();
                        } while (state != 3
                                && state != 1
                                && state != -1);
                    } catch (Exception e) {
                        // A failure during reading or writing is printed and the loop moves to its
                        // next pass instead of ending the thread.
                        e.printStackTrace();
                        continue;
                    }
                }
            }
        }

        /**
         * Clears the flag first, then releases the sink; the run loop may still be mid-write when
         * this happens.
         */
        @Override
        public void stopLoop() {
            super.stopLoop();
            if (sink != null) {
                sink.release();
            }
        }
    }
}
