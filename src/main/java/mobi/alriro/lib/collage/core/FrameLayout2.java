package mobi.alriro.lib.collage.core;

/**
 * A free edge of a collage frame, moved by its control line.
 */
public class FrameLayout2 {

    private ControlLine controlLine;

    public FrameLayout2(ControlLine controlLine) {
        this.controlLine = controlLine;
    }

    public ControlLine getControlLine() {
        return controlLine;
    }
}
