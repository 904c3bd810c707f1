package mobi.alriro.ffplayerlib.core;

/**
 * 运行一条 ffmpeg 命令行（argv[0] 为 "ffmpeg"），返回它的退出码
 */
public class FFmepgCmdLine {
	static {
		System.loadLibrary("avutil");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avfilter");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ffplayer");
	}

	public static native int run(String[] cmd);
}
