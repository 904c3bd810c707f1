/*
 * Holds one video's MediaStore metadata, plus a selection flag and a validity flag. Two instances
 * are equal when their paths match.
 */
package mobi.alriro.ffplayerlib.core;

public class VideoInfo {
	private int id;
	private String title;
	private String album;
	private String artist;
	private String displayName;
	private String mimeType;
	
	private String path;
	private long size;
	private long duration;
	private String fileName;
	private String dateTaken;
	/**
	 * Selection flag; it stays false until setSelected is called.
	 */
	private boolean selected;
	/**
	 * VideoListLoader sets this true for every item it builds.
	 */
	private boolean valid;
	
	public VideoInfo(){

	}
	
	public VideoInfo(int id, String title, String album, String artist, String displayName, String mimeType, String path, long size, long duration){
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
		this.duration = duration;
	}

	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public String getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(String dateTaken) {
		this.dateTaken = dateTaken;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof VideoInfo){
			VideoInfo obj = (VideoInfo)o;
			// Equality rests only on path, so records with different ids but the same path are
			// equal. Any other kind of object falls back to identity equality.
			return this.path.equals(obj.getPath());
		}
		return super.equals(o);
	}
	
}
