/* Natives of mobi.alriro.ffplayerlib.core.AudioGrabber: decodes a file's audio through a filter graph
 * (volume, atempo for the speed, then 16-bit mono at AG_RATE) into a FIFO, and reads it packet by packet
 * or in blocks of samples, mixed with a second grabber's output. Lengths: time in microseconds, "samples"
 * in packets of the source (one readSample each); setTimestamp takes milliseconds. */
#include <math.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/opt.h>
#include <libavfilter/avfilter.h>
#include <libavfilter/buffersrc.h>
#include <libavfilter/buffersink.h>
#include "ffplayer.h"

/* fifo flags, read by the Java side after each read */
enum { FLAG_MORE = 0, FLAG_DRAINED = 1, FLAG_LAST = 3, FLAG_END = 4 };

typedef struct {
    Media file;
    AVFrame *out;
    AVFilterGraph *graph;
    AVFilterContext *src, *sink;
    AVAudioFifo *fifo;
    int out_eof, dirty;
    int64_t skip_to;    /* after a seek: packets that end before this pts are dropped */
    float volume, speed;
    int mix;            /* handle of the grabber mixed in, -1 for none */
    int flag, last_size;
} AG;

static void *table[MAX_HANDLES];
static int last;
/* one lock for all grabbers: a read also pulls from the mix grabber */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

#define FN(name) Java_mobi_alriro_ffplayerlib_core_AudioGrabber_##name

static AG *get(int h)
{
    AG *g = handle_get(table, h);
    return g && g->file.dec ? g : NULL;
}

JNIEXPORT jint JNICALL FN(jniCreateDefault)(JNIEnv *env, jobject obj, jstring uri)
{
    AG *g = media_new(env, uri, sizeof(AG));
    g->volume = g->speed = 1;
    g->mix = -1;
    g->skip_to = INT64_MIN;
    return media_put(table, &last, &lock, &g->file);
}

JNIEXPORT void JNICALL FN(jniStartUnsafe)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    AG *g = handle_get(table, h);
    AVCodecContext *dec = g ? media_open(&g->file, AVMEDIA_TYPE_AUDIO) : NULL;
    if (dec) {
        if (dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
            av_channel_layout_default(&dec->ch_layout, dec->ch_layout.nb_channels);
        g->out = av_frame_alloc();
        g->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 1, AG_RATE);
        g->dirty = 1;
        g->file.dec = dec;
    }
    pthread_mutex_unlock(&lock);
}

/* (Re)builds the graph source -> volume -> atempo... -> s16 mono AG_RATE -> sink. */
static int configure(AG *g)
{
    char args[256], layout[64], desc[512];
    avfilter_graph_free(&g->graph);
    g->dirty = 0;
    g->graph = avfilter_graph_alloc();
    av_channel_layout_describe(&g->file.dec->ch_layout, layout, sizeof(layout));
    snprintf(args, sizeof(args), "time_base=%d/%d:sample_rate=%d:sample_fmt=%s:channel_layout=%s",
            g->file.st->time_base.num, g->file.st->time_base.den, g->file.dec->sample_rate,
            av_get_sample_fmt_name(g->file.dec->sample_fmt), layout);
    if (avfilter_graph_create_filter(&g->src, avfilter_get_by_name("abuffer"), "in", args, NULL, g->graph) < 0
            || avfilter_graph_create_filter(&g->sink, avfilter_get_by_name("abuffersink"), "out", NULL, NULL,
                    g->graph) < 0)
        return -1;
    /* atempo takes 0.5 to 2 per stage here: chain stages for speeds outside */
    double s = g->speed > 0 ? g->speed : 1;
    int k = snprintf(desc, sizeof(desc), "volume=%.4f", g->volume);
    for (; s < 0.5 && k < 400; s /= 0.5)
        k += snprintf(desc + k, sizeof(desc) - k, ",atempo=0.5");
    for (; s > 2 && k < 400; s /= 2)
        k += snprintf(desc + k, sizeof(desc) - k, ",atempo=2");
    if (s != 1)
        k += snprintf(desc + k, sizeof(desc) - k, ",atempo=%.4f", s);
    snprintf(desc + k, sizeof(desc) - k, ",aformat=sample_fmts=s16:sample_rates=%d:channel_layouts=mono", AG_RATE);
    AVFilterInOut *outs = avfilter_inout_alloc(), *ins = avfilter_inout_alloc();
    outs->name = av_strdup("in");
    outs->filter_ctx = g->src;
    ins->name = av_strdup("out");
    ins->filter_ctx = g->sink;
    int r = avfilter_graph_parse_ptr(g->graph, desc, &ins, &outs, NULL);
    avfilter_inout_free(&ins);
    avfilter_inout_free(&outs);
    if (r >= 0)
        r = avfilter_graph_config(g->graph, NULL);
    if (r < 0)
        avfilter_graph_free(&g->graph);
    return r;
}

