/*
 * Builds a project with every kind of part, saves it to a draft on disk, changes it, then restores
 * it from a freshly reopened draft and checks that each part comes back as saved. Two nested
 * sources fill their fields in their constructors instead of reading files, and TimelineRulesTest
 * reuses ClipSource. The restore must undo every later edit: trimmed frames, a removed filter,
 * moved end times, a new background and volume, and even a deleted photo, whose pixels then come
 * from the draft.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.WaterFramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.TouchStickerAnimType;
import mobi.alriro.ffplayerlib.player.PlayerGlobals;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BalloonAnimPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectDraftRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 不打开文件的视频源 (25 fps, 640x360) */
    static class ClipSource extends MediaSource {
        /**
         * Fields are set directly; frameDurationMs is 1000 / 25 = 40, matching frameRate, and the
         * timeline tests build their millisecond arithmetic on it.
         */
        ClipSource(String path) {
            this.path = path;
            frameRate = 25;
            frameDurationMs = 40;
            width = 640;
            height = 360;
            opened = true;
        }
    }

    /**
     * Audio source whose path and duration are set directly, used by the music part below.
     */
    static class MusicSource extends MediaAudioSource {
        MusicSource(String path) {
            this.path = path;
            durationSeconds = 0.025;
        }
    }

    @Test
    public void draftSavedAndOpenedAgainGivesBackTheProject() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedState.sharedContext = context;
        PlayerGlobals.context = context;

        ProjectData project = new ProjectData();
        MediaSource source = new ClipSource("/sdcard/clip.mp4");
        // Frames 10 to 60; the restore must bring this range back after setFrameRange(0, 5)
        // changes it, along with the speed, rotation and mirror.
        VideoPart first = new VideoPart(source, 10, 60);
        first.setPlaySpeed(2f);
        // 450 degrees; after the restore the test expects 90, one full turn less.
        first.setRotate(450);
        first.setMirror(true);
        project.addVideoPart(first);
        Thread.sleep(2); // 片段按创建的毫秒数 (originatorMark) 对应备忘录
        VideoPart second = new VideoPart(source, 0, 25);
        project.addVideoPart(second);

        FilterTimeline filters = new FilterTimeline(project, context);
        // Ranges 0–900, 1000–2000 and 2100–2600 do not overlap, so no part is split (see
        // TimelineRulesTest) and the project holds exactly three filter parts; index 2 is the
        // spotlight part removed later.
        filters.createPart(GPUFilterType.VIDEO_GRAY, 0, 900);
        filters.createPart(GPUFilterType.VIDEO_INVERT, 1000, 2000);
        filters.createPart(GPUFilterType.SPOTLIGHT, 2100, 2600);

        // Real PNG files: the sticker loads the 8x8 one, and the 32x32 photo's width is checked
        // after the photo file is gone.
        File image = tmp.newFile("sticker.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File photo = tmp.newFile("photo.png");
        out = new FileOutputStream(photo);
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PicPart picture = new PicPart(3000);
        picture.setUri(Uri.fromFile(photo));
        // Loads the photo before the memento is built; the restored part later still has image
        // bytes though the file has been deleted.
        picture.reloadImage();
        picture.setRotate(180);
        project.addPicPart(picture);

        TouchVideoSticker sticker = new TouchVideoSticker(context);
        sticker.setImageType(WBRes.LocationType.CACHE);
        sticker.setSrcFilePath(image.getAbsolutePath());
        sticker.setStartTime(500);
        sticker.setEndTime(1500);
        sticker.setCanvasWidth(720);
        StickerShowState at = new StickerShowState();
        at.startTime = 500;
        at.matrix = new Matrix();
        at.matrix.setTranslate(30, 40);
        // One location at 500 ms translated by (30, 40); the restore checks both the time and the
        // translation.
        sticker.addStickerLocat(at);
        sticker.addTouchPoint(0.25f, 0.5f, 700);
        project.getStickers().add(sticker);

        FramePart frame = new WaterFramePart(720, 300, 1300, 720f, 1280f);
        project.addFramePart(frame);
        // Built from the enum type; the restored part must again be a BalloonAnimPart, not just an
        // AbsTouchAnimPart.
        AbsTouchAnimPart balloon = AbsTouchAnimPart.CreateTouchAnimPartFromType(context, TouchStickerAnimType.BALLOON_ANIM);
        balloon.setStartTime(200);
        balloon.setEndTime(1200);
        balloon.setDuration(1000);
        balloon.setCanvasWidth(720);
        balloon.setCanvasHeight(1280);
        balloon.touch(0.5f, 0.5f, 300);
        project.getTouchAnimParts().add(balloon);

        MusicSource music = new MusicSource("/sdcard/song.mp3");
        // Audio from 1000 to 4000 placed in the project from 500 to 2500; the restore checks the
        // 500 start and the inner 1000 and 4000 bounds.
        AddMusicPart song = new AddMusicPart(new AudioPart(music, 1000, 4000), 500, 2500);
        MusicRes songRes = new MusicRes();
        songRes.setMusicName("song");
        song.setMusicRes(songRes);
        project.addMusicPart(song);

        ColorBackgroundRes background = new ColorBackgroundRes();
        background.setColor(0xFF336699);
        project.setBackground(background);
        project.setMusicVolume(0.4f);

        // A fresh folder; the pushed memento becomes the now-memento that reopening the draft
        // returns.
        ProjectDraft draft = ProjectDraft.OpenDraft(tmp.newFolder("draft").getAbsolutePath());
        draft.pushMemento(project.buildMemento());
        // Taken before the edits so the restored duration can be compared with it.
        long duration = project.getDuration();

        // 修改工程, 再从硬盘上的草稿恢复
        first.setFrameRange(0, 5);
        // Drops the spotlight part at index 2; the restore must bring back all three filters.
        project.getFilterParts().remove(2);
        sticker.setEndTime(9000);
        frame.setEndTime(9999);
        project.setBackground(new ColorBackgroundRes());
        project.setMusicVolume(1f);

        photo.delete(); // 照片已删除: 用草稿存下的图
        // Reopens the draft by its path instead of reusing draft, so the memento comes from what
        // was written to the folder.
        ProjectMemento saved = ProjectDraft.OpenDraft(new File(tmp.getRoot(), "draft").getAbsolutePath()).getNowMemento();
        project.restoreFromMemento(saved);

        // Every edit made after saving must be undone, so each expected value below is the one
        // from before the edits.
        assertEquals(duration, project.getDuration());
        assertEquals(2, project.getVideoPartCount());
        VideoPart clip = project.getVideoPart(0);
        assertEquals(10, clip.getStartFrame());
        assertEquals(60, clip.getEndFrame());
        assertEquals(2f, clip.getPlaySpeed(), 0f);
        assertEquals(90, clip.getRotate());
        assertTrue(clip.isMirror());
        // The second clip spans frames 0 to 25, so 25 frames.
        assertEquals(25, project.getVideoPart(1).getFrameCount());

        assertEquals(1, project.getPicPartCount());
        PicPart pictureBack = project.getPicPart(0);
        // A new PicPart is built from the memento rather than the original object being put back.
        assertNotSame(picture, pictureBack);
        assertEquals(3000, pictureBack.getLengthInTime());
        assertEquals(180, pictureBack.getRotate());
        // The Uri still names the deleted photo, yet bytes and a 32-pixel width are present, so
        // the image came from the draft.
        assertEquals(Uri.fromFile(photo), pictureBack.getUri());
        assertNotNull(pictureBack.getImageBytes());
        assertEquals(32, pictureBack.getBmpWidth());

        assertEquals(3, project.getFilterPartCount());
        assertEquals(GPUFilterType.VIDEO_GRAY, project.getFilterPart(0).getFilterType());
        // The test expects each filter type rebuilt as its own part class: VIDEO_INVERT as
        // MultipleFilterPart and SPOTLIGHT as SpotlightFilterPart.
        assertTrue(project.getFilterPart(1) instanceof MultipleFilterPart);
        assertTrue(project.getFilterPart(2) instanceof SpotlightFilterPart);
        assertEquals(2100, project.getFilterPart(2).getStartTime());

        assertEquals(1, project.getStickers().size());
        VideoSticker back = project.getStickers().get(0);
        // 1500 as saved, not the 9000 set afterwards.
        assertEquals(1500, back.getEndTime());
        float[] values = new float[9];
        assertEquals(1, back.getLocationList().size());
        assertEquals(500, back.getLocationList().get(0).startTime);
        // Reads the restored matrix to check that the (30, 40) translation survived the round
        // trip.
        back.getLocationList().get(0).matrix.getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0f);
        assertEquals(40f, values[Matrix.MTRANS_Y], 0f);

        assertEquals(1, project.getFramePartCount());
        FramePart frameBack = (FramePart) project.getFrameParts().get(0);
        assertTrue(frameBack instanceof WaterFramePart);
        // A new WaterFramePart whose end time is the 1300 given to its constructor, not the 9999
        // set after saving.
        assertNotSame(frame, frameBack);
        assertEquals(1300, frameBack.getEndTime());

        assertEquals(1, project.getTouchAnimParts().size());
        AbsTouchAnimPart balloonBack = project.getTouchAnimParts().get(0);
        assertNotSame(balloon, balloonBack);
        assertTrue(balloonBack instanceof BalloonAnimPart);
        assertEquals(200, balloonBack.getStartTime());

        assertEquals(1, project.getMusicPartCount());
        AddMusicPart musicBack = project.getMusicParts().get(0);
        assertEquals(500, musicBack.getStartTime());
        assertEquals(1000, musicBack.getAudioPart().getStartTime());
        assertEquals(4000, musicBack.getAudioPart().getEndTime());
        // The music name is read back through a new memento built from the restored project.
        assertEquals("song", project.buildMemento().getAddMusicPartMementos().get(0).getMusicRes().getMusicName());

        // The saved colour and 0.4 volume replace the empty background and the 1.0 set after
        // saving.
        assertEquals(0xFF336699, ((ColorBackgroundRes) project.getBackground()).getColor());
        assertEquals(0.4f, project.getMusicVolume(), 0f);
    }
}
