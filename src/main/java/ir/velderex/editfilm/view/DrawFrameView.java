/*
 * Draws the project's frame overlays on top of playback and builds new overlays from a chosen
 * resource. playTime stores the current time and requests a redraw, and onDraw then draws every
 * FramePart whose time range contains that time. createFramePart picks an overlay class by
 * matching substrings of the resource path, sizes the overlay to this view and adds it to the
 * project.
 */
package ir.velderex.editfilm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.resources.GifFrameRes;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.BirdFramePart;
import mobi.alriro.ffplayerlib.frame.DropGifFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;
import mobi.alriro.ffplayerlib.frame.HatFramePart;
import mobi.alriro.ffplayerlib.frame.LightFramePart;
import mobi.alriro.ffplayerlib.frame.LoveFramePart;
import mobi.alriro.ffplayerlib.frame.MOMFramePart;
import mobi.alriro.ffplayerlib.frame.MonochGifFramePart;
import mobi.alriro.ffplayerlib.frame.RabbitFramePart;
import mobi.alriro.ffplayerlib.frame.RainFramePart;
import mobi.alriro.ffplayerlib.frame.RainbowBIgFramePart;
import mobi.alriro.ffplayerlib.frame.RainbowSmallFramePart;
import mobi.alriro.ffplayerlib.frame.StarFramePart;
import mobi.alriro.ffplayerlib.frame.WaterFramePart;

public class DrawFrameView extends View {

    private ProjectData videoProject;
    /**
     * Playback time set by playTime; onDraw tests each part's range against it.
     */
    private long nowTime;
    /**
     * Empty until setVideoProject is called, so nothing is drawn before a project is given.
     */
    private List<TimeRange> framePartList;

    public DrawFrameView(Context context) {
        super(context);
        iniView();
    }

    public DrawFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }


    private void iniView() {
        framePartList = new ArrayList<>();
    }

    public void setVideoProject(ProjectData videoProject) {
        this.videoProject = videoProject;
        // onDraw walks the list that getFrameParts returns from now on.
        framePartList = videoProject.getFrameParts();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Entries that are not FramePart are skipped, and a part draws only while its range
        // contains nowTime.
        for (TimeRange timeRange : framePartList) {
            if (timeRange instanceof FramePart)
                if (timeRange.contains(nowTime)) {
                    ((FramePart) timeRange).draw(canvas, nowTime);
                }
        }
    }

    public void release() {
    }

    public void playTime(long timeUs) {
        nowTime = timeUs;
        // invalidate schedules onDraw, which reads the new time.
        invalidate();
    }

    public FramePart createFramePart(GifFrameRes frameRes, long startTime, long endTime) {
        // If no case matches, framePart stays null and that null is added to the project and
        // returned.
        FramePart framePart = null;
        String framePath = frameRes.getFramePath();
        // Cases are checked in order and the first match wins, so the specific file names come
        // before the generic ".webp" case. A path with "15.webp" gets LoveFramePart, not
        // GifFramePart, and a ".webp" path that also contains "bird" still gets GifFramePart.
        if (framePath.contains("15.webp")) {
            // Each overlay gets this view's current width and height, so creation should follow
            // layout; before it, both are 0.
            framePart = new LoveFramePart(RightVideoApplication.PhoneWidth(), getContext(), frameRes.getFramePath(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("11.webp")) {
            framePart = new MonochGifFramePart(RightVideoApplication.PhoneWidth(), getContext(), frameRes.getFramePath(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("12.webp") || framePath.contains("13.webp")) {
            framePart = new DropGifFramePart(RightVideoApplication.PhoneWidth(), getContext(), frameRes.getFramePath(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("rain")) {
            framePart = new RainFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("star")) {
            framePart = new StarFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("light")) {
            framePart = new LightFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("hat")) {
            framePart = new HatFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("rabbit")) {
            framePart = new RabbitFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight(), framePath);
        } else if (framePath.contains("mom")) {
            framePart = new MOMFramePart(RightVideoApplication.PhoneWidth(), getContext(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains(".webp")) {
            framePart = new GifFramePart(RightVideoApplication.PhoneWidth(), getContext(), frameRes.getFramePath(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("bird")) {
            framePart = new BirdFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("bigbow")) {
            framePart = new RainbowBIgFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("smallbow")) {
            framePart = new RainbowSmallFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        } else if (framePath.contains("water")) {
            framePart = new WaterFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }
        // The new part joins the project's frame parts, which onDraw draws once its time range is
        // reached.
        videoProject.addFramePart(framePart);
        return framePart;
    }
}
