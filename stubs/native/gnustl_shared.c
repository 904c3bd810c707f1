/* Stand-in for libgnustl_shared, the old Android NDK's shared GNU C++ runtime that VideoGrabber,
 * AudioGrabber and FFmpegFrameRecorder load before libffplayer. libffplayer is C and needs no C++
 * runtime: this library is empty, so that System.loadLibrary("gnustl_shared") succeeds. */
typedef int gnustl_shared_stand_in;
