package mobi.alriro.ffplayerlib.mementos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A draft's history: every save is the now-memento (what reopening the draft restores); undo and redo step
 * through the saves; a save after an undo drops what could be redone.
 */
public class ProjectDraftTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ProjectMemento memento(long duration) {
        ProjectMemento m = new ProjectMemento();
        m.setDuration(duration);
        return m;
    }

    @Test
    public void nowMementoFollowsSavesUndoAndRedo() {
        String path = tmp.getRoot().getPath() + "/draft";
        ProjectDraft draft = ProjectDraft.OpenDraft(path);
        draft.pushMemento(memento(1000));
        // The draft's time is the duration of the now-memento.
        assertEquals(1000, draft.getTime());
        draft.pushMemento(memento(2000));
        assertEquals(2000, draft.getTime());

        assertEquals(1000, draft.undoMemento().getDuration());
        assertEquals(1000, draft.getTime());
        // The first save cannot be undone; undo then returns null.
        assertNull(draft.undoMemento());
        assertEquals(2000, draft.reUndoMemento().getDuration());

        draft.undoMemento();
        // Saving after an undo drops the 2000 save: what remains is 1000 and 3000.
        draft.pushMemento(memento(3000));
        assertEquals(2, draft.getDraftCount());
        assertNull(draft.reUndoMemento());
        // Reopening the path restores the last save.
        assertEquals(3000, ProjectDraft.OpenDraft(path).getTime());
    }
}
