/*
 * Decodes the video track of a file with MediaCodec onto a Surface built from a caller's
 * SurfaceTexture, one frame per call. open picks the track and startDecoder creates the codec.
 * decodeFrameAt, skipFrame and the seek methods then feed samples through feedInputSample and take
 * decoded frames through collectBuffers and fillBufferInfo. Those helpers share two queues of
 * buffer indexes: free input slots, and decoded outputs waiting to be rendered or dropped.
 * releaseDecoder drops only the codec so startDecoder can run again, while close also releases the
 * extractor and the texture.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Video data source
 */
public class VideoDecoder extends MediaSource {

    protected MediaCodec codec;
    protected MediaExtractor extractor = new MediaExtractor();
    protected String mimeType;
    protected MediaFormat trackFormat;
    /**
     * Track duration in milliseconds, from the format's KEY_DURATION in microseconds.
     */
    protected long durationMs;

    /**
     * Set once the extractor runs out of samples and the end flag is queued; decoding stops until
     * a seek or startDecoder clears it.
     */
    protected boolean endOfStream;
    /**
     * Holds frameIdx * frameDurationMs from the last decodeFrameAt, on the same scale as
     * durationMs.
     */
    protected double positionSec;
    /**
     * Input slot indexes taken from the codec and not yet filled; feedInputSample locks on this
     * queue.
     */
    protected Queue<Integer> freeInputIndexes;
    /**
     * Decoded output indexes in dequeue order; cleared on flush because the codec reclaims all
     * buffers.
     */
    protected Queue<Integer> readyOutputIndexes;
    /**
     * Indexed by output buffer index, each entry holding the info returned when that buffer was
     * dequeued.
     */
    private MediaCodec.BufferInfo[] outputBufferInfos;
    private ByteBuffer[] outputBuffers;
    private ByteBuffer[] inputBuffers;
    /**
     * Shared by all instances and raised by each open, giving each session a number for the log.
     */
    private static int sessionCount = 0;
    private int sessionId;

    protected SurfaceTexture surfaceTexture;
    protected int textureId;

    public VideoDecoder() {

    }

    /**
     * Creates a new extractor, unselects every track, then selects the first whose MIME type
     * contains video/, keeping its format and duration for startDecoder. Failures are only
     * printed.
     */
    @Override
    public void open(String path) {

        sessionCount += 1;
        sessionId = sessionCount;
        super.open(path);
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(this.path);
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                extractor.unselectTrack(i);
            }

            for (int i = 0; i < numTracks; ++i) {
                trackFormat = extractor.getTrackFormat(i);
                mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.contains("video/")) {
                    extractor.selectTrack(i);
                    durationMs = trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 开启视频解码
     *
     * @param texture 视频要输出的 surface
     */
    public synchronized boolean startDecoder(SurfaceTexture texture, int srcTextureId) {
        // Any earlier codec is stopped first, so this can run again on a new texture. A null
        // texture returns true with no codec, and the decode methods then return early.
        releaseDecoder();
        positionSec = 0;
        surfaceTexture = texture;
        if (surfaceTexture == null) {
            return true;
        }
        textureId = srcTextureId;
        try {
            codec = MediaCodec.createDecoderByType(mimeType);
            // Output goes straight to a Surface over the texture, so a frame is shown by releasing
            // its buffer with render true.
            codec.configure(trackFormat, new Surface(texture), null, 0);
            codec.start();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            outputBufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];
            freeInputIndexes = new ArrayDeque<>(outputBuffers.length);
            readyOutputIndexes = new ArrayDeque<>(inputBuffers.length);
            Log.i("MyData", " createDecoderByType " + srcTextureId + " name " + path);
        } catch (Exception e) {
            e.printStackTrace();
            releaseDecoder();
            endOfStream = false;
            return false;
        }
        endOfStream = false;
        return true;
    }

