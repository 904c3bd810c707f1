package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter that changes with the play time.
 */
public interface FilterTimeChangeListener {
    void setTime(long timeMs);
}
