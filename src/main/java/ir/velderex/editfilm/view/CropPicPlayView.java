/*
 * Shows a slideshow project's pictures through an OES play view and keeps the picture area fitted
 * to the project's aspect ratio. setVideoProject drives setup in order. createPlayer builds a
 * looping SlideshowPlayer whose only frame target is the play view, initBgLayout computes the
 * background box from the view size, and initTopLayout pushes the current part's size, scale,
 * rotation, mirror and flip into the play view. Play, pause, stop and seek calls reach the player
 * only once it exists. Background and scale changes re-render the current frame.
 */
package ir.velderex.editfilm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.SlideshowPlayer;
import mobi.alriro.ffplayerlib.player.PlayListener;
import mobi.alriro.ffplayerlib.player.FrameUpdater;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class CropPicPlayView extends FrameLayout {

    private SlideshowPlayer slideshowPlayer;
    private ProjectData videoProject;
    private int curPicPos = 0;
    private OESPlayView oesView;
    private boolean isBlur = true;
    /**
     * Size of the background box computed by initBgLayout; initTopLayout and updateVideoShowScale
     * read it.
     */
    private int bgWidth, bgHeight;
    /**
     * When true, initTopLayout skips its unchanged-input check and always lays out again.
     */
    private boolean isChangeBg;
    private Handler handler = new Handler();

    public CropPicPlayView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public CropPicPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_pic_play, this, true);
        oesView = (OESPlayView) findViewById(R.id.oes_play_view);
    }

    public void setVideoProject(ProjectData videoProject) {
        this.videoProject = videoProject;
        // The player must exist before initTopLayout below, because getNowPart returns null
        // without it and the rotate, mirror and flip reads would then fail.
        createPlayer();
        initBgLayout();
        if (videoProject.getBackground() instanceof BlurBackgroundRes) {
            oesView.setUesBgBlur(true);
        } else {
            oesView.setUesBgBlur(false);
            // A null background that is not a blur leaves the play view's background image as it
            // was.
            if(videoProject.getBackground() != null)
                oesView.setBgImage(videoProject.getBackground().getLocalImageBitmap());
        }
        // Unlike updateVideoShowScale, which passes rotate 0, this passes the current part's own
        // rotation.
        initTopLayout(slideshowPlayer.getImageWidth(), slideshowPlayer.getImageHeight(), 0, getNowPart().getRotate());

    }

    public void createPlayer() {
        List<FrameUpdater> frameUpdaters = new ArrayList<>();
        frameUpdaters.add(oesView);
        // The play view is the only frame updater, so every rendered frame goes to it.
        slideshowPlayer = new SlideshowPlayer(videoProject, frameUpdaters);
        slideshowPlayer.setLoopPlay(true);
        slideshowPlayer.prepare();
        // On each part change the new picture size is sent with that part's rotation, mirror and
        // flip, so pictures of different sizes keep the right orientation.
        slideshowPlayer.setPartChangeListener(player -> playingChangeContextSize(player.getImageWidth(), player.getImageHeight()));
    }

    public void playingChangeContextSize(int nw, int nh) {
        oesView.setDisplayRotation(nw, nh, getNowPart().getRotate(), getNowPart().isMirror(), getNowPart().isFlip());
    }

    public void play() {
        if (slideshowPlayer != null) {
            slideshowPlayer.play();
        }
    }

    public void stop() {
        if (slideshowPlayer != null) {
            slideshowPlayer.stop();
        }
    }

    public void pause() {
        if (slideshowPlayer != null) {
            slideshowPlayer.pause();
        }
    }

    public void playBack() {
        // Goes back by seeking to progress 0 rather than by recreating the player.
        setPlayProgress(0);
    }

    /**
     * Needs setVideoProject first, since slideshowPlayer is used here without a null check; each
     * of the seven callbacks is passed unchanged to the given listener.
     */
    public void setVideoPlayListener(final PlayListener playListener) {
        slideshowPlayer.setPlayListener(new PlayListener() {
            @Override
            public void start() {
                playListener.start();
            }

            @Override
            public void stop() {
                playListener.stop();
            }

            @Override
            public void playProgress(int time) {
                playListener.playProgress(time);
            }

            @Override
            public void playTime(long time, String timeString) {
                playListener.playTime(time, timeString);
            }

            @Override
            public void playTimeInPart(int partPos, double timeInPart) {
                playListener.playTimeInPart(partPos, timeInPart);
            }

            @Override
            public void pause() {
                playListener.pause();
            }

            @Override
            public void resumePlay() {
                playListener.resumePlay();
            }
        });
    }

    public boolean isPreview() {
        if (slideshowPlayer != null) {
            return slideshowPlayer.isPreview();
        }
        return false;
    }

    public PicPart getNowPart() {
        if (slideshowPlayer != null)
            return slideshowPlayer.getNowPart();
        return null;
    }

    /**
     * Recomputes the background box, lays the picture out with no rotation and asks for a new
     * layout pass.
     */
    private void reVideoShowLayout(int imgW, int imgH) {
        initBgLayout();
        initTopLayout(imgW, imgH, 0, 0);
        requestLayout();
    }

    /**
     * Inputs of the last initTopLayout run, kept so that an identical call can return early.
     */
    private int lastiniWidth, lastiniHeight, lastiniViewWidth, lastiniViewHeight, lastiniOriRotate, lastiniSetRotate;
    private boolean lastiniMirror, lastiniFlip;

    public void initTopLayout(int imgW, int imgH, int angle, int rotate) {
        // Returns early only when the image size, both angles, the background box, mirror and flip
        // all match the last run and no background change is flagged. For example, two calls with
        // a 1080x1920 picture and an unchanged 1080x1080 box do the work once.
        if (imgW == lastiniWidth && imgH == lastiniHeight && angle == lastiniOriRotate && rotate == lastiniSetRotate && bgWidth == lastiniViewWidth && bgHeight == lastiniViewHeight
                && lastiniMirror == getNowPart().isMirror() && lastiniFlip == getNowPart().isFlip() && !isChangeBg)
            return;
        lastiniWidth = imgW;
        lastiniHeight = imgH;
        lastiniOriRotate = angle;
        lastiniSetRotate = rotate;
        lastiniViewWidth = bgWidth;
        lastiniViewHeight = bgHeight;
        lastiniMirror = getNowPart().isMirror();
        lastiniFlip = getNowPart().isFlip();
        // The part's one scale value is applied to both width and height.
        oesView.setValidWidthScale(getNowPart().getScale());
        oesView.setValidHeightScale(getNowPart().getScale());
        PicPart nowPart = getNowPart();
        oesView.updateLayout(imgW, imgH, bgWidth, bgHeight, angle, rotate, nowPart.isMirror(), nowPart.isFlip());
        // frameWidth and frameHeight record the box used for this layout.
        frameWidth = bgWidth;
        frameHeight = bgHeight;
    }

    private float frameWidth, frameHeight;

    // Fits the background area into the view using the project's aspect ratio
    public void initBgLayout() {

        DensityUtil.getScreenHeight(getContext());
        // Starts from the full view size; before the first layout pass getWidth and getHeight
        // return 0.
        bgWidth = getWidth();
        bgHeight = getHeight();
        float vs = bgWidth / (float) bgHeight;
        // Without a project the box stays the full view size.
        if (videoProject == null)
            return;
        float projectScale = videoProject.getVideoScale();
        // The side that limits the fit is kept. If the project ratio is at least the view's
        // width-to-height ratio vs, width is kept and height is derived; otherwise height is kept.
        // For example, a 1080x1920 view has vs 0.5625: ratio 1 gives 1080x1080 and ratio 2 gives
        // 1080x540.
        if (projectScale >= 1f) {
            if (projectScale >= vs) {
                bgHeight = Math.round(bgWidth / projectScale);
            } else {
                bgWidth = Math.round(bgHeight * projectScale);
            }
        } else if (projectScale < 1f) {
            if (projectScale >= vs) {
                bgHeight = Math.round(bgWidth / projectScale);
            } else {
                bgWidth = Math.round(bgHeight * projectScale);
            }
        }

    }

    public Bitmap getResult(Bitmap ovitab) {
        return null;

    }


    public void setPlayProgress(final int playProgress) {
        if (slideshowPlayer != null) {
            slideshowPlayer.setPlayProgress(playProgress);
        }
    }

    public void setPreviewFrameNumber(int num) {
        if (slideshowPlayer != null) {
            slideshowPlayer.setPreviewFrameNumber(num);
        }
    }

    public void updateVideoShowScale() {
        if (slideshowPlayer != null) {
            initBgLayout();
            // Each frame overlay is resized to the new box, so overlays match the picture area.
            if (videoProject.getFramePartCount() > 0) {
                for (TimeRange timeRange : videoProject.getFrameParts()) {
                    if (timeRange instanceof FramePart) {
                        ((FramePart) timeRange).setFrameWidth(bgWidth);
                        ((FramePart) timeRange).setFrameHeight(bgHeight);
                    }
                }
            }
            initTopLayout(slideshowPlayer.getImageWidth(), slideshowPlayer.getImageHeight(), 0, 0);
            requestLayout();
            // Re-renders the frame at the current position so the new layout shows without
            // playing.
            slideshowPlayer.setPreviewFrameNumber(slideshowPlayer.getNowFrameNumber());
        }
    }

    public void changeBackground(BackgroundRes backgroundRes) {
        // Does nothing before a project is set.
        if (videoProject != null) {
            videoProject.setBackground(backgroundRes);
            if (backgroundRes instanceof BlurBackgroundRes) {
                oesView.setUesBgBlur(true);
            } else {
                oesView.setUesBgBlur(false);
                oesView.setBgImage(backgroundRes.getLocalImageBitmap());
            }
            // Redraws the current frame so the new background appears at once.
            slideshowPlayer.setPreviewFrameNumber(slideshowPlayer.getNowFrameNumber());
        }
    }

    /**
     * Frees only the play view's filters; the player is stopped separately through stop().
     */
    public void release() {
        oesView.releaseFilters();
    }

}
