/*
 * Plays a project of still pictures frame by frame: each frame number maps to a time, the time to
 * a picture part, and that part's YUV420P bytes are split into three planes handed to every
 * FrameUpdater. play, pause and stop change flags under this object's lock and wake a background
 * PlayThread, which shows the current frame, advances it and sleeps one frame period outside the
 * lock. Listener callbacks and part-change events are posted to the main thread.
 */
package mobi.alriro.ffplayerlib.player;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.List;

import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.ProjectData;

/**
 * 图片幻灯片播放器: 按帧时间把当前图片的 YUV 画面送给 FrameUpdater
 */
public class SlideshowPlayer {

    public interface PartChangeListener {
        void onPartChange(SlideshowPlayer player);
    }

    private final ProjectData projectData;
    private final List<FrameUpdater> frameUpdaters;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoPlayListener playListener;
    private PartChangeListener partChangeListener;

    /**
     * When set, the play thread shows one frame and then pauses once, clearing the flag.
     */
    private boolean playedStartPause;
    private boolean multiThread;
    private boolean loopPlay;

    private volatile boolean playing;
    private volatile boolean preview;
    /**
     * Decides whether play reports start or resumePlay; stop and reaching the end reset it.
     */
    private boolean started;
    private PlayThread playThread;

    private int nowFrameNumber;
    private int nowPartIndex = -1;
    private PicPart nowPart;
    private ByteBuffer[] yuvBuffers;
    private int imageWidth;
    private int imageHeight;

    public SlideshowPlayer(ProjectData projectData, List<FrameUpdater> frameUpdaters) {
        this.projectData = projectData;
        this.frameUpdaters = frameUpdaters;
    }

    /** 载入第一帧 */
    public void prepare() {
        nowFrameNumber = 0;
        nowPartIndex = -1;
        showFrame(0);
    }

