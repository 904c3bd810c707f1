/*
 * Builds a project whose background is a colour resource, pushes the project's memento into a
 * draft directory, then opens the draft again from the same path and restores a new ProjectData
 * from its current memento. The assertions check that the restored background keeps its concrete
 * class and all four fields set before saving.
 */
package ir.velderex.editfilm.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;

/**
 * A photo project's colour background (the app's own memento) comes back from a draft on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class BgColorImageResDraftTest {

    /**
     * TemporaryFolder gives each run its own directory and removes it afterwards, so no draft left
     * by an earlier run can be read back here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void colourBackgroundComesBackFromADraft() throws Exception {
        ProjectData project = new ProjectData();
        BgColorImageRes background = new BgColorImageRes();
        background.setName("color_3");
        background.setShowName("Blue");
        background.setBgType(BgResType.COLOR);
        background.setColor(0xFF336699);
        project.setBackground(background);
        String dir = tmp.newFolder("draft").getAbsolutePath();
        ProjectDraft.OpenDraft(dir).pushMemento(project.buildMemento());

        ProjectMemento saved = ProjectDraft.OpenDraft(dir).getNowMemento();
        assertNotNull(saved);
        ProjectData reopened = new ProjectData();
        reopened.restoreFromMemento(saved);
        assertTrue(reopened.getBackground() instanceof BgColorImageRes);
        BgColorImageRes back = (BgColorImageRes) reopened.getBackground();
        assertEquals(0xFF336699, back.getColor());
        assertEquals("color_3", back.getName());
        assertEquals("Blue", back.getShowName());
        assertEquals(BgResType.COLOR, back.getBgType());
    }
}
