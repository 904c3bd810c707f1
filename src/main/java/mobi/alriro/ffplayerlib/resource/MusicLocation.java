/*
 * Holds the start and end positions of a piece of music on the video timeline as plain get/set
 * values, with no checks between them.
 */
package mobi.alriro.ffplayerlib.resource;

public class MusicLocation {
    private long startVideoTime;//    音乐开始显示的视频时间
    private long endVideoTime;//    音乐，播放的结束时间， 在视频中的位置


    public long getStartVideoTime() {
        return startVideoTime;
    }

    public void setStartVideoTime(long startVideoTime) {
        this.startVideoTime = startVideoTime;
    }

    public long getEndVideoTime() {
        return endVideoTime;
    }

    public void setEndVideoTime(long endVideoTime) {
        this.endVideoTime = endVideoTime;
    }
}
