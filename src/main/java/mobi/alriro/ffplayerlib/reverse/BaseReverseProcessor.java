/*
 * Prepares and runs a job that plays a video clip backwards, forwards, or both, with an optional
 * audio mix. The actual decoding and mixing steps are left to subclasses. Calling
 * setCodingListener is what starts the job: it works out the output size, frame rate, audio timing
 * and timeOffset from timeline, clip, mediaInfo and tracks. It then calls initDecoder and
 * startProcessing, which runs the subclass steps on a new thread in an order set by order and
 * mode. finish and releaseClip then run after those steps. Subclasses read the protected fields
 * that this base computes.
 */
package mobi.alriro.ffplayerlib.reverse;

import android.graphics.Matrix;
import android.os.Handler;

import java.util.List;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.CodingController;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.MediaAudioSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.ResolutionLevel;
import mobi.alriro.ffplayerlib.core.VideoPart;

public abstract class BaseReverseProcessor implements CodingController {

    protected Handler handler;
    protected CodingListener listener;
    protected ProjectData timeline;
    protected AddMusicPart tracks;
    protected long timeOffset;
    protected ReverseOrder order;
    protected ReverseMode mode;
    protected VideoPart clip;
    protected double durationSec;
    protected double startTime;
    protected int sourceWidth;
    protected int sourceHeight;
    protected int targetWidth;
    protected int targetHeight;
    protected int cropWidth;
    protected int cropHeight;
    protected int frameRate;
    protected float speedRatio;
    protected MediaSource mediaInfo;

    /**
     * Needs timeline, clip, mediaInfo and handler set beforehand, and tracks too in ADD_MUSIC
     * mode. It also creates the save file and launches the processing thread.
     */
    @Override
    public void setCodingListener(CodingListener listener) {
        this.listener = listener;
        timeline.createSaveFile();

        sourceWidth = mediaInfo.getWidth();
        sourceHeight = mediaInfo.getHeight();

        // Get target resolution
        targetWidth = sourceWidth;
        targetHeight = sourceHeight;
        ResolutionLevel resolution = timeline.getResolution();
        float videoScale = clip.getSource().getAspectRatio();
        // The shorter side takes resolution.width and the longer side scales by the aspect ratio.
        // For example, width 720 and aspect 1.7778 give 1280×720, while a portrait aspect of
        // 0.5625 gives 720×1280.
        if (videoScale > 1) {
            targetWidth = (int) (resolution.width * videoScale);
            targetHeight = resolution.width;
        } else {
            targetHeight = (int) (resolution.width / videoScale);
            targetWidth = resolution.width;
        }
        // Rounds to the nearest multiple of 16; for example, 1080 becomes 1080/16 = 67.5, which
        // rounds to 68 and gives 1088.
        if (targetWidth % 16 > 0) {
            targetWidth = (int) (Math.round(targetWidth / 16f) * 16);
        }
        if (targetHeight % 16 > 0) {
            targetHeight = (int) (Math.round(targetHeight / 16f) * 16);
        }

        // Get frame rate
        frameRate = (int) (mediaInfo.getFps() + 0.5f);

        // Get start time
        startTime = mediaInfo.getFrameDurationMs();
        // Get duration
        if (tracks != null) {
            // Only the first audio part is used. durationSec is the audio duration in ms divided
            // by the frame count, then divided by 1000. speedRatio scales audio frames to video
            // frames by the duration ratio; for example, a 10000 ms video, 20000 ms of audio, 1000
            // audio frames and 300 video frames give 0.5 × 1000 / 300 ≈ 1.667.
            AudioPart addMusicPart = tracks.getAudioParts().get(0);
            MediaAudioSource mediaAudioSource = addMusicPart.getSource();
            mediaAudioSource.getFrameCount();
            durationSec = (double) mediaAudioSource.getDurationMs() / mediaAudioSource.getFrameCount();
            durationSec /= 1000.0;
            double uniformScale = (double) mediaInfo.getDuration() / mediaAudioSource.getDurationMs();
            speedRatio = (float) (uniformScale * mediaAudioSource.getFrameCount() / mediaInfo.getTotalFrames());
        } else if (mode != ReverseMode.NONE && mediaInfo.getAudioSampleRate() != -1){
            durationSec = (double) mediaInfo.getDuration() / mediaInfo.getAudioSampleRate();
            durationSec /= 1000.0;
            speedRatio = mediaInfo.getAudioSampleRate() / (float) mediaInfo.getTotalFrames();
        }
        // timeOffset only grows here and is never reset, so it adds to any value set beforehand.
        // The REVERSE order counts the clip's frames once. Any other order, NONE included, counts
        // them twice because the clip is emitted twice. Reverse audio adds the same count again
        // scaled by speedRatio, and added music adds the track's sample count once.
        if (order == ReverseOrder.REVERSE) {
            timeOffset += clip.getFrameCount();
            if (mode == ReverseMode.REVERSE) {
                timeOffset += clip.getFrameCount() * speedRatio;
            } else if (mode == ReverseMode.ADD_MUSIC) {
                timeOffset += tracks.getSampleCount();
            }
        } else {
            timeOffset += 2 * clip.getFrameCount();
            if (mode == ReverseMode.REVERSE) {
                timeOffset += 2 * clip.getFrameCount() * speedRatio;
            } else if (mode == ReverseMode.ADD_MUSIC) {
                timeOffset += tracks.getSampleCount();
            }
        }

        // Must run after the target and source sizes are set above, and before initDecoder, which
        // may rely on the crop size.
        computeOutputSize();

        initDecoder();

        startProcessing();
    }

