/*
 * Callbacks for an encoding job: start, stop, integer progress, and failure.
 */
package mobi.alriro.ffplayerlib.core;

public interface CodingListener {
    public abstract void start();
    public abstract void stop();
    public abstract void codingProgress(int progress);
    public abstract void onError();
}
