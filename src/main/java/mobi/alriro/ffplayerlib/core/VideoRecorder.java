/*
 * Exports a project to a video file using two threads joined by a one-slot command queue. The
 * constructor (API 18+) sizes the output, rewinds every source, picks the audio sample rate and
 * builds the encoder. setCodingListener starts the record thread, which prepares the encoder,
 * starts the coding thread, then encodes each command it takes until an end command arrives. The
 * coding thread runs runEncodeLoop: for each VideoPart it decodes frames, either through a
 * hardware decoder on a GL texture or as YUV planes. It renders them with filters and overlays
 * into a bitmap, queues image commands, and calls feedUntil to interleave audio commands.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.player.PlayerListener;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

/**
 * 视频录制类
 */
public class VideoRecorder extends VideoFrameRenderer {
	CodingListener codingListener;
	//是否正在录制
	private boolean recording;
	private LegacyVideoEncoder encoder;
	private VideoPart currentClip;
	private Thread codingThread;
	private Thread recordThread;
	//YUV数组
	private byte[][] yuvPlanes;
	private Handler handler=new Handler();
	private GPUImageRenderer renderer;
	public static class RecordCommand{
		//1 图像 2 音频 3 结束 4 更新音频设置
		public int type = 3;
		public Bitmap bitmap;
		public double timeMs;
		public byte[] audioData;
	}
	private int sourceWidth,sourceHeight;
	/**
	 * 初始化好的GPU渲染类
	 */
	private ReusablePixelBuffer pixelBuffer=null;
	/**
	 * 用于转换的Y_U_V Filter
	 */
	private GPUImageYUV420PFilter yuvFilter;
	private MediaSource currentSource;
	private double frameDurationMs;

	/**
	 * True while the current video source reports no sample rate (-1); feedUntil then takes audio
	 * from music parts or silence instead of from the source.
	 */
	private boolean pendingSampleRate = true;
	private boolean hasSegments = false;
	/**
	 * True while the current source is a VideoDecoder decoding onto the renderer's texture; false
	 * means frames are read as YUV planes. resetRenderer clears it when the decoder cannot start.
	 */
	private boolean nativeSource = true;
	private long startOffsetMs;

	private long currentTimeMs = 0;
	private float frameRate;
	private AudioPart currentSegment;
	/**
	 * Set when the loop switches to another source, so chooseSegment seeks and attaches the
	 * current music part again even if the part has not changed.
	 */
	private boolean segmentChanged;
	private int sampleRate = 0;
	/**
	 * Capacity 1: every put blocks until the record thread has taken the previous command, so
	 * rendering and encoding move forward one command at a time.
	 */
	private BlockingQueue<RecordCommand> commandQueue;

