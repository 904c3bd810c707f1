/* Natives of mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder: one encoder at a time (global state, as the
 * Java side holds no handle) that writes H.264 video and AAC audio into a file (mp4 by its name). Images
 * come as RGB565 (w*h*2 bytes), RGBA (w*h*4) or I420 (w*h*3/2); audio comes from an AudioGrabber. */
#include <stdlib.h>
#include <string.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/opt.h>
#include <libswscale/swscale.h>
#include <libswresample/swresample.h>
#include "ffplayer.h"

static struct {
    char *path;
    int width, height, channels, sample_rate, bitrate, grabber;
    double audio_quality, video_quality, frame_rate;
    AVFormatContext *oc;
    AVCodecContext *vc, *ac;
    AVStream *vs, *as;
    AVFrame *vf, *af;
    AVPacket *pkt;
    struct SwsContext *sws;
    SwrContext *swr;
    AVAudioFifo *fifo;
    int64_t vpts, apts;
    int16_t *pcm;
    int pcm_cap;
} R = {.video_quality = -1, .audio_quality = -1};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

#define FN(name) Java_mobi_alriro_ffplayerlib_core_FFmpegFrameRecorder_##name

static void encode(AVCodecContext *c, AVStream *st, AVFrame *f)
{
    if (avcodec_send_frame(c, f) < 0)
        return;
    while (avcodec_receive_packet(c, R.pkt) == 0) {
        if (R.pkt->duration == 0 && c == R.vc)
            R.pkt->duration = 1;
        av_packet_rescale_ts(R.pkt, c->time_base, st->time_base);
        R.pkt->stream_index = st->index;
        av_interleaved_write_frame(R.oc, R.pkt);
    }
}

static AVCodecContext *open_video(void)
{
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_H264);
    if (!codec)
        codec = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
    AVCodecContext *c = avcodec_alloc_context3(codec);
    AVRational fr = av_d2q(R.frame_rate > 0 ? R.frame_rate : 25, 100000);
    c->width = R.width;
    c->height = R.height;
    c->pix_fmt = AV_PIX_FMT_YUV420P;
    c->time_base = av_inv_q(fr);
    c->framerate = fr;
    if (R.bitrate > 0)
        c->bit_rate = R.bitrate;
    if (R.video_quality >= 0)   /* a constant rate factor, where the encoder has one */
        av_opt_set_double(c->priv_data, "crf", R.video_quality, 0);
    if (R.oc->oformat->flags & AVFMT_GLOBALHEADER)
        c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(c, codec, NULL) < 0)
        avcodec_free_context(&c);
    return c;
}

static AVCodecContext *open_audio(void)
{
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
    AVCodecContext *c = avcodec_alloc_context3(codec);
    c->sample_fmt = AV_SAMPLE_FMT_FLTP;
    /* a grabber's audio keeps its own rate; without one the rate asked for */
    c->sample_rate = R.grabber > 0 || R.sample_rate <= 0 ? AG_RATE : R.sample_rate;
    av_channel_layout_default(&c->ch_layout, R.channels > 0 ? R.channels : 1);
    c->time_base = (AVRational){1, c->sample_rate};
    if (R.audio_quality >= 0) {
        c->flags |= AV_CODEC_FLAG_QSCALE;
        c->global_quality = (int)(FF_QP2LAMBDA * R.audio_quality + 0.5);
    }
    if (R.oc->oformat->flags & AVFMT_GLOBALHEADER)
        c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(c, codec, NULL) < 0)
        avcodec_free_context(&c);
    return c;
}

static AVStream *add_stream(AVCodecContext *c)
{
    AVStream *st = avformat_new_stream(R.oc, NULL);
    avcodec_parameters_from_context(st->codecpar, c);
    st->time_base = c->time_base;
    return st;
}

