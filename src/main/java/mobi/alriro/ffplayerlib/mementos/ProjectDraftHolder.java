/*
 * Holds the current ProjectDraft in a static field and connects it to a ProjectData: saving builds
 * a memento from the project and pushes it, while undo and redo read a memento from the draft and
 * restore the project from it. Saving and replacing run on the caller's thread; undo and redo each
 * start a new thread and report through DraftOperateListener on that thread.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.ProjectData;

public class ProjectDraftHolder {

	private static ProjectDraft projectDraft;

	public static void SetProjectDraft(ProjectDraft draft) {
		projectDraft = draft;
	}

	public static ProjectDraft GetProjectDraft() {
		return projectDraft;
	}

	/**
	 * The listener is called even when nothing was saved because no draft or no project was given.
	 */
	public static void SaveMementosToDraft(ProjectData videoProject, DraftOperateListener giveProjectData) {
		if (projectDraft != null && videoProject != null) {
			ProjectMemento projectMemento = videoProject.buildMemento();
			projectDraft.pushMemento(projectMemento);
		}
		if (giveProjectData != null) {
			giveProjectData.draftOperateFinish();
		}
	}

	public static void ReplaceLatestMemento(ProjectData videoProject) {
		if (projectDraft != null) {
			ProjectMemento projectMemento = videoProject.buildMemento();
			projectDraft.replaceLatestMemento(projectMemento);
		}
	}

	public static void UndoOperation(final ProjectData videoProject, final DraftOperateListener listener) {
		if (projectDraft != null) {
			// The draft is checked again inside the thread because the static field may change
			// before it runs; the listener is called only when a memento was restored.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (projectDraft != null) {
						ProjectMemento projectMemento = projectDraft.undoMemento();
						if (projectMemento != null) {
							videoProject.restoreFromMemento(projectMemento);
							if (listener != null) {
								listener.draftOperateFinish();
							}
						}
					}
				}
			}).start();
		}
	}

	public static void ReUndoOperation(final ProjectData videoProject, final DraftOperateListener giveProjectData) {
		if (projectDraft != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ProjectMemento projectMemento = projectDraft.reUndoMemento();
					if (projectMemento != null) {
						videoProject.restoreFromMemento(projectMemento);
						if (giveProjectData != null) {
							giveProjectData.draftOperateFinish();
						}
					}
				}
			}).start();
		}
	}

	public interface DraftOperateListener {
		void draftOperateFinish();
	}

}