    protected abstract void initDecoder();

    /**
     * Runs on a fresh thread. listener.start is posted to the handler, so it can run after the
     * first step has begun. An order of NONE matches no case, so only finish and releaseClip run.
     */
    protected void startProcessing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.start();
                        }
                    });
                }

                switch (order) {
                    case REVERSE:
                    {
                        runReverse();
                        // In REVERSE mode, the reverse pass is followed by its reverse mix and the
                        // original pass by runReverseOriginalMix; added music is mixed once after
                        // both video passes.
                        if (mode == ReverseMode.REVERSE) {
                            runReverseMix();
                        } else if (mode == ReverseMode.ADD_MUSIC) {
                            runMusicMix();
                        }
                    }
                    break;

                    case REVERSE_ORIGINAL:
                    {
                        if (mode == ReverseMode.ADD_MUSIC) {
                            runReverse();
                            runOriginal();
                            runMusicMix();
                        } else if (mode == ReverseMode.REVERSE) {
                            runReverse();
                            runReverseMix();
                            runOriginal();
                            runReverseOriginalMix();
                        } else if (mode == ReverseMode.NONE) {
                            runReverse();
                            runOriginal();
                        }
                    }
                    break;

                    case ORIGINAL_REVERSE:
                    {
                        if (mode == ReverseMode.ADD_MUSIC) {
                            runOriginal();
                            runReverse();
                            runMusicMix();
                        } else if (mode == ReverseMode.REVERSE) {
                            runOriginal();
                            runReverseOriginalMix();
                            runReverse();
                            runReverseMix();
                        } else if (mode == ReverseMode.NONE) {
                            runOriginal();
                            runReverse();
                        }
                    }
                    break;
                }
                finish();
                releaseClip();
            }
        }).start();
    }

    /**
     * The source is closed only if no video part in the timeline holds that same instance,
     * compared by reference. The first track's audio source is always released whenever tracks is
     * set.
     */
    private void releaseClip() {
        if (timeline != null) {
            if (clip != null) {
                MediaSource mediaSource = clip.getSource();
                // Close the source only if no part of the project still uses it
                boolean closeMediaSource = true;
                List<VideoPart> clips = timeline.getVideoParts();
                for (VideoPart clip : clips) {
                    MediaSource mediaInfo = clip.getSource();
                    if (mediaSource == mediaInfo) {
                        closeMediaSource = false;
                        break;
                    }
                }
                if (closeMediaSource) {
                    mediaSource.close();
                }
            }
        }

        if (tracks != null) {
            AudioPart addMusicPart = tracks.getAudioParts().get(0);
            MediaAudioSource mediaAudioSource = addMusicPart.getSource();
            mediaAudioSource.release();
        }
    }

    protected abstract void runOriginal();

    protected abstract void runReverse();

    protected abstract void runMusicMix();

    protected abstract void runReverseMix();

    protected abstract void finish();

    protected abstract void runReverseOriginalMix();

    /**
     * The scale is targetWidth divided by the frame width, or by the frame height when rotated,
     * and is applied to the source corner point. For example, a 1920×1080 source at rotation 0
     * with targetWidth 1280 gives a crop of 1280×720. At rotation 90 with targetWidth 720, the
     * scale is 720/1080, the corner maps to (1280, 720), and the swap gives a crop of 720×1280. An
     * odd result such as 721 drops to 720.
     */
    private void computeOutputSize() {
        int exportWidth = targetWidth;
        int exportHeight = targetHeight;
        int frameWidth = sourceWidth;
        int frameHeight = sourceHeight;
        int rotation = mediaInfo.getRotation();
        float sourceAspect = (rotation == 0) ? frameWidth : frameHeight;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(exportWidth / sourceAspect, exportWidth / sourceAspect);
        float[] points = new float[]{0, 0, sourceWidth, sourceHeight};
        scaleMatrix.mapPoints(points);
        if (mediaInfo.getRotation() != 0) {
            cropWidth = (int) points[3];
            cropHeight = (int) points[2];
        } else {
            cropWidth = (int) points[2];
            cropHeight = (int) points[3];
        }
        if (cropWidth % 2 == 1) {
            cropWidth--;
        }
        if (cropHeight % 2 == 1) {
            cropHeight--;
        }
    }

    /**
     * Chooses which mix step follows the video passes: none, a reverse audio mix, or an added
     * music mix.
     */
    public enum ReverseMode {
        NONE, REVERSE, ADD_MUSIC;
    }

    /**
     * Chooses whether the clip is emitted reversed only, reversed then original, or original then
     * reversed. NONE runs no video step at all.
     */
    public enum ReverseOrder {
        NONE, REVERSE, REVERSE_ORIGINAL, ORIGINAL_REVERSE
    }
}
