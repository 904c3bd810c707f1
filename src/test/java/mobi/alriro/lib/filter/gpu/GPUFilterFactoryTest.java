/*
 * Checks what the factory returns for each filter type. Animated video effects come wrapped in a
 * filter group whose first filter accepts both time and height. Still effects come as a single
 * filter, some types map to specific classes, and some types yield null. Uniform values are read
 * by reflection from the filter's mUniforms map.
 */
package mobi.alriro.lib.filter.gpu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageZoomFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GPUFilterFactoryTest {

    /**
     * Reads the first float of the named uniform from the private map. An unset name throws,
     * because the array lookup is then on null.
     */
    static float uniform(GPUImageFilter filter, String name) throws Exception {
        Field field = GPUImageFilter.class.getDeclaredField("mUniforms");
        field.setAccessible(true);
        return ((Map<String, float[]>) field.get(filter)).get(name)[0];
    }

    private static GPUImageFilter create(GPUFilterType type) {
        return GPUFilterFactory.createFilterForType(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void animatedEffectsComeInAGroupThatTakesTimeAndHeight() throws Exception {
        GPUFilterType[] animated = {GPUFilterType.VIDEO_RGB, GPUFilterType.VIDEO_BAD_TV, GPUFilterType.VIDEO_RAINBOW,
                GPUFilterType.VIDEO_GLITCHER, GPUFilterType.VIDEO_SHADER, GPUFilterType.VIDEO_SCANLINES,
                GPUFilterType.VIDEO_WOBBLE};
        // Every animated type must be a group whose first filter implements both listener
        // interfaces.
        for (GPUFilterType type : animated) {
            GPUImageFilter filter = create(type);
            assertTrue(type.name(), filter instanceof GPUImageFilterGroup);
            GPUImageFilter effect = ((GPUImageFilterGroup) filter).getFilters().get(0);
            assertTrue(type.name(), effect instanceof FilterTimeChangeListener);
            assertTrue(type.name(), effect instanceof FilterHeightChangeListener);
        }
        // setTime takes milliseconds: 123456 ms is 123.456 s, and the expected 23.456 is what
        // remains after wrapping at 100 s.
        GPUImageFilter rgb = ((GPUImageFilterGroup) create(GPUFilterType.VIDEO_RGB)).getFilters().get(0);
        ((FilterTimeChangeListener) rgb).setTime(123456L);
        ((FilterHeightChangeListener) rgb).setHeight(1080f);
        // seconds, counted again every 100 s
        assertEquals(23.456f, uniform(rgb, "time"), 1e-4f);
        assertEquals(1080f, uniform(rgb, "height"), 0f);
    }

    @Test
    public void stillEffectsStandAloneAndOtherTypesHaveNone() throws Exception {
        GPUFilterType[] still = {GPUFilterType.VIDEO_DUOTONE, GPUFilterType.RIGHT_MIRROR, GPUFilterType.FOUR_GRID,
                GPUFilterType.VIDEO_INVERT, GPUFilterType.VIDEO_GRAY, GPUFilterType.VIDEO_BIG1,
                GPUFilterType.VIDEO_BIG1_1, GPUFilterType.VIDEO_BIG2};
        // Every still type must give a non-null filter that is neither a group nor a time
        // listener.
        for (GPUFilterType type : still) {
            GPUImageFilter filter = create(type);
            assertNotNull(type.name(), filter);
            assertFalse(type.name(), filter instanceof GPUImageFilterGroup);
            assertFalse(type.name(), filter instanceof FilterTimeChangeListener);
        }
        // SPOTLIGHT maps to GPUImageSpotlightFilter.
        assertTrue(create(GPUFilterType.SPOTLIGHT) instanceof GPUImageSpotlightFilter);
        // the heartbeat of VIDEO_BIG1: a small beat, then a bigger one
        GPUImageFilter big1 = create(GPUFilterType.VIDEO_BIG1);
        GPUImageFilter big11 = create(GPUFilterType.VIDEO_BIG1_1);
        assertTrue(big1 instanceof GPUImageZoomFilter && big11 instanceof GPUImageZoomFilter);
        // Both zoom filters scale above 1, and VIDEO_BIG1_1 scales further than VIDEO_BIG1.
        assertTrue(uniform(big1, "scale") > 1f);
        assertTrue(uniform(big11, "scale") > uniform(big1, "scale"));

        // These types produce no filter, so the factory's callers must handle null.
        assertNull(create(GPUFilterType.NOFILTER));
        assertNull(create(GPUFilterType.MAGOVIDEO_NONE));
        assertNull(create(GPUFilterType.AMARO));
    }
}
