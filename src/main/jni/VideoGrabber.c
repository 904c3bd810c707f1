/* Natives of mobi.alriro.ffplayerlib.core.VideoGrabber: opens a video file, reports its frame rate,
 * frame count, size, length and rotation, seeks to a frame and reads frames as RGB565 or I420 planes. */
#include <math.h>
#include <libavutil/display.h>
#include <libswscale/swscale.h>
#include "ffplayer.h"

typedef struct {
    Media file;
    AVFrame *conv;
    struct SwsContext *sws;
    int held;           /* frame already holds the next frame to hand out (found by a seek) */
    AVRational rate;
    int rotate;
} VG;

static void *table[MAX_HANDLES];
static int last;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

#define FN(name) Java_mobi_alriro_ffplayerlib_core_VideoGrabber_##name

static VG *get(int h)
{
    pthread_mutex_lock(&lock);
    VG *g = handle_get(table, h);
    pthread_mutex_unlock(&lock);
    return g && g->file.dec ? g : NULL;
}

JNIEXPORT jint JNICALL FN(jniCreateDefault)(JNIEnv *env, jobject obj, jstring uri)
{
    return media_put(table, &last, &lock, media_new(env, uri, sizeof(VG)));
}

static int rotation(AVStream *st)
{
#if LIBAVFORMAT_VERSION_MAJOR < 61
    const uint8_t *m = av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
#else
    const AVPacketSideData *sd = av_packet_side_data_get(st->codecpar->coded_side_data,
            st->codecpar->nb_coded_side_data, AV_PKT_DATA_DISPLAYMATRIX);
    const uint8_t *m = sd ? sd->data : NULL;
#endif
    int r = 0;
    if (m) {
        r = -(int)lrint(av_display_rotation_get((const int32_t *)m));
    } else {
        AVDictionaryEntry *e = av_dict_get(st->metadata, "rotate", NULL, 0);
        r = e ? atoi(e->value) : 0;
    }
    return (r % 360 + 360) % 360;
}

JNIEXPORT void JNICALL FN(jniStartUnsafe)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    VG *g = handle_get(table, h);
    pthread_mutex_unlock(&lock);
    AVCodecContext *dec = g ? media_open(&g->file, AVMEDIA_TYPE_VIDEO) : NULL;
    if (!dec)
        return;
    g->rate = av_guess_frame_rate(g->file.fmt, g->file.st, NULL);
    if (g->rate.num <= 0 || g->rate.den <= 0)
        g->rate = (AVRational){25, 1};
    g->rotate = rotation(g->file.st);
    g->conv = av_frame_alloc();
    g->file.dec = dec;
}

JNIEXPORT jdouble JNICALL FN(jniGetFrameRate)(JNIEnv *env, jobject obj, jint h)
{
    VG *g = get(h);
    return g ? av_q2d(g->rate) : 0;
}

JNIEXPORT jlong JNICALL FN(jniGetLengthInTime)(JNIEnv *env, jobject obj, jint h)
{
    VG *g = get(h);
    return g ? media_length_us(&g->file) : 0;
}

JNIEXPORT jint JNICALL FN(jniGetLengthInFrames)(JNIEnv *env, jobject obj, jint h)
{
    VG *g = get(h);
    if (!g)
        return 0;
    if (g->file.st->nb_frames > 0)
        return (jint)g->file.st->nb_frames;
    return (jint)llrint(media_length_us(&g->file) / 1e6 * av_q2d(g->rate));
}

JNIEXPORT jint JNICALL FN(jniGetImageWidth)(JNIEnv *env, jobject obj, jint h)
{
    VG *g = get(h);
    return g ? g->file.dec->width : 0;
}

JNIEXPORT jint JNICALL FN(jniGetImageHeight)(JNIEnv *env, jobject obj, jint h)
{
    VG *g = get(h);
    return g ? g->file.dec->height : 0;
}

JNIEXPORT jint JNICALL FN(jniGetVideoRotate)(JNIEnv *env, jobject obj, jint h)
{
    VG *g = get(h);
    return g ? g->rotate : 0;
}

