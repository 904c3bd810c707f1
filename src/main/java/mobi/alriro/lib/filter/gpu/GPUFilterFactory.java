/*
 * Builds a new filter for each call from a GPUFilterType, in one of three ways. Shaders that
 * change over time go through animated, fixed shaders go through still, and zoom and spotlight are
 * classes of their own. Every shader string begins with HEADER, so each one declares the same
 * inputs and can call random, whether or not it uses them.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;

import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageTimeEffectFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageZoomFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * Makes the filter of a filter type: the video effects of the effect bar. An effect that moves
 * with the play time comes inside a group, where the timeline finds it to hand it the time and
 * the output height. Types without a filter of their own (NOFILTER among them) give null.
 */
public class GPUFilterFactory {
    /**
     * Shared prelude for every shader. Pixels are sampled from inputImageTexture at
     * textureCoordinate; time and height are uniforms set from outside. random gives a value in
     * [0, 1) for a 2D point.
     */
    private static final String HEADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float time;\n"
            + "uniform float height;\n"
            + "float random(vec2 p) {\n"
            + "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n"
            + "}\n";

    /** Red and blue pulled apart sideways, the gap swelling and shrinking. */
    private static final String RGB_SPLIT = HEADER
            + "void main() {\n"
            + "    vec2 shift = vec2(0.006 + 0.012 * abs(sin(time * 3.0)), 0.0);\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    color.r = texture2D(inputImageTexture, textureCoordinate + shift).r;\n"
            + "    color.b = texture2D(inputImageTexture, textureCoordinate - shift).b;\n"
            + "    gl_FragColor = color;\n"
            + "}";

    /** A rolling band of sideways tearing, snow and scan lines. */
    private static final String BAD_TV = HEADER
            + "void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    float band = 1.0 - smoothstep(0.0, 0.08, abs(uv.y - fract(time * 0.4)));\n"
            + "    uv.x += band * 0.04 * sin(uv.y * 180.0 + time * 25.0) + 0.003 * sin(uv.y * 30.0 + time * 4.0);\n"
            + "    vec3 color = texture2D(inputImageTexture, uv).rgb;\n"
            + "    color = mix(color, vec3(random(uv + fract(time))), 0.15);\n"
            + "    color *= 0.88 + 0.12 * sin(textureCoordinate.y * height * 1.5708);\n"
            + "    gl_FragColor = vec4(color, 1.0);\n"
            + "}";

    /** Rainbow colours running down the picture, tinted by its brightness. */
    private static final String RAINBOW = HEADER
            + "void main() {\n"
            + "    vec3 color = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    float angle = time * 2.0 + textureCoordinate.y * 6.2832;\n"
            + "    vec3 rainbow = 0.5 + 0.5 * cos(angle + vec3(0.0, 2.0944, 4.1888));\n"
            + "    float luminance = dot(color, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(mix(color, min(rainbow * luminance * 1.8, vec3(1.0)), 0.5), 1.0);\n"
            + "}";

    /** Horizontal slices jumping sideways with split colours, ten new draws a second. */
    private static final String GLITCH = HEADER
            + "void main() {\n"
            + "    float tick = floor(time * 10.0);\n"
            + "    float slice = floor(textureCoordinate.y * 24.0);\n"
            + "    float jump = step(0.75, random(vec2(slice, tick)));\n"
            + "    float shift = jump * (random(vec2(tick, slice + 1.0)) - 0.5) * 0.2;\n"
            + "    vec2 uv = vec2(fract(textureCoordinate.x + shift), textureCoordinate.y);\n"
            + "    vec2 split = vec2(0.012 * jump, 0.0);\n"
            + "    gl_FragColor = vec4(texture2D(inputImageTexture, uv + split).r,\n"
            + "            texture2D(inputImageTexture, uv).g,\n"
            + "            texture2D(inputImageTexture, uv - split).b, 1.0);\n"
            + "}";

    /** A fading, growing shadow of the picture leaving it again and again. */
    private static final String SHADOW = HEADER
            + "void main() {\n"
            + "    float progress = fract(time / 0.8);\n"
            + "    vec2 uv = (textureCoordinate - 0.5) / (1.0 + progress * 0.5) + 0.5;\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 shadow = texture2D(inputImageTexture, uv);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, shadow.rgb, 0.4 * (1.0 - progress)), 1.0);\n"
            + "}";

    /** Dark lines four pixels apart, crawling down. */
    private static final String SCANLINES = HEADER
            + "void main() {\n"
            + "    vec3 color = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    float line = sin((textureCoordinate.y * height + time * 40.0) * 1.5708);\n"
            + "    gl_FragColor = vec4(color * (0.75 + 0.25 * line), 1.0);\n"
            + "}";

