/*
 * Keeps one project's edit history on disk as numbered files in its own folder, giving undo and
 * redo. Each ProjectMemento is written with Java serialization to a file named by a four-digit
 * index (0001, 0002, ...); draftCount is the highest file number and nowDraftIndex is the one
 * currently in effect. pushMemento drops redo files past the current index before appending, and
 * undoMemento and reUndoMemento move the index and read that file back. The last memento read or
 * written is cached for getTime, checkDamage and getSaveVideoPath, and reading accepts only
 * classes allowed by isDraftClass.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.DecimalFormat;

public class ProjectDraft {
	/**
	 * Starts a new draft in a folder named by the current time in milliseconds, under the
	 * manager's draft folder.
	 */
	public static ProjectDraft CreateNewDraft() {
		return new ProjectDraft();
	}

	/**
	 * Reopens an existing draft folder; a null or empty path throws NullPointerException.
	 */
	public static ProjectDraft OpenDraft(String path) {
		return new ProjectDraft(path);
	}

	private String draftName;

	private String draftPath;

	/**
	 * Pads indices to four digits, so index 7 maps to file name 0007.
	 */
	DecimalFormat format;

	/**
	 * Number of draft files, counted from the folder's entries on open, so it relies on the folder
	 * holding only files 0001 to N.
	 */
	private int draftCount;

	/**
	 * Index of the memento in effect, from 0 (none) up to draftCount; opening a draft sets it to
	 * the last file.
	 */
	private int nowDraftIndex;

	/**
	 * Cache filled by pushMemento and findMementoByIndex; undo and redo replace it through
	 * findMementoByIndex.
	 */
	private ProjectMemento nowProjectMemento;

	private boolean isNoResource;

	private ProjectDraft() {
		createProjectDraftPath();
		format = new DecimalFormat("0000");
	}

	private ProjectDraft(String draftPath) {
		this.draftPath = draftPath;
		if (this.draftPath == null || "".equals(this.draftPath)) {
			throw new NullPointerException(" draftPath is null ");
		}

		// The name is the last path segment, so a folder path ending in /12345 gives 12345; the
		// manager sorts drafts by parsing this name as a number.
		draftName = draftPath.substring(this.draftPath.lastIndexOf("/") + 1, draftPath.length());
		format = new DecimalFormat("0000");

		File draftFolder = new File(this.draftPath);
		if (!draftFolder.exists()) {
			draftFolder.mkdirs();
		}

		// listFiles returns null when the path is not a readable directory, which leaves
		// draftCount at 0.
		File[] drafts = draftFolder.listFiles();
		if (drafts != null) {
			draftCount = drafts.length;
		}
		nowDraftIndex = draftCount;
	}

	private void createProjectDraftPath() {
		// A millisecond timestamp serves as the name, which the manager later parses to sort
		// drafts newest first.
		draftName = "" + System.currentTimeMillis();
		draftPath = ProjectDraftManager.getInstance().getDraftFolder() + "/" + draftName;
		File draftFolder = new File(draftPath);
		if (!draftFolder.exists()) {
			draftFolder.mkdirs();
		}
		File[] drafts = draftFolder.listFiles();
		if (drafts != null) {
			draftCount = drafts.length;
		}
		nowDraftIndex = draftCount;
	}

	public long getTime() {
		ProjectMemento projectMemento = getNowMemento();
		if (projectMemento != null) {
			return projectMemento.getDuration();
		} else {
			return 0;
		}
	}

	/**
	 * A draft counts as damaged when the memento at the current index cannot be loaded, including
	 * an empty draft whose index is 0.
	 */
	public boolean checkDamage() {
		ProjectMemento projectMemento = getNowMemento();
		if (projectMemento != null) {
			return false;
		} else {
			return true;
		}
	}

	public String getSaveVideoPath() {
		ProjectMemento projectMemento = getNowMemento();
		if (projectMemento != null) {
			return projectMemento.getSaveVideoPath();
		} else {
			return null;
		}
	}

	/**
	 * Overwrites the memento at the current index instead of adding a step. With draftCount 3 and
	 * index 3, the index drops to 2, file 0003 is deleted, and the new memento is written as 0003.
	 * At index 0 it behaves as pushMemento.
	 */
	public void replaceLatestMemento(ProjectMemento projectMemento) {
		if (nowDraftIndex > 0) {
			nowDraftIndex--;
		}
		pushMemento(projectMemento);
	}

	/**
	 * Worked example: with draftCount 5 and index 3, files 0004 and 0005 are deleted, draftCount
	 * becomes 3 and then 4, the memento is written to 0004, and the index moves to 4.
	 */
	public void pushMemento(ProjectMemento projectMemento) {
		// 删除当前位置之后的可重做草稿
		if (nowDraftIndex < draftCount) {
			File nowDraftFile;
			for (int i = nowDraftIndex + 1; i <= draftCount; i++) {
				nowDraftFile = new File(draftPath + "/" + format.format(i));
				if (nowDraftFile.exists()) {
					nowDraftFile.delete();
				}
			}
			draftCount = nowDraftIndex;
		}
		draftCount++;
		File draftFile = new File(draftPath + "/" + format.format(draftCount));

		ObjectOutputStream oos = null;
		// The index and the cache advance only after writeObject succeeds; an IOException is
		// printed and leaves both unchanged.
		try {
			oos = new ObjectOutputStream(new FileOutputStream(draftFile));
			oos.writeObject(projectMemento);
			oos.flush();
			nowDraftIndex++;
			nowProjectMemento = projectMemento;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Stops at index 1, so the first saved memento can never be undone; at that limit it returns
	 * null without moving.
	 */
	public ProjectMemento undoMemento() {
		if (nowDraftIndex > 1) {
			nowDraftIndex--;
			return findMementoByIndex(nowDraftIndex);
		} else {
			return null;
		}
	}

	/**
	 * Moves forward only while files exist past the current index, that is, after an undo and
	 * before any new push.
	 */
	public ProjectMemento reUndoMemento() {
		if (nowDraftIndex < getDraftCount()) {
			nowDraftIndex++;
			return findMementoByIndex(nowDraftIndex);
		} else {
			return null;
		}
	}

	/**
	 * Loads lazily: on a freshly opened draft the cache is empty, so the file at the current index
	 * is read and stored in the cache.
	 */
	public ProjectMemento getNowMemento() {
		if (nowProjectMemento == null) {
			// The return value is ignored because findMementoByIndex stores its result in
			// nowProjectMemento itself.
			findMementoByIndex(nowDraftIndex);
		}
		return nowProjectMemento;
	}

	public void delProjectDraft() {
		delFolder(draftPath);
	}

	// 删除指定文件夹及其下所有文件
	// param folderPath 文件夹完整绝对路径
	private void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件
	// param path 文件夹完整绝对路径
	private boolean delAllFile(String path) {
		// Returns true only if a subdirectory was found; deleting plain files does not set the
		// flag.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the given path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Reads the file at the given index through a filtered stream. An index of 0 or below, a
	 * missing or unreadable file, or an object that is not a ProjectMemento yields null, and only
	 * a successful read updates the cache.
	 */
	public ProjectMemento findMementoByIndex(int index) {
		Object plistObj = null;
		File draftFile;
		ObjectInputStream ois = null;
		if (index > 0) {
			try {
				draftFile = new File(draftPath + "/" + format.format(index));
				ois = new ObjectInputStream(new FileInputStream(draftFile)) {
					// Refuses any class whose name isDraftClass rejects before the class is
					// loaded, so the read fails with InvalidClassException.
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isDraftClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "unexpected class in draft");
						}
						return super.resolveClass(desc);
					}

					// Dynamic proxy classes are refused outright.
					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("proxy classes are not part of a draft");
					}
				};
				plistObj = ois.readObject();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			return null;
		}

		if (plistObj instanceof ProjectMemento) {
			nowProjectMemento = (ProjectMemento) plistObj;
			return nowProjectMemento;
		} else {
			return null;
		}

	}

	private static boolean isDraftClass(String name) {
		String className = name;
		while (className.startsWith("[")) {
			className = className.substring(1);
		}
		if (className.length() != name.length()) {
			if (className.length() == 1) {
				return true;
			}
			if (className.startsWith("L") && className.endsWith(";")) {
				className = className.substring(1, className.length() - 1);
			}
		}
		return className.startsWith("mobi.alriro.") || className.startsWith("java.lang.")
				|| className.startsWith("java.util.") || className.startsWith("ir.velderex.editfilm.mementos.")
				|| className.equals("ir.velderex.editfilm.resources.BgResType");
	}

	public int getDraftCount() {
		return draftCount;
	}

	public int getNowDraftIndex() {
		return nowDraftIndex;
	}

	public String getDraftName() {
		return draftName;
	}

}
