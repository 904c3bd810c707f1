package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * An effect whose fragment shader moves with the play time: it gets the uniforms time (seconds,
 * counted again from 0 every 100 s so that they keep their precision) and height (output pixels).
 */
public class GPUImageTimeEffectFilter extends GPUImageFilter implements FilterTimeChangeListener,
        FilterHeightChangeListener {
    private static final long TIME_PERIOD_MS = 100000L;

    public GPUImageTimeEffectFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        setTime(0);
        setHeight(720f);
    }

    @Override
    public void setTime(long timeMs) {
        setUniform("time", (timeMs % TIME_PERIOD_MS) / 1000f);
    }

    @Override
    public void setHeight(float height) {
        setUniform("height", height);
    }
}