    /** The picture waving like seen through water. */
    private static final String WOBBLE = HEADER
            + "void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    uv.x += sin(uv.y * 10.0 + time * 4.0) * 0.015;\n"
            + "    uv.y += cos(uv.x * 10.0 + time * 4.0) * 0.015;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}";

    /** Two tones, deep blue in the shadows and pink in the lights. */
    private static final String DUOTONE = HEADER
            + "void main() {\n"
            + "    vec3 color = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    float luminance = dot(color, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(mix(vec3(0.12, 0.1, 0.45), vec3(1.0, 0.45, 0.65), luminance), 1.0);\n"
            + "}";

    /** The left half, and its mirror image on the right. */
    private static final String RIGHT_MIRROR = HEADER
            + "void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    uv.x = uv.x > 0.5 ? 1.0 - uv.x : uv.x;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}";

    /** The picture four times, in a two by two grid. */
    private static final String FOUR_GRID = HEADER
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, fract(textureCoordinate * 2.0));\n"
            + "}";

    /**
     * Example: the pixel (0.2, 0.5, 1.0, 1.0) becomes (0.8, 0.5, 0.0, 1.0).
     */
    private static final String INVERT = HEADER
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(1.0 - color.rgb, color.a);\n"
            + "}";

    /**
     * Pure red (1, 0, 0) becomes a grey of 0.299 on all three channels, and alpha is kept.
     */
    private static final String GRAY = HEADER
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(vec3(dot(color.rgb, vec3(0.299, 0.587, 0.114))), color.a);\n"
            + "}";

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        // Each branch that returns a filter creates a new one. A null type throws
        // NullPointerException at the switch.
        switch (type) {
            // The shift is 0.006 plus up to 0.012 of the width, so red and blue are sampled
            // between 0.006 and 0.018 away from green, on opposite sides.
            case VIDEO_RGB:
                return animated(RGB_SPLIT);
            // The torn band covers the rows within 0.08 of a line that wraps every 2.5 time units.
            // Snow is mixed in at 15%, and the line factor keeps brightness between 0.76 and 1.0.
            case VIDEO_BAD_TV:
                return animated(BAD_TV);
            // The tint is luminance times 1.8, capped at 1, then mixed half and half with the
            // original. A black pixel therefore stays black.
            case VIDEO_RAINBOW:
                return animated(RAINBOW);
            // The picture is cut into 24 slices, and time into steps of 0.1. In a step, a slice
            // jumps when its random value is at least 0.75. It then moves by up to 0.1 of the
            // width, wrapped by fract, and red and blue split by 0.012.
            case VIDEO_GLITCHER:
                return animated(GLITCH);
            // progress rises from 0 to 1 every 0.8 time units. The shadow grows up to 1.5 times
            // its size while its weight falls from 0.4 to 0.
            case VIDEO_SHADER:
                return animated(SHADOW);
            // Brightness swings between 0.5 and 1.0. Each time unit moves the pattern 40 pixel
            // rows.
            case VIDEO_SCANLINES:
                return animated(SCANLINES);
            // Each axis is displaced by at most 0.015: x by a wave along y, and y by a wave along
            // the already shifted x.
            case VIDEO_WOBBLE:
                return animated(WOBBLE);
            // Luminance 0 gives (0.12, 0.1, 0.45) and luminance 1 gives (1.0, 0.45, 0.65), in a
            // straight line between them. Alpha is forced to 1.
            case VIDEO_DUOTONE:
                return still(DUOTONE);
            // Example: x = 0.8 is sampled from 0.2, so the right half mirrors the left.
            case RIGHT_MIRROR:
                return still(RIGHT_MIRROR);
            // Example: the coordinate 0.7 becomes 1.4, and fract turns that into 0.4, so each
            // quarter shows the whole picture.
            case FOUR_GRID:
                return still(FOUR_GRID);
            case VIDEO_INVERT:
                return still(INVERT);
            case VIDEO_GRAY:
                return still(GRAY);
            // The three sizes differ only in the factor handed to GPUImageZoomFilter.
            case VIDEO_BIG1:
                return new GPUImageZoomFilter(1.1f);
            case VIDEO_BIG1_1:
                return new GPUImageZoomFilter(1.2f);
            case VIDEO_BIG2:
                return new GPUImageZoomFilter(1.25f);
            case SPOTLIGHT:
                return new GPUImageSpotlightFilter();
            default:
                return null;
        }
    }

    /**
     * The caller gets the group, not the time-effect filter itself, so code that feeds it time
     * must look inside the group.
     */
    private static GPUImageFilter animated(String fragmentShader) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(new GPUImageTimeEffectFilter(fragmentShader));
        return group;
    }

    /**
     * Uses the pass-through vertex shader, so positions and texture coordinates are unchanged and
     * only the fragment colour differs. Nothing here sets time or height, and these shaders do not
     * read them.
     */
    private static GPUImageFilter still(String fragmentShader) {
        return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, fragmentShader);
    }
}