    /**
     * 释放解码器
     */
    public void releaseDecoder() {
        positionSec = 0;
        if (codec != null) {
            try {
                // Stop and release each get their own try, so release still runs when stop throws;
                // the extractor stays open.
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        codec = null;
    }

    /**
     * seek 到指定帧
     *
     * @param frameIdx 帧下标
     * @return 当前位置与目标帧相差超过5帧时返回 true
     */
    public boolean seekToFrame(int frameIdx, boolean renderOnly) {
        try {
            if (extractor != null && frameIdx < this.getTotalFrames()) {
                // Frame start in microseconds: frame 30 at 40 ms per frame gives 30 * 40 * 1000 =
                // 1,200,000, and the extractor moves to the sync frame at or before it.
                long seekTo = Math.round(frameIdx * frameDurationMs * 1000); //毫秒转化为微秒
                extractor.seekTo(seekTo, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                if (codec != null) {
                    // Flushing hands every buffer back to the codec, so held indexes no longer
                    // apply.
                    codec.flush();
                    freeInputIndexes.clear();
                    readyOutputIndexes.clear();
                }
                endOfStream = false;
                // With renderOnly, decoding runs forward from the sync frame, rendering each
                // frame, until the next sample lies past the target.
                if (codec != null && renderOnly) {
                    drainPendingFrame();
                    int notsize = 0;
                    int exCount = 0;
                    if (extractor != null) {
                        // getSampleTime gives -1 once samples run out, which still passes this
                        // test. The loop therefore ends on a counter: 300 passes in a row with
                        // nothing ready, or 600 passes with output.
                        while (extractor.getSampleTime() <= seekTo) {
                            synchronized (extractor){
                                if (extractor == null||codec == null)
                                    break;
                                // The extractor advances only when the sample was queued, so a
                                // sample is retried when no input slot was free.
                                if (feedInputSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags()))
                                    extractor.advance();
                                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                fillBufferInfo(bufferInfo);
                                if (bufferInfo.size == 0) {
                                    notsize++;
                                    if (notsize > 300)
                                        break;
                                } else {
                                    notsize = 0;
                                    collectBuffers();

                                    if (!readyOutputIndexes.isEmpty()) {
                                        try {
                                            int index = readyOutputIndexes.remove();
                                            codec.releaseOutputBuffer(index, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    exCount ++;
                                    if (exCount > 600)
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The seek never moves positionSec, so this is true when the last decoded position is over
        // five frames from the target: at 40 ms per frame, 0 against frame 10 gives 400 > 200.
        return Math.abs(positionSec - frameIdx * frameDurationMs) > frameDurationMs * 5;
    }


    public interface FrameCallback {
        public void onFrame();
    }

    /**
     * Performs the same seek as seekToFrame, but frameCallback runs after each pass that found
     * output. An IllegalStateException from releaseOutputBuffer here ends the whole seek through
     * the outer catch.
     */
    public boolean seekToFrameWithCallback(int frameIdx, boolean renderOnly,
                                           FrameCallback frameCallback) {
        try {
            if (extractor != null && frameIdx < this.getTotalFrames()) {
                {
                    long seekTo = Math.round(frameIdx * frameDurationMs * 1000); //毫秒转化为微秒
                    extractor.seekTo(seekTo, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    if (codec != null) {
                        codec.flush();
                        freeInputIndexes.clear();
                        readyOutputIndexes.clear();
                    }
                    endOfStream = false;
                    if (codec != null && renderOnly) {
                        drainPendingFrame();
                        int notsize = 0;
                        int exCount = 0;
                        if (extractor != null) {
                            Log.i("MyData", " for.....1 " + extractor.getSampleTime() + "  time us " + seekTo);
                            while (extractor.getSampleTime() <= seekTo) {
                                synchronized (extractor) {
                                    if (extractor == null||codec == null)
                                        break;
                                    if (feedInputSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags()))
                                        extractor.advance();
                                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                    fillBufferInfo(bufferInfo);
                                    if (bufferInfo.size == 0) {
                                        notsize++;
                                        if (notsize > 300)
                                            break;

                                    } else {
                                        notsize = 0;
                                        collectBuffers();

                                        if (!readyOutputIndexes.isEmpty()) {
                                            int index = readyOutputIndexes.remove();
                                            codec.releaseOutputBuffer(index, true);
                                        }
                                            if (frameCallback != null)
                                                frameCallback.onFrame();

                                        exCount ++;

                                        if(exCount>600)
                                            break;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return Math.abs(positionSec - frameIdx * frameDurationMs) > frameDurationMs * 5;
    }


    /**
     * Decodes one sample and releases the head output without rendering. It does nothing at end of
     * stream or when no input slot is free.
     */
    @Override
    public synchronized void skipFrame() {

        try {
            if (endOfStream) {
                return;
            } else if (!feedInputSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags())) {
                return;
            }
            extractor.advance();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Called for its collectBuffers step; the copied info is unused.
            fillBufferInfo(bufferInfo);
            if (!readyOutputIndexes.isEmpty()) {
                codec.releaseOutputBuffer(readyOutputIndexes.remove(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Under the codec lock, queues the current sample without advancing the extractor and renders
     * at most one ready output.
     */
    public void drainPendingFrame() {
        if (codec == null || extractor == null) return;
        synchronized (codec) {
            feedInputSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags());
            fillBufferInfo(new MediaCodec.BufferInfo());
            collectBuffers();

            {
                if (!readyOutputIndexes.isEmpty()) {
                    int index = readyOutputIndexes.remove();
                    if (codec != null)
                        codec.releaseOutputBuffer(index, true);
                }
            }

        }

    }

    /**
     * 解码 渲染 一帧
     *
     * @return 返回当前进度
     */
    public synchronized long decodeFrameAt(int frameIdx) {
        if (endOfStream) return 0;
        if (codec == null || extractor == null) {
            return 0;
        }
        // Set before the checks below, so seekToFrame compares against this frame even when
        // nothing gets decoded.
        positionSec = frameIdx * frameDurationMs;

        // Stops near the end: frame 249 at 40 ms is 9960, which is at least 9961 - 2 for a 9961 ms
        // track.
        if (positionSec >= durationMs - 2) {
            return 0;
        }
        long progress = 0;
        try {
            if (endOfStream) {
                return 0;
            } else if (feedInputSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags())) {
                extractor.advance();
            }

            // feedInputSample may have just reached the end of the samples, in which case nothing
            // is drained.
            boolean b = true;
                if (endOfStream) b = false;
            if (b) {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                fillBufferInfo(bufferInfo);

                // No ready output yields 0. Otherwise the head frame is rendered and its time
                // returned in milliseconds, so 1,234,000 us gives 1234; any exception gives -1.
                if (bufferInfo.size == 0) {
                    b = false;
                } else {
                    collectBuffers();

                    if (!readyOutputIndexes.isEmpty()) {

                        int index = readyOutputIndexes.remove();
                        codec.releaseOutputBuffer(index, true);
                        progress = bufferInfo.presentationTimeUs / 1000;
                    }
                }
            }
        } catch (Exception e) {
            progress = -1;
            Log.i("MyData", " catch " + sessionId + " path " + path);

            e.printStackTrace();
        }
        return progress;
    }

    public boolean feedInputSample(MediaExtractor extractor, long sampleTime, int sampleFlags) {
        if (this.extractor == null || codec == null) {
            return false;
        }
        // Copies the reference so the null check and the lock use the same queue even if
        // startDecoder replaces the field.
        Queue<Integer> tmpFreeInputIndexes = freeInputIndexes;
        if (tmpFreeInputIndexes == null) return false;
        synchronized (tmpFreeInputIndexes) {
            if (!tmpFreeInputIndexes.isEmpty()) {
                int index = tmpFreeInputIndexes.remove();
                // A size of 0 or less means no sample is left: the slot is queued empty with the
                // end flag, and false keeps the caller from advancing.
                int size = extractor.readSampleData(inputBuffers[index], 0);
                if (size <= 0) {
                    endOfStream = true;
                    try {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                // True once a slot was used, even if queueing threw; false when no slot was free.
                try {
                    codec.queueInputBuffer(index, 0, size, sampleTime, sampleFlags);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    protected boolean fillBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        if (extractor == null || codec == null || readyOutputIndexes == null) {
            return false;
        }
        // Collects first, then copies the head's info without removing it; the caller removes the
        // index on release. It returns false and leaves bufferInfo untouched when nothing is
        // ready.
        collectBuffers();
        if (readyOutputIndexes == null) return false;
        synchronized (readyOutputIndexes) {
            if (!readyOutputIndexes.isEmpty()) {
                int index = readyOutputIndexes.peek();
                MediaCodec.BufferInfo outInfo = outputBufferInfos[index];
                bufferInfo.set(outInfo.offset, outInfo.size, outInfo.presentationTimeUs, outInfo.flags);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes, with zero timeout so it never waits, every input slot and every decoded output the
     * codec has ready, until INFO_TRY_AGAIN_LATER.
     */
    public void collectBuffers() {
        if (extractor == null || codec == null) {
            return;
        }
        while (true) {
            int index = codec.dequeueInputBuffer(0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
            freeInputIndexes.add(index);
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Subsequent data will conform to new format.
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Held indexes no longer match, so the array and info table are rebuilt and ready
                // outputs dropped.
                outputBuffers = codec.getOutputBuffers();
                outputBufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];
                readyOutputIndexes.clear();
            } else if (index < 0) {
                // Seek methods catch this IllegalStateException; decodeFrameAt turns it into -1.
                throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
            } else {
                outputBufferInfos[index] = bufferInfo;
                readyOutputIndexes.add(index);
                // each ready output buffer keeps its own info
                bufferInfo = new MediaCodec.BufferInfo();
            }
        }
    }

    /**
     * With the extractor null afterwards, the decode methods return early and the seeks skip
     * straight to their final comparison.
     */
    @Override
    public synchronized void close() {
        super.close();
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec.release();
        }
        codec = null;
        if (extractor != null)
            extractor.release();
        extractor = null;

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        positionSec = 0;
    }
}
