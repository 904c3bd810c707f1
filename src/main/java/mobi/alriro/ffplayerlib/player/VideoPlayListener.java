package mobi.alriro.ffplayerlib.player;

/**
 * 播放状态监听
 */
public interface VideoPlayListener {

    void start();

    void stop();

    /** 播放进度 (千分比) */
    void playProgress(int progress);

    /** 播放时间 (ms) 与格式化后的文字 */
    void playTime(long time, String timeText);

    /** 当前片段序号与片段内的时间 (ms) */
    void playTimeInPart(int partIndex, double timeInPart);

    void pause();

    void resumePlay();
}
