package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * 接收播放器画面的视图
 */
public interface FrameUpdater {

    /** YUV420P 三个平面的新画面 */
    void updateFrameToYUV(ByteBuffer[] yuvBuffers, int w, int h);

    /** 纹理 (SurfaceTexture) 上有新画面 */
    void update();

    /** 新的 Bitmap 画面 */
    void updateFrame(Bitmap bitmap);
}