/* Decodes the next audio frame of the file into g->frame: 0, or -1 at the end. */
static int decode(AG *g)
{
    AVFrame *f = g->file.frame;
    while (media_decode(&g->file) == 0) {
        int64_t pts = f->best_effort_timestamp;
        int64_t end = pts + av_rescale_q(f->nb_samples, (AVRational){1, f->sample_rate}, g->file.st->time_base);
        if (pts == AV_NOPTS_VALUE || end > g->skip_to) {
            f->pts = pts;
            return 0;
        }
    }
    return -1;
}

/* Sends one decoded packet (or the end) through the graph and moves what comes out into the FIFO. */
static void pump(AG *g)
{
    if (g->dirty || !g->graph) {
        if (configure(g) < 0) {
            g->out_eof = 1;
            return;
        }
    }
    int ended = g->file.eof;
    if (av_buffersrc_add_frame(g->src, !ended && decode(g) == 0 ? g->file.frame : NULL) < 0)
        av_frame_unref(g->file.frame);
    int r;
    while ((r = av_buffersink_get_frame(g->sink, g->out)) >= 0) {
        av_audio_fifo_write(g->fifo, (void **)g->out->data, g->out->nb_samples);
        av_frame_unref(g->out);
    }
    if (r == AVERROR_EOF || ended)
        g->out_eof = 1;
}

/* Takes up to n samples of g (mixed with its mix grabber) into out; sets the flag and size read. */
static int take(AG *g, int n, int16_t *out)
{
    while (av_audio_fifo_size(g->fifo) < n && !g->out_eof)
        pump(g);
    int got = av_audio_fifo_read(g->fifo, (void **)&out, n);
    if (got < 0)
        got = 0;
    AG *m = get(g->mix);
    if (m && m != g && got > 0) {
        while (av_audio_fifo_size(m->fifo) < got && !m->out_eof)
            pump(m);
        int16_t *tmp = malloc(sizeof(int16_t) * got);
        int k = av_audio_fifo_read(m->fifo, (void **)&tmp, got);
        for (int i = 0; i < k; i++) {
            int v = out[i] + tmp[i];
            out[i] = v > 32767 ? 32767 : v < -32768 ? -32768 : v;
        }
        free(tmp);
    }
    g->last_size = got;
    g->flag = got == 0 ? FLAG_END : got < n ? FLAG_LAST : av_audio_fifo_size(g->fifo) >= n ? FLAG_MORE : FLAG_DRAINED;
    return got;
}

/* one source packet's worth: pump once, then take all that the FIFO holds (the filters may hold some back
 * for a while); -1 at the end */
static int take_packet(AG *g, int16_t **buf, int *cap)
{
    if (!g->out_eof)
        pump(g);
    int n = av_audio_fifo_size(g->fifo);
    if (n == 0) {
        g->last_size = 0;
        g->flag = g->out_eof ? FLAG_END : FLAG_DRAINED;
        return g->out_eof ? -1 : 0;
    }
    if (n > *cap) {
        *buf = realloc(*buf, sizeof(int16_t) * n);
        *cap = n;
    }
    return take(g, n, *buf);
}

int ag_read_packet(int h, int16_t **buf, int *cap)
{
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    int n = g ? take_packet(g, buf, cap) : -1;
    pthread_mutex_unlock(&lock);
    return n;
}

static jbyteArray to_java(JNIEnv *env, const int16_t *s, int n)
{
    if (n <= 0)
        return NULL;
    jbyteArray a = (*env)->NewByteArray(env, n * 2);
    (*env)->SetByteArrayRegion(env, a, 0, n * 2, (const jbyte *)s);
    return a;
}