    public synchronized void play() {
        preview = false;
        // Playing from the last frame restarts at frame 0.
        if (nowFrameNumber >= getFrameCount() - 1) {
            nowFrameNumber = 0;
        }
        playing = true;
        // A thread is started only when none is alive; otherwise notifyAll below wakes the one
        // waiting for playing.
        if (playThread == null || !playThread.isAlive()) {
            playThread = new PlayThread();
            playThread.start();
        }
        final boolean resume = started;
        started = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (resume) {
                    playListener.resumePlay();
                } else {
                    playListener.start();
                }
            }
        });
        notifyAll();
    }

    public synchronized void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        post(new Runnable() {
            @Override
            public void run() {
                playListener.pause();
            }
        });
    }

    public synchronized void stop() {
        playing = false;
        started = false;
        // The thread just sees running turn false; notifyAll lets it leave its wait and exit, and
        // a later play starts a new one.
        if (playThread != null) {
            playThread.running = false;
            playThread = null;
        }
        nowFrameNumber = 0;
        notifyAll();
        post(new Runnable() {
            @Override
            public void run() {
                playListener.stop();
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    /** 是否在预览 (拖动定位) 状态 */
    public boolean isPreview() {
        return preview;
    }

    public void setPlayedStartPause(boolean playedStartPause) {
        this.playedStartPause = playedStartPause;
    }

    /** 播放时在另一个线程预先读取下一张图片 */
    public void setMultiThread(boolean multiThread) {
        this.multiThread = multiThread;
    }

    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    public void setPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setPartChangeListener(PartChangeListener partChangeListener) {
        this.partChangeListener = partChangeListener;
    }

    public PicPart getNowPart() {
        return nowPart;
    }

    public int getNowFrameNumber() {
        return nowFrameNumber;
    }

    /** 暂停并显示指定帧 */
    public void setPreviewFrameNumber(int frameNumber) {
        // Pausing first keeps the play thread from overwriting the chosen frame.
        pause();
        preview = true;
        nowFrameNumber = clampFrame(frameNumber);
        showFrame(nowFrameNumber);
    }

    /** @param progress 0 - 1000 */
    public void setPlayProgress(int progress) {
        // E.g. 250 frames at progress 500 give round(250 * 0.5) = 125.
        setPlayFrameNumber(Math.round(getFrameCount() * (progress / 1000f)));
    }

    public void setPlayFrameNumber(int frameNumber) {
        preview = false;
        nowFrameNumber = clampFrame(frameNumber);
        // While playing, the thread shows the new frame on its next step instead.
        if (!playing) {
            showFrame(nowFrameNumber);
        }
    }

    public void seekPlayTime(long time) {
        // Truncates: 1234 ms at 50 ms per frame is 24.68, giving frame 24.
        setPlayFrameNumber((int) (time / getFrameWaitTime()));
    }

    public int getVideoWidth() {
        return imageWidth;
    }

    public int getVideoHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return nowPart != null ? nowPart.getBmpWidth() : 0;
    }

    public int getImageHeight() {
        return nowPart != null ? nowPart.getBmpHeight() : 0;
    }

    private double getFrameWaitTime() {
        // Falls back to 50 ms when the project gives no positive value, so getFrameCount and
        // seekPlayTime never divide by zero.
        double wait = projectData.getFrameWaitTime();
        return wait > 0 ? wait : 50.0;
    }

    private int getFrameCount() {
        // E.g. 10000 ms at 40 ms per frame gives 250 frames.
        return (int) Math.round(projectData.getDuration() / getFrameWaitTime());
    }

    private int clampFrame(int frameNumber) {
        // Keeps the frame within 0 to count - 1; a count of 0 yields 0.
        return Math.max(0, Math.min(frameNumber, Math.max(0, getFrameCount() - 1)));
    }

    /** 把第 frameNumber 帧送给各个 FrameUpdater 并通知播放时间 */
    private synchronized void showFrame(int frameNumber) {
        // A project without pictures produces no frame and no callbacks.
        if (projectData.getPicPartCount() == 0) {
            return;
        }
        final long time = Math.round(frameNumber * getFrameWaitTime());
        final int index = projectData.getPicPartIndexAt(time);
        // Bytes are reloaded only when the frame crosses into another part.
        if (index != nowPartIndex) {
            loadPart(index);
        }
        if (yuvBuffers != null) {
            // Rewound because the same buffers are sent again on every frame.
            for (ByteBuffer b : yuvBuffers) {
                b.position(0);
            }
            for (FrameUpdater updater : frameUpdaters) {
                updater.updateFrameToYUV(yuvBuffers, imageWidth, imageHeight);
            }
        }
        // A part starts at the sum of the lengths of all earlier parts; lengths 3000 and 2000 put
        // part 2 at 5000 ms.
        long partStart = 0;
        for (int i = 0; i < index; i++) {
            partStart += projectData.getPicPart(i).getLengthInTime();
        }
        final long timeInPart = time - partStart;
        // Progress runs 0 to 1000: 2500 ms of 10000 ms gives 250; the max avoids dividing by a
        // zero duration.
        final int progress = (int) (time * 1000 / Math.max(1, projectData.getDuration()));
        post(new Runnable() {
            @Override
            public void run() {
                playListener.playTimeInPart(index, timeInPart);
                playListener.playProgress(progress);
                playListener.playTime(time, projectData.formatTime(time));
            }
        });
    }

    private void loadPart(int index) {
        nowPartIndex = index;
        nowPart = projectData.getPicPart(index);
        byte[] bytes = nowPart.getImageBytes();
        int w = nowPart.getBmpWidth();
        int h = nowPart.getBmpHeight();
        // YUV420P needs w*h luma bytes plus two chroma planes of w*h/4 each: 640x480 needs 307200
        // + 76800 + 76800 = 460800 bytes. Shorter or null data keeps the previous planes and size.
        if (bytes != null && bytes.length >= w * h * 3 / 2) {
            int ySize = w * h;
            int uvSize = ySize / 4;
            // slice makes each plane start at position 0 and end at its own length while sharing
            // the one byte array.
            yuvBuffers = new ByteBuffer[]{ByteBuffer.wrap(bytes, 0, ySize).slice(),
                    ByteBuffer.wrap(bytes, ySize, uvSize).slice(),
                    ByteBuffer.wrap(bytes, ySize + uvSize, uvSize).slice()};
            imageWidth = w;
            imageHeight = h;
        }
        // With multiThread on, reads the next part's bytes ahead of time on a separate thread.
        if (multiThread && index + 1 < projectData.getPicPartCount()) {
            final PicPart next = projectData.getPicPart(index + 1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    next.getImageBytes();
                }
            }).start();
        }
        if (partChangeListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    partChangeListener.onPartChange(SlideshowPlayer.this);
                }
            });
        }
    }

    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, so callbacks are dropped while no listener is
                // set.
                if (playListener != null) {
                    r.run();
                }
            }
        });
    }

    private class PlayThread extends Thread {
        volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                // Waits on the player's monitor until play or stop calls notifyAll.
                synchronized (SlideshowPlayer.this) {
                    while (running && !playing) {
                        try {
                            SlideshowPlayer.this.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!running) {
                        return;
                    }
                    showFrame(nowFrameNumber);
                    // Returns to the wait after showing one frame, without advancing.
                    if (playedStartPause) {
                        playedStartPause = false;
                        pause();
                        continue;
                    }
                    // At the last frame it loops to 0 or, without looping, stops and reports stop
                    // while nowFrameNumber stays on the last frame.
                    if (nowFrameNumber + 1 < getFrameCount()) {
                        nowFrameNumber++;
                    } else if (loopPlay) {
                        nowFrameNumber = 0;
                    } else {
                        playing = false;
                        started = false;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                playListener.stop();
                            }
                        });
                        continue;
                    }
                }
                // Sleeps outside the lock so pause, stop and seeks are not blocked; the delay is
                // one frame period however long showFrame took.
                try {
                    Thread.sleep(Math.round(getFrameWaitTime()));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
