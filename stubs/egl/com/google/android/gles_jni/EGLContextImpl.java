package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stands in for android-all's EGLContextImpl, with EGLImpl beside it: EGL10's EGL_NO_CONTEXT is one, and the
 * device's makes a GLImpl, whose natives don't exist off a device. This one has no GL (PixelBuffer only hands
 * it to the renderer, which draws through GLES20).
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
