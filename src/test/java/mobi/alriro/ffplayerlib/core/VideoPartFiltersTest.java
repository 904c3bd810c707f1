/*
 * Checks that the adjust panel's settings turn into a filter chain in a fixed order, with slider
 * progress mapped to shader uniform values that are read back by reflection.
 */
package mobi.alriro.ffplayerlib.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoPartFiltersTest {

    /**
     * Reads one uniform from GPUImageFilter's private mUniforms map; Map.get gives null for a name
     * never set.
     */
    private static float[] uniform(GPUImageFilter filter, String name) throws Exception {
        Field field = GPUImageFilter.class.getDeclaredField("mUniforms");
        field.setAccessible(true);
        return ((Map<String, float[]>) field.get(filter)).get(name);
    }

    @Test
    public void adjustPanelBuildsTheChainInOrderWithMappedValues() throws Exception {
        VideoPartFilters filters = new VideoPartFilters();
        // With nothing set, applying builds no group at all.
        filters.applyFilters();
        assertNull(filters.getFilterGroup());

        // Setters return the same object, so they chain.
        filters.setFilterType(GPUFilterType.VIDEO_INVERT).setBrightnessProgress(750)
                .setBalanceProgress(1000).setVignetteProgress(900);
        filters.applyFilters();
        List<GPUImageFilter> chain = filters.getFilterGroup().getFilters();
        // The chosen filter type first, then brightness, white balance and vignette.
        assertEquals(4, chain.size());
        assertTrue(chain.get(1) instanceof GPUImageBrightnessFilter);
        // Brightness progress 750 maps to 0.1.
        assertEquals(0.1f, uniform(chain.get(1), "brightness")[0], 1e-6f);
        // 8000 K: the warmest the panel goes
        assertTrue(chain.get(2) instanceof GPUImageWhiteBalanceFilter);
        // Balance progress 1000 maps to a warmth of 0.3.
        assertEquals(0.3f, uniform(chain.get(2), "warmth")[0], 1e-6f);
        // Compares exact classes so only the plain vignette passes; at progress 900 it starts at
        // 0.1 with a black colour.
        assertEquals(GPUImageVignetteFilter.class, chain.get(3).getClass());
        assertEquals(0.1f, uniform(chain.get(3), "vignetteStart")[0], 1e-6f);
        assertArrayEquals(new float[]{0f, 0f, 0f}, uniform(chain.get(3), "vignetteColor"), 0f);

        // Progress 100 swaps the last filter for the white vignette, whose colour is white.
        filters.setVignetteProgress(100);
        filters.applyFilters();
        chain = filters.getFilterGroup().getFilters();
        GPUImageFilter white = chain.get(chain.size() - 1);
        assertTrue(white instanceof GPUImageVignetteWhiteFilter);
        assertArrayEquals(new float[]{1f, 1f, 1f}, uniform(white, "vignetteColor"), 0f);
    }
}
