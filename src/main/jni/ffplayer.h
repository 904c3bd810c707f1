/* libffplayer: the native side of mobi.alriro.ffplayerlib.core (VideoGrabber, AudioGrabber,
 * FFmpegFrameRecorder, FFmepgCmdLine), on FFmpeg's libraries. Java holds each native object as an int
 * handle: an index into a table of pointers (0 and -1 stand for "none"). */
#ifndef FFPLAYER_H
#define FFPLAYER_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>

/* what every AudioGrabber hands out: 16-bit signed mono PCM at this rate */
#define AG_RATE 44100
#define MAX_HANDLES 256

/* Stores p in a free slot of tab (searched from the one after the last handed out, so that a
 * released handle is not reused at once) and returns its index, or -1 when the table is full. */
static inline int handle_put(void **tab, int *last, void *p)
{
    for (int i = 1; i < MAX_HANDLES; i++) {
        int k = (*last + i) % MAX_HANDLES;
        if (k > 0 && !tab[k]) {
            tab[k] = p;
            *last = k;
            return k;
        }
    }
    return -1;
}

static inline void *handle_get(void **tab, int h)
{
    return h > 0 && h < MAX_HANDLES ? tab[h] : NULL;
}

/* what a grabber holds of its file: the path, then once started the file, its stream, that stream's decoder
 * (set last: a grabber counts as started once it is there) and the frame last decoded */
typedef struct {
    char *path;
    AVFormatContext *fmt;
    AVCodecContext *dec;
    AVStream *st;
    AVPacket *pkt;
    AVFrame *frame;
    int eof;            /* the file is read to its end */
} Media;

/* A new grabber of size bytes (its Media first) for the file at uri. */
static inline void *media_new(JNIEnv *env, jstring uri, size_t size)
{
    Media *m = calloc(1, size);
    const char *s = (*env)->GetStringUTFChars(env, uri, NULL);
    m->path = strdup(s);
    (*env)->ReleaseStringUTFChars(env, uri, s);
    return m;
}

/* Frees all that m holds and the grabber it begins. */
static inline void media_free(Media *m)
{
    av_frame_free(&m->frame);
    av_packet_free(&m->pkt);
    avcodec_free_context(&m->dec);
    avformat_close_input(&m->fmt);
    free(m->path);
    free(m);
}

/* Puts the grabber that m begins into tab under lock: its handle, or -1 (and m freed) when tab is full. */
static inline int media_put(void **tab, int *last, pthread_mutex_t *lock, Media *m)
{
    pthread_mutex_lock(lock);
    int h = handle_put(tab, last, m);
    pthread_mutex_unlock(lock);
    if (h < 0)
        media_free(m);
    return h;
}

/* Opens the file of m once, its best stream of the type and a decoder for it: the decoder, for the caller to
 * set as m->dec when the grabber is ready, or NULL (the file left closed). */
static inline AVCodecContext *media_open(Media *m, enum AVMediaType type)
{
    const AVCodec *codec = NULL;
    int i;
    if (m->fmt || avformat_open_input(&m->fmt, m->path, NULL, NULL) < 0)
        return NULL;
    if (avformat_find_stream_info(m->fmt, NULL) < 0
            || (i = av_find_best_stream(m->fmt, type, -1, -1, &codec, 0)) < 0) {
        avformat_close_input(&m->fmt);
        return NULL;
    }
    m->st = m->fmt->streams[i];
    AVCodecContext *dec = avcodec_alloc_context3(codec);
    avcodec_parameters_to_context(dec, m->st->codecpar);
    if (avcodec_open2(dec, codec, NULL) < 0) {
        avcodec_free_context(&dec);
        avformat_close_input(&m->fmt);
        return NULL;
    }
    m->pkt = av_packet_alloc();
    m->frame = av_frame_alloc();
    return dec;
}

/* Decodes the next frame of the stream into m->frame: 0, or -1 at the end. */
static inline int media_decode(Media *m)
{
    for (;;) {
        int r = avcodec_receive_frame(m->dec, m->frame);
        if (r == 0)
            return 0;
        if (r != AVERROR(EAGAIN) || m->eof)
            return -1;
        if (av_read_frame(m->fmt, m->pkt) < 0) {
            m->eof = 1;
            avcodec_send_packet(m->dec, NULL);
            continue;
        }
        if (m->pkt->stream_index == m->st->index)
            avcodec_send_packet(m->dec, m->pkt);
        av_packet_unref(m->pkt);
    }
}

/* Seeks back to the key frame before t (in units of unit from the stream's start) and empties the decoder:
 * returns t in the stream's time base. */
static inline int64_t media_seek(Media *m, int64_t t, AVRational unit)
{
    int64_t start = m->st->start_time != AV_NOPTS_VALUE ? m->st->start_time : 0;
    int64_t ts = start + av_rescale_q(t, unit, m->st->time_base);
    av_seek_frame(m->fmt, m->st->index, ts, AVSEEK_FLAG_BACKWARD);
    avcodec_flush_buffers(m->dec);
    m->eof = 0;
    return ts;
}

/* the stream's length in microseconds */
static inline int64_t media_length_us(Media *m)
{
    if (m->st->duration != AV_NOPTS_VALUE && m->st->duration > 0)
        return av_rescale_q(m->st->duration, m->st->time_base, AV_TIME_BASE_Q);
    return m->fmt->duration != AV_NOPTS_VALUE ? m->fmt->duration : 0;
}

/* Reads the audio of the grabber with handle h that one packet of its source gives, after its
 * volume and speed filters and mixed with its mix grabber: *buf (grown as needed, *cap samples)
 * gets the samples. Returns their number (0 while the filters hold them back), -1 at the end or for no
 * such grabber. */
int ag_read_packet(int h, int16_t **buf, int *cap);

#endif
