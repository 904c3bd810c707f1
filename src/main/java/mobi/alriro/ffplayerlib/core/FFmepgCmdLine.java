package mobi.alriro.ffplayerlib.core;

/**
 * ffmpeg 命令行 (libffplayer)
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

	/**
	 * @param argv 完整的 ffmpeg 参数, 如 {"ffmpeg","-i",...}
	 * @return ffmpeg 的退出码
	 */
	public static native int run(String[] argv);
}