JNIEXPORT jbyteArray JNICALL FN(jniReadSample)(JNIEnv *env, jobject obj, jint h)
{
    int16_t *buf = NULL;
    int cap = 0;
    int n = ag_read_packet(h, &buf, &cap);
    jbyteArray a = n == 0 ? (*env)->NewByteArray(env, 0) : to_java(env, buf, n);
    free(buf);
    return a;
}

JNIEXPORT jbyteArray JNICALL FN(jniReadSampleFromFifo)(JNIEnv *env, jobject obj, jint h, jint size)
{
    if (size <= 0)
        return NULL;
    int16_t *buf = malloc(sizeof(int16_t) * size);
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    int n = g ? take(g, size, buf) : 0;
    pthread_mutex_unlock(&lock);
    jbyteArray a = to_java(env, buf, n);
    free(buf);
    return a;
}

JNIEXPORT void JNICALL FN(jniSetTimestamp)(JNIEnv *env, jobject obj, jint h, jlong ms)
{
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    if (g) {
        g->skip_to = media_seek(&g->file, ms, (AVRational){1, 1000});
        av_audio_fifo_reset(g->fifo);
        g->out_eof = 0;
        g->dirty = 1;
        g->flag = FLAG_MORE;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL FN(jniGetLengthInTime)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    jlong t = g ? media_length_us(&g->file) : 0;
    pthread_mutex_unlock(&lock);
    return t;
}

/* the number of packets (readSample calls) in the audio, -1 when the file has no audio */
JNIEXPORT jint JNICALL FN(jniGetLengthInSamples)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    jint n = -1;
    if (g) {
        int per = g->file.st->codecpar->frame_size > 0 ? g->file.st->codecpar->frame_size : 1024;
        n = g->file.st->nb_frames > 0 ? (jint)g->file.st->nb_frames
                : (jint)llrint(media_length_us(&g->file) / 1e6 * g->file.dec->sample_rate / per);
    }
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL FN(jniGetAudioChannels)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    jint n = g ? g->file.dec->ch_layout.nb_channels : 0;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL FN(jniGetSampleRate)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    jint r = get(h) ? AG_RATE : 0;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL FN(jniGetReadSampleFifoFlag)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    jint f = g ? g->flag : -1;
    pthread_mutex_unlock(&lock);
    return f;
}

JNIEXPORT jint JNICALL FN(jniGetReadFifoSampleSize)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    jint n = g ? g->last_size : -1;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT void JNICALL FN(jniSetMixAudio)(JNIEnv *env, jobject obj, jint h, jint other)
{
    pthread_mutex_lock(&lock);
    AG *g = handle_get(table, h);
    if (g)
        g->mix = other;
    pthread_mutex_unlock(&lock);
}

/* jniSet<Name> and jniGet<Name> of a filter setting kept in the field of that name: a change rebuilds the
 * filters at the next pump */
#define FILTER_SETTING(Name, field) \
JNIEXPORT void JNICALL FN(jniSet##Name)(JNIEnv *env, jobject obj, jint h, jfloat v) \
{ \
    pthread_mutex_lock(&lock); \
    AG *g = handle_get(table, h); \
    if (g && g->field != v) { \
        g->field = v; \
        g->dirty = 1; \
    } \
    pthread_mutex_unlock(&lock); \
} \
JNIEXPORT jfloat JNICALL FN(jniGet##Name)(JNIEnv *env, jobject obj, jint h) \
{ \
    pthread_mutex_lock(&lock); \
    AG *g = handle_get(table, h); \
    jfloat v = g ? g->field : 0; \
    pthread_mutex_unlock(&lock); \
    return v; \
}
FILTER_SETTING(Volume, volume)
FILTER_SETTING(AudioSpeed, speed)

JNIEXPORT void JNICALL FN(jniConfigureFilters)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    AG *g = get(h);
    if (g)
        configure(g);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(jniRelease)(JNIEnv *env, jobject obj, jint h)
{
    pthread_mutex_lock(&lock);
    AG *g = handle_get(table, h);
    if (g) {
        table[h] = NULL;
        avfilter_graph_free(&g->graph);
        if (g->fifo)
            av_audio_fifo_free(g->fifo);
        av_frame_free(&g->out);
        media_free(&g->file);
    }
    pthread_mutex_unlock(&lock);
}
