/* libffplayer: the native side of mobi.alriro.ffplayerlib.core (VideoGrabber, AudioGrabber,
 * FFmpegFrameRecorder, FFmepgCmdLine), on FFmpeg's libraries. Java holds each native object as an int
 * handle: an index into a table of pointers (0 and -1 stand for "none"). */
#ifndef FFPLAYER_H
#define FFPLAYER_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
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

/* Reads the audio of the grabber with handle h that one packet of its source gives, after its
 * volume and speed filters and mixed with its mix grabber: *buf (grown as needed, *cap samples)
 * gets the samples. Returns their number (0 while the filters hold them back), -1 at the end or for no
 * such grabber. */
int ag_read_packet(int h, int16_t **buf, int *cap);

#endif