/* Decodes the next frame of the video into g->file.frame: 0, or -1 at the end. */
static int next_frame(VG *g)
{
    if (g->held) {
        g->held = 0;
        return 0;
    }
    return media_decode(&g->file);
}

/* the number of the frame in g->file.frame, counted from the stream's start at the frame rate */
static int64_t frame_number(VG *g)
{
    int64_t pts = g->file.frame->best_effort_timestamp;
    int64_t start = g->file.st->start_time != AV_NOPTS_VALUE ? g->file.st->start_time : 0;
    return llrint((pts - start) * av_q2d(g->file.st->time_base) * av_q2d(g->rate));
}

JNIEXPORT void JNICALL FN(jniSetFrameNumber)(JNIEnv *env, jobject obj, jint h, jint n)
{
    VG *g = get(h);
    if (!g)
        return;
    media_seek(&g->file, n, av_inv_q(g->rate));
    g->held = 0;
    while (next_frame(g) == 0) {
        if (frame_number(g) >= n) {
            g->held = 1;
            break;
        }
    }
}

JNIEXPORT void JNICALL FN(jniSkipFrame)(JNIEnv *env, jobject obj, jint h)
{
    VG *g = get(h);
    if (g)
        next_frame(g);
}

/* Reads the next frame and converts it to the pixel format fmt at the video's size into g->conv. */
static int read_as(VG *g, enum AVPixelFormat fmt)
{
    if (next_frame(g) < 0)
        return -1;
    AVFrame *f = g->file.frame, *c = g->conv;
    if (c->format != fmt || c->width != f->width || c->height != f->height) {
        av_frame_unref(c);
        c->format = fmt;
        c->width = f->width;
        c->height = f->height;
        if (av_frame_get_buffer(c, 0) < 0)
            return -1;
    }
    g->sws = sws_getCachedContext(g->sws, f->width, f->height, f->format, c->width, c->height, fmt,
            SWS_BILINEAR, NULL, NULL, NULL);
    if (!g->sws)
        return -1;
    sws_scale(g->sws, (const uint8_t *const *)f->data, f->linesize, 0, f->height, c->data, c->linesize);
    return 0;
}

/* Copies rows of w bytes from a plane with the given line size into the Java array, as far as it holds. */
static void put_plane(JNIEnv *env, jbyteArray arr, const uint8_t *src, int linesize, int w, int rows)
{
    if (!arr)
        return;
    int len = (*env)->GetArrayLength(env, arr);
    for (int y = 0; y < rows && (y + 1) * w <= len; y++)
        (*env)->SetByteArrayRegion(env, arr, y * w, w, (const jbyte *)src + (size_t)y * linesize);
}

JNIEXPORT void JNICALL FN(jniReadFrameToArray)(JNIEnv *env, jobject obj, jint h, jbyteArray raw)
{
    VG *g = get(h);
    if (g && read_as(g, AV_PIX_FMT_RGB565LE) == 0)
        put_plane(env, raw, g->conv->data[0], g->conv->linesize[0], g->conv->width * 2, g->conv->height);
}

JNIEXPORT void JNICALL FN(jniReadFrameYUV)(JNIEnv *env, jobject obj, jint h, jobjectArray planes)
{
    VG *g = get(h);
    if (!g || read_as(g, AV_PIX_FMT_YUV420P) < 0)
        return;
    AVFrame *c = g->conv;
    int n = (*env)->GetArrayLength(env, planes);
    for (int i = 0; i < 3 && i < n; i++) {
        jbyteArray arr = (*env)->GetObjectArrayElement(env, planes, i);
        int w = i ? (c->width + 1) / 2 : c->width, rows = i ? (c->height + 1) / 2 : c->height;
        put_plane(env, arr, c->data[i], c->linesize[i], w, rows);
        (*env)->DeleteLocalRef(env, arr);
    }
}

JNIEXPORT void JNICALL FN(jniRelease)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    VG *g = handle_get(table, h);
    if (g)
        table[h] = NULL;
    pthread_mutex_unlock(&lock);
    if (!g)
        return;
    sws_freeContext(g->sws);
    av_frame_free(&g->conv);
    media_free(&g->file);
}