static void close_all(void)
{
    avcodec_free_context(&R.vc);
    avcodec_free_context(&R.ac);
    av_frame_free(&R.vf);
    av_frame_free(&R.af);
    av_packet_free(&R.pkt);
    sws_freeContext(R.sws);
    R.sws = NULL;
    swr_free(&R.swr);
    if (R.fifo)
        av_audio_fifo_free(R.fifo);
    R.fifo = NULL;
    if (R.oc && R.oc->pb)
        avio_closep(&R.oc->pb);
    avformat_free_context(R.oc);
    R.oc = NULL;
    free(R.pcm);
    R.pcm = NULL;
    R.pcm_cap = 0;
    R.vpts = R.apts = 0;
}

JNIEXPORT void JNICALL FN(jniStartUnsafe)(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    close_all();
    if (!R.path || avformat_alloc_output_context2(&R.oc, NULL, NULL, R.path) < 0)
        avformat_alloc_output_context2(&R.oc, NULL, "mp4", R.path);
    if (!R.oc || !(R.vc = open_video()))
        goto fail;
    R.vs = add_stream(R.vc);
    if (R.grabber > 0 || R.sample_rate > 0) {
        if (!(R.ac = open_audio()))
            goto fail;
        R.as = add_stream(R.ac);
        R.fifo = av_audio_fifo_alloc(R.ac->sample_fmt, R.ac->ch_layout.nb_channels, R.ac->frame_size);
        AVChannelLayout mono = AV_CHANNEL_LAYOUT_MONO;
        swr_alloc_set_opts2(&R.swr, &R.ac->ch_layout, R.ac->sample_fmt, R.ac->sample_rate,
                &mono, AV_SAMPLE_FMT_S16, AG_RATE, 0, NULL);
        swr_init(R.swr);
        R.af = av_frame_alloc();
        R.af->format = R.ac->sample_fmt;
        R.af->nb_samples = R.ac->frame_size;
        R.af->sample_rate = R.ac->sample_rate;
        av_channel_layout_copy(&R.af->ch_layout, &R.ac->ch_layout);
        av_frame_get_buffer(R.af, 0);
    }
    if (avio_open(&R.oc->pb, R.path, AVIO_FLAG_WRITE) < 0 || avformat_write_header(R.oc, NULL) < 0)
        goto fail;
    R.vf = av_frame_alloc();
    R.vf->format = AV_PIX_FMT_YUV420P;
    R.vf->width = R.width;
    R.vf->height = R.height;
    av_frame_get_buffer(R.vf, 0);
    R.pkt = av_packet_alloc();
    pthread_mutex_unlock(&lock);
    return;
fail:
    close_all();
    pthread_mutex_unlock(&lock);
}

