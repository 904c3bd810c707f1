/*
 * Queries the external MediaStore video table and builds a VideoInfo for each row, keeping only
 * rows whose MIME type is video/mp4. It returns them sorted newest first by date taken.
 * queryVideos does all the work, and loadVideos passes a null selection so every row is
 * considered.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListLoader {
	private Context context;
	public VideoListLoader(Context context) {
		this.context = context;
	}

	public List<VideoInfo> loadVideos(){
		return queryVideos(null);
	}
	
	/**
	 * Returns null when the context or the cursor is null, or when no row matches. If every row is
	 * non-MP4, the result is an empty list rather than null. An exception during the scan is
	 * printed, and whatever was added before it is still returned.
	 */
	public List<VideoInfo> queryVideos(String selection){
		Cursor cursor = null;
		List<VideoInfo> localVideoList = null; 
		if(context!=null){
			try {
				cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
				if(cursor!=null){	
					localVideoList = new ArrayList<VideoInfo>();
					cursor.moveToFirst();
					if (cursor.getCount() == 0) {
						cursor.close();
						return null;
					}
					do{
						int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));  
						String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
						String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
						String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
						String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
						String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));  
						String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
						// The duration column is read as an int and widened to long.
						long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));  
						long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));  
						VideoInfo item = new VideoInfo(id, title, album, artist, displayName, mimeType, path, size, duration);
						
						// Keeps the text after the last slash, so "/sdcard/DCIM/a.mp4" gives
						// "a.mp4". A path with no slash is kept whole, because lastIndexOf returns
						// -1.
						String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
						item.setFileName(fileName);
						item.setDateTaken(dateTaken);
						item.setValid(true);
						if("video/mp4".equals(mimeType)){
							localVideoList.add(item);
						}
					}while(cursor.moveToNext());
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (localVideoList!=null) {
			DateTakenComparator videoComparator = new DateTakenComparator();
			try {
				Collections.sort(localVideoList, videoComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localVideoList;
	}
	
	/**
	 * Orders items by date taken, descending, parsing the stored strings as longs.
	 */
	private class DateTakenComparator implements Comparator{

		public int compare(Object object1, Object object2) {
			return compareDates((VideoInfo)object1, (VideoInfo)object2);
		}
		
		public int compareDates(VideoInfo object1, VideoInfo object2) {
			String string1 = object1.getDateTaken();
            String string2 = object2.getDateTaken();
            
            long value1 = 0l;
            long value2 = 0l;
            
            // If either date is null, both values stay 0 and the pair compares equal. A
            // non-numeric string throws, and the sort's catch in queryVideos prints it.
            if(string1!=null&&string2!=null){
            	value1 = Long.valueOf(string1);
                value2 = Long.valueOf(string2);
            }
           
            // The larger value comes first: 200 against 100 returns -1, so newer dates lead.
            if (value1 > value2) {
                return -1;
            } else if (value1 < value2) {
                return 1;
            } else {
                return 0;
            }
		}
		
	}
}