	public VideoRecorder(ProjectData projectData){
		this.timeline=this.projectData=projectData;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			initEncoder();
		}
		commandQueue = new LinkedBlockingDeque<>(1);
		
	}
	
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void initEncoder() {
		//录制文件
		projectData.createSaveFile();

		yuvFilter =new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5,GLES20.GL_TEXTURE6,GLES20.GL_TEXTURE7,5,6,7);
		currentClip = projectData.getVideoPart(0);

		ResolutionLevel level = projectData.getResolution();
		float ratio = projectData.getVideoScale();
		// Example: level width 720 with ratio 16/9 gives 1280x720, and ratio 9/16 gives 720x1280.
		// Either way the shorter side is the level width.
		if(ratio>1) {
			width = (int) (level.width * ratio);
			height = level.width;
		}else {
			height=(int)(level.width/ratio);
			width=level.width;
		}
		// Rounds each side to the nearest multiple of 16: 1000 / 16 = 62.5 rounds to 63, giving
		// 1008.
		if(width%16 > 0){
			float a = width / 16f;
			width = Math.round(a) * 16;
		}
		if(height%16 > 0){
			float a = height / 16f;
			height = Math.round(a) * 16;
		}



		List<MediaSource> decoderList = new ArrayList<>();
		
		// Several parts can share one source, so each distinct source is collected once.
		for (VideoPart p : projectData.getVideoParts()) {
			if(decoderList.indexOf(p.getSource()) < 0) {
				decoderList.add(p.getSource());
			}
		}
		sampleRate = 44100;
		// Rewinds every source. The first source reporting a sample rate other than -1 replaces
		// the 44100 default.
		for(MediaSource d : decoderList) {
			d.seekVideo(0);
			d.seekAudio(0);
			if (nativeSource && d instanceof VideoDecoder) {
				VideoDecoder decoder = (VideoDecoder) d;
				decoder.seekToFrame(0, false);
				decoder.releaseDecoder();
			}
			//获取采样率
			if(pendingSampleRate){
				int sample=d.getAudioSampleRate();
				if(sample != -1) {
					sampleRate = sample;
					pendingSampleRate = false;
				}
			}
		}
		
		if(projectData.getMusicPartCount() > 0){
			hasSegments = true;
		}

		List<FilterPart> ps=projectData.getFilterParts();
		if(ps!=null) {
			for (FilterPart p : ps) {
				if (p instanceof SpotlightFilterPart) {
					((SpotlightFilterPart) p).setExporting(true);
				}
			}
		}
		//设置初始的视频
		currentSource = currentClip.getSource();
		//帧率
		frameRate = currentSource.getFps();
		
		frameDurationMs = 1000.0 / frameRate;

		startOffsetMs = Math.round(projectData.getFrameCount() * frameDurationMs);
		
		// Example: 1280 x 720 at a project frame rate of 30 gives 27,648,000.
		int bitRate =  width * height * projectData.getFrameRate();
		// The encoder gets -1 when neither a video source nor a music part can supply audio.
		if(pendingSampleRate && !hasSegments){
			sampleRate = -1;
		}
		//播放点设置
		applySource(currentSource);
		configureRenderer();
		setFilterType(projectData.getVideoPart(0).getFilterState().getFilterType());
		// Uses the surface-based encoder on Lollipop and later, the legacy one otherwise.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			encoder = new SurfaceVideoEncoder(width, height, Math.round(frameRate), sampleRate, bitRate);
		}else {
			encoder = new LegacyVideoEncoder(width, height, Math.round(frameRate), sampleRate, bitRate);
		}
	}
	
	
	@Override
	public void setCodingListener(final CodingListener codingListener) {
		this.codingListener=codingListener;
		// The record thread consumes the queue and is the only thread that calls the encoder's
		// record methods.
		recordThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean success = true;
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
					success = encoder.prepare(projectData.getSaveVideoPath());
					// If prepare fails, the encoder is released, onError is posted 300 ms later,
					// and the coding thread is never started.
					if (!success) {
						encoder.release();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								codingListener.onError();
							}
						}, 300);
						return;
					}
				}
				//开始录制时候调用
				startCodingThread();
				
				long lastAudioTs = 0;
				RecordCommand c;
				boolean isRecordErrorUpload = false;
				boolean isSampleErrorUpload = false;
				while (true) {
					try {
						// take() blocks until the coding thread puts the next command; an
						// interruption is printed and the loop goes on waiting.
						c = commandQueue.take();
						
						if(c.type == 3){
							break;
						}
						
						if(c.type == 1) {
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
								// Each image's time is kept because it gates the audio commands
								// that follow.
								lastAudioTs = (long) c.timeMs;
								success=encoder.recordImage(c.bitmap, (long) c.timeMs);
								if(!success){
									// Each kind of error is logged to the host activity once per
									// export, and the export carries on after a failed image.
									if(isRecordErrorUpload == false && ProjectData.hostActivity != null){
										ProjectData.hostActivity.logEvent("share", "recorder error", "record image error");
										isRecordErrorUpload = true;
									}
									c.bitmap = null;
								}
							}
						}else if(c.type == 2){
								if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2 && c.audioData != null) {
								// Audio chunks longer than 4096 bytes are cut to their first 4096
								// bytes.
								if(c.audioData.length > 4096){
									c.audioData = Arrays.copyOf(c.audioData, 4096);
								}
								final double audioTimeSeconds = c.timeMs / 1000.0;
								// A chunk is encoded only while c.timeMs / 1000 is below
								// lastAudioTs, the last image timestamp; any other chunk is
								// dropped.
								if (audioTimeSeconds < lastAudioTs) {
									success = encoder.recordSample(c.audioData, (long) c.timeMs);
									if(!success){
										if(isSampleErrorUpload == false && ProjectData.hostActivity != null){
											ProjectData.hostActivity.logEvent("share", "recorder error", "sample image error");
											isSampleErrorUpload = true;
										}
									}
								}
							}
						}else if(c.type == 4){
								// Type 4 rebuilds the current source's audio filters on this
								// thread, after every earlier command has been handled, so speed,
								// volume and mix changes apply in queue order.
								synchronized (encoder) {
									currentSource.playAudio();
								}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached only after the end command (type 3).
				stopTimeline();
			}
		});
		recordThread.setPriority(Thread.MAX_PRIORITY);
		recordThread.start();
	}

	
	private void startCodingThread(){
		// Set before the thread starts, because the loops in runEncodeLoop and feedUntil stop as
		// soon as it is false.
		recording = true;
		//线程调度
		codingThread = new Thread(new Runnable() {
			@Override  
			public void run() {
		    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
	    		try{
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
						runEncodeLoop();
					}
		    	}catch(Exception e){
					e.printStackTrace(); 			
		    	}
			}
		}, "VideoCodeingThread");
		codingThread.setPriority(Thread.MAX_PRIORITY);
		codingThread.start();
	}

	/**
	 * Rewinds the previous source when switching and releases the hardware decoder of the source
	 * that is current on entry. It then makes s current and picks the decode path from its type.
	 * The new source's sample rate decides whether audio comes from the source itself
	 * (pendingSampleRate false) or from music parts and silence.
	 */
	private void applySource(MediaSource s) {
		if(currentSource != null && currentSource != s) {
			currentSource.seekVideo(0);
			currentSource.seekAudio(0);
		}
		if (nativeSource && currentSource instanceof VideoDecoder) {
			((VideoDecoder)currentSource).seekToFrame(0, false);
			((VideoDecoder)currentSource).releaseDecoder();
		}
		currentSource = s;
		sourceWidth = currentSource.getWidth();
		sourceHeight = currentSource.getHeight();
		if (currentSource instanceof VideoDecoder) {
			nativeSource = true;
		} else {
			nativeSource = false;
		}
		if (!nativeSource || !(currentSource instanceof VideoDecoder)) {
			allocatePlanes();
		}
		if (currentSource.getAudioSampleRate() != -1) {
			pendingSampleRate = false;
		}else {
			pendingSampleRate = true;
		}
	}

	private void allocatePlanes() {
		if (yuvPlanes != null) {
			yuvPlanes = null;
		}
		// I420 layout: a full-size Y plane plus quarter-size U and V planes. For 1920x1080 that is
		// 2,073,600 bytes and 518,400 bytes twice.
		yuvPlanes = new byte[3][];
		yuvPlanes[0] = new byte[sourceWidth * sourceHeight];
		yuvPlanes[1] = new byte[(Math.round(sourceWidth * sourceHeight / 4f))];
		yuvPlanes[2] = new byte[(Math.round(sourceWidth * sourceHeight / 4f))];
	}
	private void releaseRenderer() {
		if(renderer != null){
			renderer.deleteImage();
			renderer.releaseSurfaceTexture();
		}
		listener.clear();
		listener.release();
	}
	private void releasePixelBuffer() {
		if(pixelBuffer != null){
			pixelBuffer.destroy();
			pixelBuffer = null;
		}
	}
	/**
	 * Fallback when the hardware decoder cannot start on the texture: the rest of the export uses
	 * the YUV path, with fresh planes and a new pixel buffer bound to the renderer.
	 */
	private void resetRenderer() {
		nativeSource = false;
		releasePixelBuffer();
		releaseRenderer();
		if (currentSource instanceof VideoDecoder) {
			((VideoDecoder) currentSource).releaseDecoder();
		}
		allocatePlanes();
		pixelBuffer = new ReusablePixelBuffer(width, height);
		pixelBuffer.setRenderer(renderer);
	}
	@Override
	public void stopCoding() {
		recording = false;
	}
	
	/**
	 * Producer on the coding thread. It sets up the GL renderer and layout once, then walks the
	 * video parts in order, turning each frame into an image command and topping up audio every 30
	 * frames. At the end it frees the GL objects and queues the end command.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void runEncodeLoop() {
		if(ProjectData.hostActivity != null){
			ProjectData.hostActivity.logEvent("Share", "recorder thread 2", "iniData");
		}
		if(codingListener != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					codingListener.start();
				}
			});
		}
		// time counts elapsed output in milliseconds. currentTimeMs is the audio clock and is kept
		// in microseconds, as the feedSilence step shows.
		time = 0;
		currentTimeMs = 0;
		// When the source has audio, a type-4 command makes the record thread configure its audio
		// filters before the first samples arrive.
		if(!pendingSampleRate){
			//将解码器的声音同步类型好
			queueSeek();
		}
		pixelBuffer = new ReusablePixelBuffer(width, height);
		renderer = new GPUImageRenderer(new GPUImageNoFilter());
		renderer.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
			@Override
			public void onCreate(int textureId, SurfaceTexture sf) {
				// Once the texture exists, the hardware decoder is attached to it and moved to the
				// clip's first frame; if it cannot start, resetRenderer switches to the YUV path.
				if (currentSource instanceof VideoDecoder) {

					VideoDecoder v = (VideoDecoder)currentSource;
					if(!v.startDecoder(sf, textureId)) {
						resetRenderer();
					} else {
						v.seekToFrame(currentClip.getStartFrame(), false);
					}
				}
			}
		});
		listener = new PlayerListener(renderer, true, new PlayerListener.FilterListener() {
			@Override
			public void onFilterChanged(GPUImageFilter filter) {
				VideoRecorder.this.renderer.setFilter(filter);
			}
		});
		pixelBuffer.setRenderer(renderer);
		//当前片段的宽度和高度
		int currentWidth = currentClip.getWidth();
		int currentHeight = currentClip.getHeight();
		if (projectData.getBackground() instanceof BlurBackgroundRes) {
			listener.setUseBgBlur(true);
		}else {
			listener.setUseBgBlur(false);
			if(projectData.getBackground() != null)
				listener.setBgImage(projectData.getBackground().getLocalImageBitmap());
		}
		listener.updateLayout(currentWidth,currentHeight,width,height,currentClip.getSource().getRotation(),currentClip.getRotate(),currentClip.isMirror(),currentClip.isFlip());


		renderer.createSurfaceTexture();
		
		listener.setup();
		
		pixelBuffer.renderInBuffer();
		
		double audioTime = 0;
		int frameCount = 0;
		//获取所有的需要添加的视频片段
        for (VideoPart p : projectData.getVideoParts()) {
			//上一个视频片段
			VideoPart lastPart = currentClip;
			//当前视频片段
            currentClip = p;
            //当前片段的解码器不同
			if (currentSource != currentClip.getSource()) {
				// A clip on another source: switch to it, mark segmentChanged for chooseSegment,
				// refit the layout and, for a hardware decoder, create a new texture for it.
				applySource(currentClip.getSource());
				segmentChanged = true;
				configureRenderer();
				if (nativeSource) {
					renderer.createSurfaceTexture();
				}
			}else {
				//如果当前片段的需要变化。则重新创建SurfaceTexture
				if (nativeSource && lastPart != null
						&& (lastPart.getRotate() != currentClip.getRotate()
						|| lastPart.isFlip() != currentClip.isFlip()
						|| lastPart.isMirror() != currentClip.isMirror())) {
					// Same source but the rotation, flip or mirror changed: the hardware decoder
					// is released and the texture rebuilt with the new layout.
					if (currentSource instanceof VideoDecoder) {
						((VideoDecoder)currentSource).releaseDecoder();
					}
					configureRenderer();
					renderer.createSurfaceTexture();
				}
			}

			setFilterType(currentClip.getFilterState().getFilterType());
			// Per-clip frame duration; it drives both the image timestamps and the audio target in
			// feedUntil.
			frameDurationMs = currentClip.frameWaitTime;

			currentSource.seekVideo(p.getStartFrame());

			currentSource.seekAudio(p.getStartFrame());
			if (nativeSource && (currentSource instanceof VideoDecoder)) {
				final VideoDecoder d = (VideoDecoder)currentSource;
				d.seekToFrameWithCallback(currentClip.getStartFrame(), true, new VideoDecoder.FrameCallback() {
					@Override
					public void onFrame() {
						pixelBuffer.renderInBuffer();
					}
				});
				// On the first clip only, six extra renders follow the seek, whose callback
				// renders every frame it produces.
				if (frameCount == 0) {
					for (int i = 0; i < 6; ++i) {
						pixelBuffer.renderInBuffer();
					}
				}
			}

			final int totalFrames = projectData.getFrameCount();
			int segmentFrameCount = currentClip.getFrameCount();
			long segmentAudioTime = (long) time;
			int i = 0;
			// The audio clock restarts at this clip's start, converted from milliseconds to
			// microseconds.
			currentTimeMs = Math.round(time * 1000);
			while (recording &&  i< segmentFrameCount) {
				int frameIndex = i;
				try{
					if (nativeSource) {
						if(currentSource instanceof VideoDecoder){
							VideoDecoder videoDecoder = (VideoDecoder)currentSource;
							//拉去对应的视频帧
							long lastTime = videoDecoder.decodeFrameAt( currentClip.getStartFrame() + i);
							// The decoder is driven until its timestamp reaches this frame's time.
							// Start frame 100 plus i = 5 at 33.3 ms per frame targets 3500 ms, and
							// a result of -1 or 60 retries ends the wait.
							long currentTime = (long) ((currentClip.getStartFrame() + i) * currentSource.getFrameDurationMs());
							int safeCount = 0;
							while (lastTime != -1 && (safeCount < 60) && (lastTime < currentTime)) {
								lastTime = videoDecoder.decodeFrameAt( currentClip.getStartFrame() + i);
								safeCount++;
							}
							//解码器已被重置时重新处理这一帧
							if (!nativeSource) {
								continue;
							}
						}
					}
					//获取对应的视频帧的数据，并将YUV的绘制结果发送到GLSurface
					if (!nativeSource && yuvPlanes != null) {
						// YUV path: the source fills the planes, which are uploaded as three
						// textures at the source's size.
						currentSource.loadYuvFrame(yuvPlanes);
						final ByteBuffer y = ByteBuffer.wrap(yuvPlanes[0]);
						final ByteBuffer u = ByteBuffer.wrap(yuvPlanes[1]);
						final ByteBuffer v = ByteBuffer.wrap(yuvPlanes[2]);
						listener.updateFrameToYUV(new ByteBuffer[] {y,u,v}, sourceWidth, sourceHeight);
					}
					//滤镜消息
					updateFilter();
					//截取GLSurface的图片
					captureFrame();
					//放入到编码队列中
					RecordCommand c = new RecordCommand();
					c.type = 1;
					c.bitmap = cachedBitmap;
					// Images are stamped with audioTime, which starts at 0 and grows by each
					// clip's frame duration, so timestamps keep running across clips.
					c.timeMs = audioTime;
					commandQueue.put(c);
					
					frameCount++;
					i++;
					audioTime += frameDurationMs;
					time += frameDurationMs;
					
					// Every 30 frames, audio is filled up to the current video time; the feedUntil
					// call after the loop covers what remains of the clip.
					if (i%30 == 0) {
						feedUntil(segmentAudioTime, i);
					}
					
                    if(codingListener != null){
						final int finalFrameCount = frameCount;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Progress is reported in thousandths: frame 150 of 600 reports
								// 250.
								codingListener.codingProgress(Math.round(((float)finalFrameCount / totalFrames) * 1000f));
							}
						});
                    }
				}catch(Exception e){
					e.printStackTrace();
					// A frame that failed before i++ is skipped, so one bad frame cannot stall the
					// loop; if it failed after i++, i is left as it is.
					if (i == frameIndex) {
						i++;
					}
				}
			}
			try {
				feedUntil(segmentAudioTime, i);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		releasePixelBuffer();
		releaseRenderer();
		try {
			RecordCommand c = new RecordCommand();
			c.type = 3;
			commandQueue.put(c);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts audio commands until the audio clock is within 60 ms of the video position. Example:
	 * segment start 0, i = 30 and 33.3 ms per frame give 1000 ms, so audio is fed until
	 * currentTimeMs / 1000 reaches 940. Audio comes from the source's own track with music mixed
	 * in, from the music part alone when the source has none, or from silence.
	 */
	private void feedUntil(long segmentAudioTime, int i) throws InterruptedException {
		boolean done;
		syncSourceState();
		while (recording && (currentTimeMs/1000) < (segmentAudioTime + (i * frameDurationMs)) - 60) {
			if (!pendingSampleRate) {
				chooseSegment(currentTimeMs / 1000);
				done = feedAudio((AudioDataSource)currentSource);
			} else if (hasSegments) {
				selectSegmentAt(currentTimeMs / 1000);
				if (currentSegment != null) {
					done = feedAudio(currentSegment.getSource());
				}else {
					done = false;
				}
			} else {
				if (sampleRate != -1) {
					feedSilence();
					done = true;
				}else {
					done = false;
				}
			}

			//写入了音频就继续，否则按帧时长推进时间
			if (done) {
				continue;
			}
			// When nothing was written, the clock moves on one frame (milliseconds × 1000 =
			// microseconds). A frame duration of zero or less could never reach the target, so the
			// loop ends instead.
			if (frameDurationMs > 0) {
				currentTimeMs += frameDurationMs * 1000;
			}else {
				break;
			}
		}
	}

	/**
	 * Reads 1024-sample chunks and queues each with the current clock, then advances the clock by
	 * getSampleRate() × 1,000,000 / getBitDepth(). It stops after one chunk when getChannels()
	 * returns 3, 1, 4 or -1, and also when no data is left. It returns false only for 4, which
	 * makes feedUntil advance time by a frame.
	 */
	private boolean feedAudio(AudioDataSource s) throws InterruptedException {
		byte[] data;
		while ((data = s.readSamples(1024)) != null) {
			RecordCommand c = new RecordCommand();
			c.type = 2;
			c.audioData = data;
			c.timeMs = currentTimeMs;
			commandQueue.put(c);
			currentTimeMs += s.getSampleRate() * (1000000d / s.getBitDepth());
			int channels = s.getChannels();
			if (channels == 3 || channels == 1 || channels == 4 || channels == -1) {
				break;
			}
		}
		return s.getChannels() != 4;
	}

	private void feedSilence() {
		// Java fills new arrays with zeros, so this 2048-byte chunk is silent.
		byte[] data = new byte[1024 * 2];
		RecordCommand c = new RecordCommand();
		c.type = 2;
		c.audioData = data;
		c.timeMs = currentTimeMs;
		try {
			commandQueue.put(c);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//1024个采样在44100Hz下的微秒数
		currentTimeMs += 1024 * 22.675736961451246;
	}


	/**
	 * Keeps the source's audio speed equal to the clip's play speed. The value goes through
	 * setVolume, which sets the grabber's audio speed, and a type-4 command makes the record
	 * thread rebuild the filters.
	 */
	public void syncSourceState() {
		MediaSource currentSource = currentClip.getSource();
		if (currentClip.getPlaySpeed() != currentSource.getVolume()) {
			currentSource.setVolume(currentClip.getPlaySpeed());
			queueSeek();
		}
	}

	/**
	 * Queues a type-4 command so the record thread reconfigures the source's audio filters; it
	 * blocks while the queue is full.
	 */
	public void queueSeek() {
		RecordCommand c = new RecordCommand();
		c.type = 4;
		try {
			commandQueue.put(c);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Used when the video source has audio: finds the music part covering timeMs and mixes it into
	 * the source. Example: audio parts of 3000 and 5000 ms with a local time of 4000 give running
	 * ends of 3000 and then 8000. The second part is chosen, at 4000 - (8000 - 5000) = 1000 ms
	 * past its start.
	 */
	private void chooseSegment(long timeMs) {
		boolean found = false;
		if (projectData.getMusicParts().size() > 0) {
			for (AddMusicPart segment : projectData.getMusicParts()) {
				if (segment.contains(timeMs)) {
					long localTime = timeMs - segment.getStartTime();
					long partEndTime = 0;
					for (AudioPart a : segment.getAudioParts()) {
						partEndTime += a.getDuration();
						if (localTime <= partEndTime) {
							if (segmentChanged || currentSegment != a) {
								// The part being left is rewound to its start before the new one
								// is seeked.
								if (currentSegment != null && currentSegment != a) {
									currentSegment.getSource().seekTo(currentSegment.getStartTime());
								}
								currentSegment = a;
								long position = currentSegment.getStartTime();
								position += Math.round(localTime - (partEndTime - currentSegment.getDuration()));
								currentSegment.getSource().seekTo(position);
								currentSource.setEffect(currentSegment.getSource());
								currentSource.setSpeed(projectData.getVideoVolume());
								currentSegment.getSource().setSpeed(projectData.getMusicVolume());
								queueSeek();
								segmentChanged = false;
							}
							break;
						}
					}
					found = true;
					break;
				}
			}
		}else {
			// With no music parts at all, only the video volume is applied, and only when it
			// differs from 1.
			if (projectData.getVideoVolume() != 1.0f) {
				if (currentSource.getSpeed() != projectData.getVideoVolume()) {
					currentSource.setSpeed(projectData.getVideoVolume());
					queueSeek();
				}
			}
		}
		// Outside every music part, the mix is detached and the last part rewound to its start.
		if (!found) {
			if (currentSource.getEffect() != null) {
				currentSource.setEffect(null);
				queueSeek();
			}
			if (currentSegment != null) {
				currentSegment.getSource().seekTo(currentSegment.getStartTime());
				currentSegment = null;
			}
		}
	}


	/**
	 * Used when the video source has no audio. It does the same lookup as chooseSegment, but the
	 * chosen part is only seeked and then fed directly, with no mixing or volume changes.
	 * currentSegment is cleared when no part covers timeMs.
	 */
	public void selectSegmentAt(long timeMs) {
		if (projectData.getMusicParts() != null) {
			timeMs = Math.round(timeMs);
			boolean found = false;
			for (AddMusicPart segment : projectData.getMusicParts()) {
				if (segment.contains(timeMs)) {
					long localTime = timeMs - segment.getStartTime();
					long partEndTime = 0;
					for (AudioPart a : segment.getAudioParts()) {
						partEndTime += a.getDuration();
						if (localTime <= partEndTime) {
							found = true;
							if (currentSegment != a) {
								currentSegment = a;
								long position = currentSegment.getStartTime();
								position += Math.round(localTime - (partEndTime - currentSegment.getDuration()));
								currentSegment.getSource().seekTo(position);
							}
							break;
						}
					}
				}
			}
			if (found == false) {
				currentSegment = null;
			}
		}
	}

	/**
	 * 配置矩阵，主要设置图片的模式是自适应还是全屏
	 */
	private void configureRenderer() {
		// Does nothing while listener is null.
		if (listener != null) {
			listener.updateLayout(currentSource.getWidth(),currentSource.getHeight(),width,height,currentClip.getSource().getRotation(),currentClip.getRotate(),currentClip.isMirror(),currentClip.isFlip());
		}
	}


	private Canvas canvas;

	/**
	 * 截取一帧画面并进行绘制
	 */
	private void captureFrame() {
		//需要先为GLSurface分配一段内存调用OpenGl的方法，从GLSurface中获取图片
		if (cachedBitmap == null || cachedBitmap.isRecycled()) {
			cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		// The bitmap's lock is held while the GL pixels are copied in and the overlays are drawn
		// on top.
		synchronized(cachedBitmap) {
			IntBuffer b = pixelBuffer.renderInBuffer();
			cachedBitmap.copyPixelsFromBuffer(b);
			//获取到了GLSurface中的Bitmap。将需要绘制的内容绘制到Bitmap上面即可
			canvas = new Canvas(cachedBitmap);

			drawOverlays(canvas);
		}
	}

	/**
	 * Called by the record thread after the end command. It stops the encoder, rewinds every
	 * source and the first audio part of each music part, and turns exporting off on spotlight
	 * filters. If stopCoding cleared recording, the output file is deleted; otherwise stop() is
	 * posted to the listener 3000 ms later.
	 */
	@Override
	public void stopTimeline() {
		if(ProjectData.hostActivity != null) {
			ProjectData.hostActivity.logEvent("Share", "recorder thread 2", "finish");
		}

		//释放编码器
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
			encoder.stop();
		}
		if(encoder!=null)
			encoder=null;

		List<MediaSource> decoderList = new ArrayList<>();

		for (VideoPart p : projectData.getVideoParts()) {
			if(decoderList.indexOf(p.getSource()) < 0) {
				decoderList.add(p.getSource());
			}
		}
		for(MediaSource d : decoderList) {
			d.seekVideo(0);
			d.seekAudio(0);
		}

		if (nativeSource && currentSource instanceof VideoDecoder) {
			((VideoDecoder)currentSource).seekToFrame(0, false);
			((VideoDecoder)currentSource).releaseDecoder();
		}

		List<FilterPart> ps=projectData.getFilterParts();
		if(ps!=null) {
			for (FilterPart p : ps) {
				if (p instanceof SpotlightFilterPart) {
					((SpotlightFilterPart)p).setExporting(false);
				}
			}
		}
		if(projectData.getMusicPartCount() > 0){
			for(AddMusicPart p: projectData.getMusicParts()) {
				if(p.getAudioParts()!=null && p.getAudioParts().size()>0)
					(p.getAudioParts().get(0)).getSource().seekTo(0L);
			}
		}

		if(!recording){
			String path=projectData.getSaveVideoPath();
			File f=new File(path);
			if(f.exists()){
				f.delete();
			}
		}else{
			if(codingListener != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						codingListener.stop();
					}
				}, 3000);
			}
		}
		recording = false;
	}
}