static jboolean record(JNIEnv *env, jbyteArray data, int64_t pts)
{
    if (!R.vf || !data)
        return JNI_FALSE;
    int w = R.width, h = R.height, len = (*env)->GetArrayLength(env, data);
    enum AVPixelFormat fmt;
    uint8_t *src[4] = {0};
    int stride[4] = {0};
    if (len >= w * h * 4) {
        fmt = AV_PIX_FMT_RGBA;
        stride[0] = w * 4;
    } else if (len >= w * h * 2) {
        fmt = AV_PIX_FMT_RGB565LE;
        stride[0] = w * 2;
    } else if (len >= w * h * 3 / 2) {
        fmt = AV_PIX_FMT_YUV420P;
        stride[0] = w;
        stride[1] = stride[2] = w / 2;
    } else {
        return JNI_FALSE;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    src[0] = (uint8_t *)bytes;
    if (fmt == AV_PIX_FMT_YUV420P) {
        src[1] = src[0] + w * h;
        src[2] = src[1] + (w / 2) * (h / 2);
    }
    R.sws = sws_getCachedContext(R.sws, w, h, fmt, w, h, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
    av_frame_make_writable(R.vf);
    sws_scale(R.sws, (const uint8_t *const *)src, stride, 0, h, R.vf->data, R.vf->linesize);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    R.vf->pts = pts >= R.vpts ? pts : R.vpts;    /* the muxer needs rising timestamps */
    R.vpts = R.vf->pts + 1;
    encode(R.vc, R.vs, R.vf);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(jniRecordImage)(JNIEnv *env, jobject obj, jbyteArray data)
{
    pthread_mutex_lock(&lock);
    jboolean ok = record(env, data, R.vpts);
    pthread_mutex_unlock(&lock);
    return ok;
}

/* timestamp: the frame's place on the video's time line, in frames */
JNIEXPORT jboolean JNICALL FN(jniRecordImageTimestamp)(JNIEnv *env, jobject obj, jbyteArray data, jlong ts)
{
    pthread_mutex_lock(&lock);
    jboolean ok = record(env, data, ts);
    pthread_mutex_unlock(&lock);
    return ok;
}

/* Encodes the FIFO's audio in whole encoder frames; at the end also the rest, as a shorter last frame. */
static void encode_audio(int last)
{
    while (av_audio_fifo_size(R.fifo) >= R.ac->frame_size || (last && av_audio_fifo_size(R.fifo) > 0)) {
        av_frame_make_writable(R.af);
        int n = av_audio_fifo_read(R.fifo, (void **)R.af->data, R.ac->frame_size);
        if (n < R.ac->frame_size)
            av_samples_set_silence(R.af->data, n, R.ac->frame_size - n, R.af->ch_layout.nb_channels,
                    R.af->format);
        R.af->pts = R.apts;
        R.apts += R.ac->frame_size;
        encode(R.ac, R.as, R.af);
    }
}

JNIEXPORT void JNICALL FN(jniRecordAudioFromAudioGrabber)(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    int n;
    if (R.ac && R.grabber > 0 && (n = ag_read_packet(R.grabber, &R.pcm, &R.pcm_cap)) > 0) {
        int max = swr_get_out_samples(R.swr, n);
        uint8_t **out = NULL;
        av_samples_alloc_array_and_samples(&out, NULL, R.ac->ch_layout.nb_channels, max, R.ac->sample_fmt, 0);
        const uint8_t *in = (const uint8_t *)R.pcm;
        int got = swr_convert(R.swr, out, max, &in, n);
        if (got > 0)
            av_audio_fifo_write(R.fifo, (void **)out, got);
        av_freep(&out[0]);
        av_freep(&out);
        encode_audio(0);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(jniStop)(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    if (R.pkt) {
        if (R.ac) {
            encode_audio(1);
            encode(R.ac, R.as, NULL);
        }
        encode(R.vc, R.vs, NULL);
        av_write_trailer(R.oc);
    }
    close_all();
    R.grabber = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(jniSetVideoPath)(JNIEnv *env, jobject obj, jstring path)
{
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    free(R.path);
    R.path = strdup(s);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

JNIEXPORT void JNICALL FN(jniSetAudioGrabber)(JNIEnv *env, jobject obj, jint h) { R.grabber = h; }
JNIEXPORT void JNICALL FN(jniSetImageWidth)(JNIEnv *env, jobject obj, jint w) { R.width = w; }
JNIEXPORT void JNICALL FN(jniSetImageHeight)(JNIEnv *env, jobject obj, jint h) { R.height = h; }
JNIEXPORT void JNICALL FN(jniSetAudioChannels)(JNIEnv *env, jobject obj, jint n) { R.channels = n; }
JNIEXPORT void JNICALL FN(jniSetSampleRate)(JNIEnv *env, jobject obj, jint r) { R.sample_rate = r; }
JNIEXPORT void JNICALL FN(jniSetAudioQuality)(JNIEnv *env, jobject obj, jdouble q) { R.audio_quality = q; }
JNIEXPORT void JNICALL FN(jniSetVideoQuality)(JNIEnv *env, jobject obj, jdouble q) { R.video_quality = q; }
JNIEXPORT void JNICALL FN(jniSetFrameRate)(JNIEnv *env, jobject obj, jdouble r) { R.frame_rate = r; }
JNIEXPORT void JNICALL FN(jniSetVideoBitrate)(JNIEnv *env, jobject obj, jint b) { R.bitrate = b; }
