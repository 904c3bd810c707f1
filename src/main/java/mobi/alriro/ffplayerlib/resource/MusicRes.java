/*
 * Describes a music track for the video: its name, author, total length, file or asset path,
 * chosen start and end times, and display width values. It loads its icon from raw resources or
 * assets. getMusicTime derives the chosen length from the start and end fields, and clone copies
 * the track and timing fields into a new instance.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import java.io.Serializable;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;

/**
 * 类描述：   音乐类
 */

public class MusicRes extends WBRes implements Serializable{
    private String musicName;
    private String musicAuthor;
    private long musicTotalTime;
    private String musicNativePath;
    private float musicWidth;

    private long startTime;//    音乐开始播放时间
    private long endTime;//    音乐，播放的结束时间
    private String musicAssetsPath;// 音乐的assets音乐路径
    private float mValidWidthScale;

    public float getmValidWidthScale() {
        return mValidWidthScale;
    }

    public void setmValidWidthScale(float mValidWidthScale) {
        this.mValidWidthScale = mValidWidthScale;
    }

    public float getMusicWidth() {
        return musicWidth;
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public long getMusicTotalTime() {
        return musicTotalTime;
    }

    /**
     * Returns the chosen length, not the track length: a startTime of 2000 and an endTime of 5000
     * give 3000. Nothing keeps endTime above startTime, so a reversed pair gives a negative value.
     */
    public long getMusicTime() {
        return endTime - startTime;
    }

    public void setMusicTotalTime(long musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    public String getMusicAssetsPath() {
        return musicAssetsPath;
    }

    public void setMusicAssetsPath(String musicAssetsPath) {
        this.musicAssetsPath = musicAssetsPath;
    }

    @Override
    public Bitmap getIconBitmap() {
        // A missing icon file together with an iconID of -1 means there is no icon. Location types
        // other than raw resource and asset also return null.
        if(iconFileName==null && iconID==-1) return null;
        Bitmap bmp = null;
        if(iconType==LocationType.RES){
            bmp = BitmapUtils.loadRawBitmap(getResources(),iconID);
        }else if(iconType == LocationType.ASSERT){
            // Under debugFlag, the asset icon is loaded sampled with factor 2 instead of at full
            // size.
            if(SharedState.debugFlag) {
                bmp = BitmapUtils.loadAssetBitmapSampled(getResources(), iconFileName, 2);
            }else {
                bmp = BitmapUtils.loadAssetBitmap(getResources(), iconFileName);
            }
        }
        return bmp;
    }

    @Override
    public MusicRes clone(){
        MusicRes clone = new MusicRes();
        clone.musicName = musicName;
        clone.musicAuthor = musicAuthor;
        clone.musicTotalTime = musicTotalTime;
        clone.musicNativePath = musicNativePath;
        clone.startTime = startTime;
        clone.endTime = endTime;
        clone.musicAssetsPath = musicAssetsPath;

        return clone;
    }

}
