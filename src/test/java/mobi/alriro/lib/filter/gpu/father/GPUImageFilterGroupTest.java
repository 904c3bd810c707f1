/*
 * Checks that a filter group skips null additions and passes init, output size and destroy down to
 * nested filters. This includes the two inner passes of a Gaussian blur, which is itself a group.
 * It also checks that a second-input filter keeps its last live bitmap, so recycleTexture can find
 * it and recycle it.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterGroupTest {

    @Test
    public void groupCarriesItsFiltersThroughInitSizeAndDestroy() {
        GPUImageNoFilter noFilter = new GPUImageNoFilter();
        GPUImageGaussianBlurFilter blur = new GPUImageGaussianBlurFilter(6f);
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(noFilter);
        // The null is dropped, so the group lists only the other two filters in order.
        group.addFilter(null);
        group.addFilter(blur);
        assertEquals(Arrays.<GPUImageFilter>asList(noFilter, blur), group.getFilters());
        // The blur is a group of two passes.
        assertEquals(2, blur.getFilters().size());

        group.init();
        group.onOutputSizeChanged(320, 240);
        assertTrue(noFilter.isInitialized() && blur.isInitialized());
        // The inner pass is two levels down and still gets the 320x240 size and the init.
        GPUImageFilter secondPass = blur.getFilters().get(1);
        assertTrue(secondPass.isInitialized());
        assertEquals(320, secondPass.mOutputWidth);
        assertEquals(240, secondPass.mOutputHeight);

        group.destroy();
        assertFalse(noFilter.isInitialized());
        assertFalse(secondPass.isInitialized());
    }

    @Test
    public void secondInputKeepsItsLastLiveBitmapForTheCallerToRecycle() {
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap gone = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        gone.recycle();
        GPUImageSpotlightFilter spotlight = new GPUImageSpotlightFilter();
        spotlight.setBitmap(first);
        // A recycled bitmap is not taken, so the earlier bitmap stays as the texture.
        spotlight.setBitmap(gone);
        assertSame(first, spotlight.getTextureBitmap());

        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(new GPUImageNoFilter());
        group.addFilter(spotlight);
        // recycleTexture reaches the spotlight inside the group and recycles its bitmap.
        AsyncGpuFliterUtil.recycleTexture(group);
        assertTrue(first.isRecycled());
    }
}
