/*
 * Lazily created single instance that owns the root draft folder and the list of drafts found in
 * it. searchNativeDrafts rebuilds the list by opening each subfolder as a ProjectDraft, deleting
 * the ones whose current memento cannot be read, and sorting the rest newest first; getCount and
 * getDraft then index that list. New drafts ask getDraftFolder for their parent folder.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;

public class ProjectDraftManager {

	private static ProjectDraftManager draftManager;

	public static ProjectDraftManager getInstance() {
		if (draftManager == null) {
			draftManager = new ProjectDraftManager();
		}
		return draftManager;
	}

	private List<ProjectDraft> draftList = new ArrayList<ProjectDraft>();
	private String draftFolder;

	private ProjectDraftManager() {
		iniFolder();
	}

	public int getCount() {
		return draftList.size();
	}

	/**
	 * Returns null for an index at or past the end of the list.
	 */
	public ProjectDraft getDraft(int i) {
		if (i < draftList.size()) {
			return draftList.get(i);
		} else {
			return null;
		}
	}

	public String getDraftFolder() {
		return draftFolder;
	}

	public synchronized void searchNativeDrafts() {
		this.draftList = new ArrayList<ProjectDraft>();
		synchronized (draftList) {
			File dirFile = new File(draftFolder);
			File[] folds = dirFile.listFiles();
			ProjectDraft projectDraft = null;
			if (folds != null) {
				for (File projectFolder : folds) {
					try {
						projectDraft = ProjectDraft.OpenDraft(projectFolder.getAbsolutePath());
						// A folder whose current memento fails to load is deleted from disk, not
						// just skipped.
						if (!projectDraft.checkDamage()) {
							draftList.add(projectDraft);
						} else {
							projectDraft.delProjectDraft();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 按草稿名（创建时间）从新到旧排序
			Collections.sort(this.draftList, new Comparator<ProjectDraft>() {
				// Names are parsed as longs and larger values sort first; a name that is not a
				// number makes the comparison return 0.
				public int compare(ProjectDraft arg0, ProjectDraft arg1) {
					try {
						String arg0Str = arg0.getDraftName();
						String arg1Str = arg1.getDraftName();
						long arg0long = Long.valueOf(arg0Str);
						long arg1long = Long.valueOf(arg1Str);

						if (arg0long > arg1long)
							return -1;
						else if (arg0long < arg1long)
							return 1;
						else
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return 0;
				}
			});
		}
	}

	/**
	 * Removes the draft from the list only; its folder on disk stays until
	 * ProjectDraft.delProjectDraft is called.
	 */
	public void delProjectDraft(final ProjectDraft projectDraft) {
		try {
			this.draftList.remove(projectDraft);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the path external storage, then SharedState.sharedText, then .drafts, creating each
	 * level that is missing; if external storage is null, draftFolder stays null.
	 */
	private void iniFolder() {

		File file = Environment.getExternalStorageDirectory();
		if (file != null) {
			String filePath = file.getAbsolutePath() + "/" + SharedState.sharedText;
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			draftFolder = filePath + "/.drafts";
			file = new File(draftFolder);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

}
