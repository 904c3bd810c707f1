package mobi.alriro.lib.filter.gpu.vignette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.instafilter.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GPUImageVignetteSingletonBlurFilterTest {

    @Test
    public void rawShadersDeclareWhatTheFilterSets() {
        String vertex = GPUImageVignetteSingletonBlurFilter.readShaderFromRawResource(
                RuntimeEnvironment.getApplication(), R.raw.vertex_shader_vignette_blur);
        String fragment = GPUImageVignetteSingletonBlurFilter.readShaderFromRawResource(
                RuntimeEnvironment.getApplication(), R.raw.fragment_shader_vignette_blur);
        for (String declared : new String[]{"attribute vec4 position;", "attribute vec4 inputTextureCoordinate;",
                "uniform float texelWidthOffset;", "uniform float texelHeightOffset;"}) {
            assertTrue(declared, vertex.contains(declared));
        }
        for (String declared : new String[]{"uniform sampler2D inputImageTexture;", "uniform vec2 vignetteCenter;",
                "uniform float vignetteStart;", "uniform float vignetteEnd;"}) {
            assertTrue(declared, fragment.contains(declared));
        }
        assertEquals(2, new GPUImageVignetteSingletonBlurFilter(RuntimeEnvironment.getApplication())
                .getFilters().size());
    }
}
