/*
 * Stand-in for AOSP's android.support.rastermill.FrameSequence (frameworks/ex/framesequence), the decoder
 * behind FrameSequenceHolder, whose native libframesequence is not on this host. It reads GIF (own LZW
 * decoder) and WebP, still or animated (the container is read here, each frame's picture is decoded by
 * Android's BitmapFactory), and puts frame n together on a canvas as the formats say (disposal, blending).
 */
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameSequence {
    private static final int DISPOSE_NONE = 0, DISPOSE_BACKGROUND = 1, DISPOSE_PREVIOUS = 2;

    private static class Frame {
        int x, y, w, h, delayMs, dispose;
        boolean blend = true;
        // GIF: where the image's LZW data starts, its palette, transparent index, interlacing
        int dataPos, transparent = -1;
        int[] palette;
        boolean interlaced;
        // WebP: the frame as a still WebP file
        byte[] still;
    }

    private final byte[] data;
    private final boolean gif;
    private int width, height;
    private final List<Frame> frames = new ArrayList<Frame>();
    private int[] canvas, saved;
    private int shown = -1;

    private FrameSequence(byte[] data) {
        this.data = data;
        this.gif = data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
    }

    /** The sequence in the stream, or null when it is neither a GIF nor a WebP picture. */
    public static FrameSequence decodeStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        FrameSequence s = new FrameSequence(out.toByteArray());
        try {
            if (s.gif) {
                s.readGif();
            } else {
                s.readWebp();
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (s.frames.isEmpty() || s.width <= 0 || s.height <= 0) {
            return null;
        }
        s.canvas = new int[s.width * s.height];
        return s;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getDelay(int frame) {
        return frames.get(frame).delayMs;
    }

    /**
     * Puts frame n into the output bitmap (its top left width x height pixels) and returns the frame's delay
     * in ms. The frames since the one shown last are laid on the canvas in turn; going back starts again
     * from the first.
     */
    public synchronized long getFrame(int n, Bitmap output, int previousFrame) {
        // Any n is clamped into 0 to count-1 and any bitmap is accepted, whereas the library's
        // getFrame throws for a frame outside that range or for a bitmap that is not ARGB_8888.
        n = Math.max(0, Math.min(n, frames.size() - 1));
        // previousFrame is never read: the stub keeps its own canvas and last drawn frame and
        // redraws from frame 0 whenever n is not past it. The library instead uses that argument
        // to know what the output bitmap already shows.
        if (n <= shown) {
            shown = -1;
        }
        while (shown < n) {
            draw(++shown);
        }
        output.setPixels(canvas, 0, width, 0, 0, Math.min(width, output.getWidth()), Math.min(height, output.getHeight()));
        return frames.get(n).delayMs;
    }

    private void draw(int i) {
        if (i == 0) {
            Arrays.fill(canvas, 0);
        } else {
            Frame p = frames.get(i - 1);
            if (p.dispose == DISPOSE_BACKGROUND) {
                for (int y = Math.max(0, p.y); y < Math.min(height, p.y + p.h); y++) {
                    Arrays.fill(canvas, y * width + Math.max(0, p.x), y * width + Math.min(width, p.x + p.w), 0);
                }
            } else if (p.dispose == DISPOSE_PREVIOUS && saved != null) {
                System.arraycopy(saved, 0, canvas, 0, canvas.length);
            }
        }
        Frame f = frames.get(i);
        if (f.dispose == DISPOSE_PREVIOUS) {
            saved = canvas.clone();
        }
        int[] px = gif ? gifPixels(f) : webpPixels(f);
        for (int y = 0; y < f.h; y++) {
            int cy = f.y + y;
            if (cy < 0 || cy >= height) {
                continue;
            }
            for (int x = 0; x < f.w; x++) {
                int cx = f.x + x;
                if (cx >= 0 && cx < width) {
                    int k = cy * width + cx;
                    canvas[k] = f.blend ? over(px[y * f.w + x], canvas[k]) : px[y * f.w + x];
                }
            }
        }
    }

    /** src over dst, both unpremultiplied ARGB */
    private static int over(int src, int dst) {
        int sa = src >>> 24;
        if (sa == 255) {
            return src;
        }
        if (sa == 0) {
            return dst;
        }
        int da = (dst >>> 24) * (255 - sa) / 255, a = sa + da;
        int r = (((src >> 16) & 255) * sa + ((dst >> 16) & 255) * da) / a;
        int g = (((src >> 8) & 255) * sa + ((dst >> 8) & 255) * da) / a;
        int b = ((src & 255) * sa + (dst & 255) * da) / a;
        return a << 24 | r << 16 | g << 8 | b;
    }

    private int u8(int p) {
        return data[p] & 0xff;
    }

    private int u16(int p) {
        return u8(p) | u8(p + 1) << 8;
    }

    private int u24(int p) {
        return u16(p) | u8(p + 2) << 16;
    }

    private int u32(int p) {
        return u24(p) | u8(p + 3) << 24;
    }

    // ---- GIF ----

    private int[] palette(int p, int size) {
        int[] c = new int[size];
        for (int i = 0; i < size; i++, p += 3) {
            c[i] = 0xff000000 | u8(p) << 16 | u8(p + 1) << 8 | u8(p + 2);
        }
        return c;
    }

    private int skipBlocks(int p) {
        while (u8(p) != 0) {
            p += u8(p) + 1;
        }
        return p + 1;
    }

    private void readGif() {
        width = u16(6);
        height = u16(8);
        int flags = u8(10), p = 13;
        int[] global = null;
        if ((flags & 0x80) != 0) {
            global = palette(p, 2 << (flags & 7));
            p += 3 * (2 << (flags & 7));
        }
        int delay = 0, dispose = 0, transparent = -1;
        while (p < data.length) {
            int b = u8(p++);
            if (b == 0x21) {
                int label = u8(p++);
                if (label == 0xf9) {
                    int packed = u8(p + 1);
                    delay = u16(p + 2) * 10;
                    transparent = (packed & 1) != 0 ? u8(p + 4) : -1;
                    int d = (packed >> 2) & 7;
                    dispose = d == 2 ? DISPOSE_BACKGROUND : d == 3 ? DISPOSE_PREVIOUS : DISPOSE_NONE;
                }
                p = skipBlocks(p);
            } else if (b == 0x2c) {
                Frame f = new Frame();
                f.x = u16(p);
                f.y = u16(p + 2);
                f.w = u16(p + 4);
                f.h = u16(p + 6);
                int packed = u8(p + 8);
                p += 9;
                f.palette = global;
                if ((packed & 0x80) != 0) {
                    f.palette = palette(p, 2 << (packed & 7));
                    p += 3 * (2 << (packed & 7));
                }
                f.interlaced = (packed & 0x40) != 0;
                f.dataPos = p;
                // as browsers and Android do: a delay under 20 ms plays as 100 ms
                f.delayMs = delay < 20 ? 100 : delay;
                f.dispose = dispose;
                f.transparent = transparent;
                frames.add(f);
                p = skipBlocks(p + 1);
                delay = 0;
                dispose = 0;
                transparent = -1;
            } else {
                break;
            }
        }
    }

    private int[] gifPixels(Frame f) {
        int n = f.w * f.h, p = f.dataPos;
        int minCode = u8(p++);
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        for (int len; (len = u8(p)) != 0; p += len + 1) {
            blocks.write(data, p + 1, len);
        }
        byte[] in = blocks.toByteArray();
        byte[] index = new byte[n];
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        int clear = 1 << minCode, size = minCode + 1, next = clear + 2, old = -1;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int bits = 0, acc = 0, ip = 0, out = 0;
        byte first = 0;
        while (out < n) {
            while (bits < size && ip < in.length) {
                acc |= (in[ip++] & 0xff) << bits;
                bits += 8;
            }
            if (bits < size) {
                break;
            }
            int code = acc & ((1 << size) - 1);
            acc >>>= size;
            bits -= size;
            if (code == clear) {
                size = minCode + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1 || code > next || (old == -1 && code >= clear)) {
                break;
            }
            if (old == -1) {
                index[out++] = suffix[code];
                first = suffix[code];
                old = code;
                continue;
            }
            int c = code, sp = 0;
            if (code == next) {
                stack[sp++] = first;
                c = old;
            }
            while (c >= clear) {
                stack[sp++] = suffix[c];
                c = prefix[c];
            }
            first = suffix[c];
            stack[sp++] = first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = first;
                next++;
                if (next == 1 << size && size < 12) {
                    size++;
                }
            }
            old = code;
            while (sp > 0 && out < n) {
                index[out++] = stack[--sp];
            }
        }
        int[] px = new int[n];
        int row = 0, pass = 0, step = f.interlaced ? 8 : 1;
        for (int y = 0; y < f.h; y++) {
            for (int x = 0; x < f.w; x++) {
                int i = index[y * f.w + x] & 0xff;
                px[row * f.w + x] = i == f.transparent || f.palette == null || i >= f.palette.length ? 0 : f.palette[i];
            }
            row += step;
            while (f.interlaced && row >= f.h && pass < 3) {
                pass++;
                row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
            }
        }
        return px;
    }

    // ---- WebP ----

    private void readWebp() {
        if (u32(0) != 0x46464952 || u32(8) != 0x50424557) {   // "RIFF" .... "WEBP"
            return;
        }
        for (int p = 12; p + 8 <= data.length; ) {
            int tag = u32(p), size = u32(p + 4);
            if (tag == 0x58385056) {                         // VP8X: the canvas
                width = 1 + u24(p + 12);
                height = 1 + u24(p + 15);
            } else if (tag == 0x464d4e41) {                  // ANMF: one frame
                int q = p + 8;
                Frame f = new Frame();
                f.x = 2 * u24(q);
                f.y = 2 * u24(q + 3);
                f.w = 1 + u24(q + 6);
                f.h = 1 + u24(q + 9);
                f.delayMs = u24(q + 12);
                f.dispose = (u8(q + 15) & 1) != 0 ? DISPOSE_BACKGROUND : DISPOSE_NONE;
                f.blend = (u8(q + 15) & 2) == 0;
                f.still = still(q + 16, p + 8 + size, f.w, f.h);
                frames.add(f);
            }
            p += 8 + size + (size & 1);
        }
        if (frames.isEmpty()) {                              // a still picture: the file is its one frame
            Frame f = new Frame();
            f.still = data;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            f.w = width = o.outWidth;
            f.h = height = o.outHeight;
            f.blend = false;
            frames.add(f);
        }
    }

    /** a frame's chunks (ALPH and VP8, or VP8L) from..to as a WebP file of their own */
    private byte[] still(int from, int to, int w, int h) {
        boolean alpha = u32(from) == 0x48504c41;             // ALPH
        int size = 4 + (alpha ? 18 : 0) + (to - from);
        byte[] b = new byte[8 + size];
        put32(b, 0, 0x46464952);
        put32(b, 4, size);
        put32(b, 8, 0x50424557);
        int p = 12;
        if (alpha) {
            put32(b, 12, 0x58385056);
            put32(b, 16, 10);
            b[20] = 0x10;
            put32(b, 24, (w - 1) | (h - 1) << 24);
            put32(b, 28, (h - 1) >> 8);
            p = 30;
        }
        System.arraycopy(data, from, b, p, to - from);
        return b;
    }

    private static void put32(byte[] b, int p, int v) {
        b[p] = (byte) v;
        b[p + 1] = (byte) (v >> 8);
        b[p + 2] = (byte) (v >> 16);
        b[p + 3] = (byte) (v >> 24);
    }

    private static int[] webpPixels(Frame f) {
        int[] px = new int[f.w * f.h];
        Bitmap bm = BitmapFactory.decodeByteArray(f.still, 0, f.still.length);
        if (bm != null) {
            bm.getPixels(px, 0, f.w, 0, 0, Math.min(f.w, bm.getWidth()), Math.min(f.h, bm.getHeight()));
            bm.recycle();
        }
        return px;
    }
}
