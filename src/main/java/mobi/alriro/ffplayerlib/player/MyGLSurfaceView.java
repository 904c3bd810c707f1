/*
 * A GLSurfaceView that runs a GlRenderer on an OpenGL ES 2.0 context and forwards pause, resume
 * and the surface texture lookup to that renderer.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class MyGLSurfaceView extends GLSurfaceView {

    GlRenderer renderer;

    public MyGLSurfaceView(Context context) {
        this(context, null);
    }

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    private void initRenderer() {
        // GLSurfaceView only accepts the client version before setRenderer is called, so this
        // order is required.
        setEGLContextClientVersion(2);

        renderer = new GlRenderer();
        setRenderer(renderer);
        Log.i("@@@", "setrenderer");
    }

    /**
     * MyGLSurfaceView pause,The glThread也随之pause，所以申请释放的资源要在renderer.pause()
     */
    @Override
    public void onPause() {
        // The renderer is paused before the GL thread stops and, in onResume, resumed only after
        // the thread restarts.
        renderer.pause();
        super.onPause();
    }

    /**
     * MyGLSurfaceView resume,The glThread也随之resume，所以申请释放的资源要在renderer.resume()
     */
    @Override
    public void onResume() {
        super.onResume();
        renderer.resume();
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer.getSurfaceTexture();
    }


}
