/*
 * Stores bitmaps as raw I420 files in a hidden .tmpb folder on external storage, each next to a
 * key.yuvsize text file holding "width:height". saveYuv converts and writes both files, loadYuv
 * reads the size first and then the data, deleteYuv removes both, and clearCache empties the
 * folder. Keys are used directly as file names.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.libyuv.util.YuvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;

public class YuvFileCache {
	public static String getCacheDir(){
		File cOutputDir = new File(
				Environment.getExternalStorageDirectory().getPath()
						+ "/.tmpb/");
		if (!cOutputDir.exists()) {
			// mkdir creates only the last level; the path is returned whether or not creation
			// worked.
			cOutputDir.mkdir();
		}
		return cOutputDir.getAbsolutePath();
	}
	
	// Writes the bitmap as I420 data and its size as "width:height" into a side file.
	public static String saveYuv(String key,Bitmap bitmap){
		try{
			// Holds the bitmap's monitor during the copy, which excludes only other code that
			// locks the same bitmap.
			synchronized (bitmap) {
				int w=bitmap.getWidth();
				int h=bitmap.getHeight();
				// getByteCount equals row bytes times height, so the buffer takes every row
				// including any row padding.
				byte[] bytes=new byte[bitmap.getByteCount()];
				
				ByteBuffer buffer=ByteBuffer.wrap(bytes);

				buffer.position(0);
				bitmap.copyPixelsToBuffer(buffer);

				// I420 is a full-size Y plane plus quarter-size U and V planes: 640x480 gives
				// 640*480*1.5 = 460800 bytes; 3x3 gives 13.5, rounded to 14.
				byte[] bytes_i420=new byte[(int) Math.round(w*h*3f/2f)];
				// The source bytes are read as RGB_565 with getRowBytes as the stride, so the
				// bitmap must use that config.
				YuvUtil.rgb565ToI420(bytes, bytes_i420, bitmap.getRowBytes(), w, h);
				
				String file_path=getCacheDir()+"/"+key;
				FileOutputStream out_i420=new FileOutputStream(file_path);
				out_i420.write(bytes_i420);
				out_i420.close();

				String file_size_path=getCacheDir()+"/"+key+".yuvsize";
				// loadYuv splits this on ':' to get back the width and height, for example
				// "640:480".
				String file_size_content=w+":"+h;
				FileOutputStream out_size=new FileOutputStream(file_size_path);
				out_size.write(file_size_content.getBytes());
				out_size.close();
				return file_path;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fills size with the stored width and height when it is non-null; returns null when either
	 * file is missing, the size line is malformed or reading fails.
	 */
	public static byte[] loadYuv(String key,Point size){
		String file_path=getCacheDir()+"/"+key;
		String file_size_path=getCacheDir()+"/"+key+".yuvsize";
		try{
			FileReader fReader=new FileReader(file_size_path);
			BufferedReader reader=new BufferedReader(fReader);
			String line=reader.readLine();
			String[] size_strs=line.split(":");
			if(size_strs.length!=2){
				fReader.close();
				reader.close();
				return null;
			}
			
			int w=Integer.valueOf(size_strs[0]);
			int h=Integer.valueOf(size_strs[1]);
			
			if(size!=null){
				size.x=w;
				size.y=h;
			}
			
			byte[] bytes_i420=new byte[(int) Math.round(w*h*3f/2f)];
			FileInputStream in_i420=new FileInputStream(file_path);
			in_i420.read(bytes_i420);
			
			return bytes_i420;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Missing files are ignored, so deleting an unknown key does nothing.
	 */
	public static void deleteYuv(String key){
		String file_path=getCacheDir()+"/"+key;
		File file=new File(file_path);
		if(file.exists()){
			file.delete();
		}

		String file_size_path=getCacheDir()+"/"+key+".yuvsize";
		File size_file=new File(file_size_path);
		if(size_file.exists()){
			size_file.delete();
		}
	}
	
	/**
	 * Builds the same folder path as getCacheDir without creating it; the folder's contents are
	 * deleted but the folder remains.
	 */
	public static void clearCache(){
		String path=Environment.getExternalStorageDirectory().getPath()
				+ "/.tmpb";
		clearDirectory(path);
	}

	/**
	 * Empties a directory and then removes the directory itself.
	 */
	private static void deleteFileTree(String path) {
		try {
			clearDirectory(path);
			String filePath = path.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if at least one subdirectory was found; deleting plain files leaves the
	 * flag false, and a missing path or a plain file returns false.
	 */
	private static boolean clearDirectory(String path) {
		boolean flag = false;
		File dir = new File(path);
		if (!dir.exists()) {
			return flag;
		}

		if (!dir.isDirectory()) {
			return flag;
		}

		String[] childFiles = dir.list();
		for (int i = 0; i < childFiles.length; i++) {
			File temp = null;
			// Avoids a doubled separator when the path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + childFiles[i]);
			} else {
				temp = new File(path + File.separator + childFiles[i]);
			}

			if (temp.isFile()) {
				temp.delete();
			}

			if (temp.isDirectory()) {
				clearDirectory(path + "/" + childFiles[i]);
				// deleteFileTree empties the subdirectory again and then removes it.
				deleteFileTree(path + "/" + childFiles[i]);
				flag = true;
			}
		}
		return flag;
	}
}
