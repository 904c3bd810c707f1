/*
 * Checks that the renderer defers surface-texture creation and filter swaps to the next
 * onDrawFrame. Requests made between frames leave the listener uncalled and the new filter
 * uninitialized. The following frame destroys the old filter, initializes the new one and reports
 * a texture. The GL callbacks are called directly with null GL arguments.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GPUImageRendererTest {

    @Test
    public void videoInputAndFilterChangesWaitForTheNextFrame() {
        GPUImageNoFilter first = new GPUImageNoFilter();
        GPUImageRenderer renderer = new GPUImageRenderer(first);
        final List<Integer> textures = new ArrayList<Integer>();
        final List<SurfaceTexture> surfaces = new ArrayList<SurfaceTexture>();
        renderer.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textureId, SurfaceTexture surfaceTexture) {
                textures.add(textureId);
                surfaces.add(surfaceTexture);
            }
        });
        // Creating the surface and then sizing it to 640x360 initializes the starting filter.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 360);
        assertTrue(first.isInitialized());

        // asked for from the UI thread: made on the GL thread at the next frame
        renderer.createSurfaceTexture();
        GPUImageFilter second = new GPUImageFilter();
        renderer.setFilter(second);
        // Neither request has run yet, so no texture has been reported and the new filter is still
        // uninitialized.
        assertTrue(textures.isEmpty());
        assertFalse(second.isInitialized());

        // One frame runs both queued requests.
        renderer.onDrawFrame(null);
        assertEquals(1, textures.size());
        assertFalse(first.isInitialized());
        assertTrue(second.isInitialized());

        // a new decoder gets a new texture
        renderer.createSurfaceTexture();
        renderer.onDrawFrame(null);
        assertEquals(2, surfaces.size());
        // Each request reports its own texture id, so the second id differs from the first.
        assertNotEquals(textures.get(0), textures.get(1));
    }
}
