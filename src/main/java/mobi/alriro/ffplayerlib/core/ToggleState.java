package mobi.alriro.ffplayerlib.core;

/**
 * Base class for a feature with an enabled flag, a level and a visibility flag.
 */
public abstract class ToggleState {

  protected int level = 0;
  protected long offset = 0;
  protected boolean enabled = false;
  protected boolean visible = true;

  public void setLevel(int level) {
    this.level = level;
  }

  public void enable() {
    enabled = true;
  }

  public void setVisible(boolean visible){
    this.visible = visible;
  }

  public void disable() {
    enabled = false;
  }

  /**
   * Only enabled is cleared; level, offset and visible keep their values.
   */
  public void reset() {
    enabled = false;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
