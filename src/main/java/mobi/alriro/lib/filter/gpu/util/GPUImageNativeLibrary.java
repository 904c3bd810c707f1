/*
 * Loads the gpuimage-library native library when the class initializes, and declares two native
 * routines that turn a width-by-height YUV byte buffer into int pixels.
 */
package mobi.alriro.lib.filter.gpu.util;

public class GPUImageNativeLibrary {
    static{
        try{
            System.loadLibrary("gpuimage-library");
        }catch (Exception e){
           e.printStackTrace();
        }
    }
    public static native void YUVtoARBG(byte[] yuv, int width, int height,
            int[] out);
    public static native void YUVtoRBGA(byte[] yuv, int width, int height,
            int[] out);
}
