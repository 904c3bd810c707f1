/*
 * Gives empty bodies to the seven VideoPlayListener callbacks, so a subclass overrides only the
 * events it needs.
 */
package mobi.alriro.ffplayerlib.player;

/**
 * 空实现的播放监听, 只需重写用到的回调
 */
public abstract class PlayListener implements VideoPlayListener {

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void playProgress(int progress) {
    }

    @Override
    public void playTime(long time, String timeText) {
    }

    @Override
    public void playTimeInPart(int partIndex, double timeInPart) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resumePlay() {
    }
}
