/*
 * A vignette filter that blurs using the same vertex and fragment shader pair in both of its two
 * passes, with the shader source read from raw resources. Vignette center, start and end are kept
 * in fields so they can be set before the GL program exists; onInit looks up their uniform
 * locations and then pushes the stored values. The blur size is returned as both texel offset
 * ratios, and changing it queues a recalculation of the offsets for the next draw.
 */
package mobi.alriro.lib.filter.gpu.vignette;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mobi.alriro.instafilter.R;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoPassTextureSamplingFilter;

/**
 * 暗角模糊
 */
public class GPUImageVignetteSingletonBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
    /**
     * Returned as both the vertical and horizontal texel offset ratio; 1.0 by default.
     */
    private float blurSize=1.0f;

    /**
     * Uniform handles, filled in by onInit from the built program.
     */
    private int mVignetteCenterLocation;
    private int mVignetteStartLocation;
    private int mVignetteEndLocation;

    /**
     * Kept here so onInit can reapply them once the uniform locations exist.
     */
    private PointF mVignetteCenter;
    private float mVignetteStart;
    private float mVignetteEnd;

    public GPUImageVignetteSingletonBlurFilter(Context context, PointF vignetteCenter, float vignetteStart, float vignetteEnd,float blurSize) {
        // The same shader pair serves as first and second pass; a failed read passes null source.
        super(
                readShaderFromRawResource(context, R.raw.vertex_shader_vignette_blur),
                readShaderFromRawResource(context, R.raw.fragment_shader_vignette_blur),
                readShaderFromRawResource(context, R.raw.vertex_shader_vignette_blur),
                readShaderFromRawResource(context, R.raw.fragment_shader_vignette_blur));
        mVignetteCenter = vignetteCenter;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
        this.blurSize=blurSize;
    }
    public GPUImageVignetteSingletonBlurFilter(Context context) {
        // Defaults: center at (0,0), vignette from 0.3 to 0.75, blur size 1.0.
        this(context,new PointF(), 0.3f, 0.75f,1.0f);
    }

    /**
     * Joins the resource line by line, putting a newline after each line, so a two-line file
     * yields both lines each ending in a newline; any IOException returns null instead of partial
     * text.
     */
    public static String readShaderFromRawResource(final Context context, final int resourceId) {
        final InputStream inputStream = context.getResources().openRawResource(
                resourceId);
        final InputStreamReader inputStreamReader = new InputStreamReader(
                inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        final StringBuilder body = new StringBuilder();

        try {
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        }
        catch (IOException e) {
            return null;
        }

        return body.toString();
    }

    @Override
    public void onInit() {
        // super.onInit must run first because getProgram returns the program it sets up, and the
        // setters below need these locations.
        super.onInit();
        mVignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        mVignetteEndLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
        setVignetteCenter(mVignetteCenter);
        setVignetteStart(mVignetteStart);
        setVignetteEnd(mVignetteEnd);
    }

    public void setVignetteCenter(PointF vignetteCenter) {
        mVignetteCenter = vignetteCenter;
        setPoint(mVignetteCenterLocation, mVignetteCenter);
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }

    public void setVignetteEnd(float vignetteEnd) {
        mVignetteEnd = vignetteEnd;
        setFloat(mVignetteEndLocation, mVignetteEnd);
    }
    public void setBlurSize(float blurSize){
        this.blurSize=blurSize;
        // Queued with runOnDraw so initTexelOffsets runs at the next draw, after blurSize has
        // already been updated.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initTexelOffsets();
            }
        });
    }

    @Override
    public float getVerticalTexelOffsetRatio() {
        return blurSize;
    }

    @Override
    public float getHorizontalTexelOffsetRatio() {
        return blurSize;
    }
}
