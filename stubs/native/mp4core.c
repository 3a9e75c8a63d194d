/*
 * Stand-in for the native library mp4core (Java side com.brirolin.core.video.Mp4Core), which
 * ships only inside the phone app. Written from the Java callers; it writes a playable MP4 file.
 *
 * Recording the live view reaches it through VideoFileRecorder, whose FFmpeg recorder
 * (switched on by TgSdkHelper.initApp) writes MJPEG through VideoFileScaleJpgRecorder:
 *   init                          builds the JPEG encoder's tables;
 *   scaleBegin(path, w, h)        opens the file: ftyp, then an mdat that grows with the samples;
 *   scaleWriteVideo(h, pic, pts)  scales the YUV 4:2:0 picture to the size given to scaleBegin
 *                                 (nearest sample) and encodes it as a baseline JPEG, one 'jpeg'
 *                                 sample of the video track (timescale ms, durations from pts;
 *                                 every sample is a key frame, so there is no stss);
 *   scaleWriteAudio(h, pcm, n, pts)  appends n 16-bit samples, 8 kHz mono, to the audio track
 *                                 ('sowt'; its timing is the sample count, pts is not used);
 *   scaleEnd(h)                   writes the moov box with both tracks' sample tables.
 * Every picture is stored as JPEG, whatever format YuvPic.fmt names: H.264 (1) and H.265 (13)
 * would need an encoder that this stand-in does not have.
 *
 * Saving a message's cloud clip reaches it through MediaRecorder with frames that are already
 * pictures, written as they come into the same file format:
 *   begin(path, type)             opens the file as scaleBegin does, for the JPEG codecs only
 *                                 (12, and 10); for any other codec (H.264 1, H.265 13, ...) it
 *                                 answers 0, which MediaRecorder reads as not started, since
 *                                 this stand-in can store no other kind of sample;
 *   writeVideo(h, bytes, n, pts, flags)  stores the n bytes as one 'jpeg' sample (the track's
 *                                 size is read from the first picture's frame header); bytes
 *                                 that are not a JPEG picture are not stored and answer -1;
 *   writeAudio(h, pcm, n, pts)    as scaleWriteAudio;
 *   end(h)                        as scaleEnd.
 * The decodeVideo* members, which no job reaches, are left out: a call to one throws
 * UnsatisfiedLinkError.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- growing byte buffer, big-endian fields and boxes ---- */

typedef struct { unsigned char *p; size_t len, cap; } Buf;

static void put(Buf *b, const void *d, size_t n) {
    if (b->len + n > b->cap) {
        b->cap = (b->len + n) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->len, d, n);
    b->len += n;
}
static void u8(Buf *b, unsigned v) { unsigned char c = v; put(b, &c, 1); }
static void u16(Buf *b, unsigned v) { u8(b, v >> 8); u8(b, v); }
static void u32(Buf *b, unsigned v) { u16(b, v >> 16); u16(b, v); }
static void zeros(Buf *b, int n) { while (n-- > 0) u8(b, 0); }

static size_t box(Buf *b, const char *type) {
    size_t at = b->len;
    u32(b, 0);
    put(b, type, 4);
    return at;
}
static size_t fullbox(Buf *b, const char *type, unsigned flags) {
    size_t at = box(b, type);
    u32(b, flags);
    return at;
}
static void done(Buf *b, size_t at) {
    size_t n = b->len - at;
    b->p[at] = n >> 24; b->p[at + 1] = n >> 16; b->p[at + 2] = n >> 8; b->p[at + 3] = n;
}

/* ---- baseline JPEG from planar YUV 4:2:0 (JFIF's own sampling, so no colour conversion) ---- */

typedef struct { Buf *out; unsigned acc; int nacc; } Bits;

static void bits(Bits *w, unsigned code, int n) {
    w->acc = (w->acc << n) | (code & ((1u << n) - 1));
    w->nacc += n;
    while (w->nacc >= 8) {
        unsigned char c = w->acc >> (w->nacc - 8);
        put(w->out, &c, 1);
        if (c == 0xFF) u8(w->out, 0);
        w->nacc -= 8;
    }
}

static const unsigned char ZIGZAG[64] = {
    0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48,
    41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23,
    30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

/* One quantizer for all planes, coarser with frequency. Huffman tables are flat: the 12 DC
 * categories get 4-bit codes, the 162 AC symbols (EOB, ZRL, run/size) 8-bit codes, in the order
 * that the DHT segment lists them. */
static int quant(int k) { return 4 + 3 * (k / 8 + k % 8); }
static unsigned char acSymbols[162];
static int acCode[256];
static double cosTable[8][8];

static void jpegTables(void) {
    int n = 0;
    acSymbols[n++] = 0x00;
    acSymbols[n++] = 0xF0;
    for (int run = 0; run < 16; run++)
        for (int size = 1; size <= 10; size++) acSymbols[n++] = run << 4 | size;
    for (int i = 0; i < n; i++) acCode[acSymbols[i]] = i;
    for (int u = 0; u < 8; u++)
        for (int x = 0; x < 8; x++)
            cosTable[u][x] = (u ? 0.5 : sqrt(0.125)) * cos((2 * x + 1) * u * M_PI / 16);
}

static int category(int v) {
    int s = 0;
    for (v = abs(v); v; v >>= 1) s++;
    return s;
}

static void value(Bits *w, int v, int s) { bits(w, v >= 0 ? v : v + (1 << s) - 1, s); }

typedef struct { const unsigned char *data; int stride, width, height; } Plane;

/* Encodes the 8x8 block at (x0, y0) of the plane scaled to width x height, repeating edge
 * samples past that size. */
static void block(Bits *w, const Plane *p, int width, int height, int x0, int y0, int *prevDc) {
    double f[8][8], t[8][8];
    for (int y = 0; y < 8; y++)
        for (int x = 0; x < 8; x++) {
            int px = x0 + x < width ? x0 + x : width - 1, py = y0 + y < height ? y0 + y : height - 1;
            f[y][x] = p->data[py * p->height / height * p->stride + px * p->width / width] - 128.0;
        }
    for (int v = 0; v < 8; v++)
        for (int x = 0; x < 8; x++) {
            t[v][x] = 0;
            for (int y = 0; y < 8; y++) t[v][x] += cosTable[v][y] * f[y][x];
        }
    int q[64];
    for (int v = 0; v < 8; v++)
        for (int u = 0; u < 8; u++) {
            double s = 0;
            for (int x = 0; x < 8; x++) s += cosTable[u][x] * t[v][x];
            q[v * 8 + u] = (int) lround(s / quant(v * 8 + u));
        }
    int diff = q[0] - *prevDc, s = category(diff);
    *prevDc = q[0];
    bits(w, s, 4);
    value(w, diff, s);
    int run = 0;
    for (int k = 1; k < 64; k++) {
        int c = q[ZIGZAG[k]];
        if (c == 0) { run++; continue; }
        for (; run > 15; run -= 16) bits(w, acCode[0xF0], 8);
        s = category(c);
        bits(w, acCode[run << 4 | s], 8);
        value(w, c, s);
        run = 0;
    }
    if (run) bits(w, acCode[0x00], 8);
}

static void jpeg(Buf *out, int width, int height, const Plane yuv[3]) {
    static const unsigned char jfif[] = {0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0,
                                         1, 1, 0, 0, 1, 0, 1, 0, 0};
    put(out, jfif, sizeof jfif);
    u16(out, 0xFFDB); u16(out, 67); u8(out, 0);
    for (int k = 0; k < 64; k++) u8(out, quant(ZIGZAG[k]));
    u16(out, 0xFFC0); u16(out, 17); u8(out, 8); u16(out, height); u16(out, width); u8(out, 3);
    u8(out, 1); u8(out, 0x22); u8(out, 0);
    u8(out, 2); u8(out, 0x11); u8(out, 0);
    u8(out, 3); u8(out, 0x11); u8(out, 0);
    u16(out, 0xFFC4); u16(out, 2 + 17 + 12 + 17 + 162);
    u8(out, 0x00); zeros(out, 3); u8(out, 12); zeros(out, 12);
    for (int i = 0; i < 12; i++) u8(out, i);
    u8(out, 0x10); zeros(out, 7); u8(out, 162); zeros(out, 8);
    put(out, acSymbols, 162);
    static const unsigned char sos[] = {0xFF, 0xDA, 0, 12, 3, 1, 0, 2, 0, 3, 0, 0, 63, 0};
    put(out, sos, sizeof sos);

    Bits w = {out, 0, 0};
    int dc[3] = {0, 0, 0};
    for (int my = 0; my < height; my += 16)
        for (int mx = 0; mx < width; mx += 16) {
            for (int i = 0; i < 4; i++)
                block(&w, &yuv[0], width, height, mx + i % 2 * 8, my + i / 2 * 8, &dc[0]);
            block(&w, &yuv[1], width / 2, height / 2, mx / 2, my / 2, &dc[1]);
            block(&w, &yuv[2], width / 2, height / 2, mx / 2, my / 2, &dc[2]);
        }
    bits(&w, 0x7F, 7);
    u16(out, 0xFFD9);
}

/* ---- MP4 writer ---- */

typedef struct { unsigned offset, count, bytes; long long pts; } Chunk;
typedef struct { Chunk *chunks; int n, cap; unsigned samples; } Track;
typedef struct {
    FILE *file;
    int width, height;
    long mdat;
    Track video, audio;
} Mp4;

static const unsigned matrix[9] = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

/* One lock for all writers: video, audio and the end come from different threads. A writer is
 * never freed, so a late write on an ended one finds it closed. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void addChunk(Mp4 *m, Track *t, const void *data, unsigned bytes, unsigned count, long long pts) {
    if (t->n == t->cap) {
        t->cap = t->cap ? t->cap * 2 : 256;
        t->chunks = realloc(t->chunks, t->cap * sizeof(Chunk));
    }
    t->chunks[t->n++] = (Chunk) {(unsigned) ftell(m->file), count, bytes, pts};
    t->samples += count;
    fwrite(data, 1, bytes, m->file);
}

static unsigned videoDelta(Track *t, int i) {
    if (t->n < 2) return 1;
    if (i == t->n - 1) i--;
    long long d = t->chunks[i + 1].pts - t->chunks[i].pts;
    return d > 0 ? d : 1;
}

static void trak(Buf *b, Mp4 *m, Track *t, int id) {
    int video = t == &m->video;
    unsigned timescale = video ? 1000 : 8000, duration = 0;
    for (int i = 0; video && i < t->n; i++) duration += videoDelta(t, i);
    if (!video) duration = t->samples;

    size_t trak = box(b, "trak"), at = fullbox(b, "tkhd", 3);
    u32(b, 0); u32(b, 0); u32(b, id); u32(b, 0);
    u32(b, (unsigned long long) duration * 1000 / timescale);
    zeros(b, 8); u16(b, 0); u16(b, 0); u16(b, video ? 0 : 0x100); u16(b, 0);
    for (int i = 0; i < 9; i++) u32(b, matrix[i]);
    u32(b, video ? m->width << 16 : 0); u32(b, video ? m->height << 16 : 0);
    done(b, at);
    size_t mdia = box(b, "mdia");
    at = fullbox(b, "mdhd", 0);
    u32(b, 0); u32(b, 0); u32(b, timescale); u32(b, duration); u16(b, 0x55C4); u16(b, 0);
    done(b, at);
    at = fullbox(b, "hdlr", 0);
    u32(b, 0); put(b, video ? "vide" : "soun", 4); zeros(b, 12); u8(b, 0);
    done(b, at);
    size_t minf = box(b, "minf");
    if (video) { at = fullbox(b, "vmhd", 1); zeros(b, 8); }
    else { at = fullbox(b, "smhd", 0); zeros(b, 4); }
    done(b, at);
    size_t dinf = box(b, "dinf"), dref = fullbox(b, "dref", 0);
    u32(b, 1);
    done(b, fullbox(b, "url ", 1));
    done(b, dref);
    done(b, dinf);

    size_t stbl = box(b, "stbl"), stsd = fullbox(b, "stsd", 0);
    u32(b, 1);
    at = box(b, video ? "jpeg" : "sowt");
    zeros(b, 6); u16(b, 1);
    if (video) {
        zeros(b, 16); u16(b, m->width); u16(b, m->height); u32(b, 0x480000); u32(b, 0x480000);
        u32(b, 0); u16(b, 1); zeros(b, 32); u16(b, 24); u16(b, 0xFFFF);
    } else {
        zeros(b, 8); u16(b, 1); u16(b, 16); u32(b, 0); u32(b, 8000 << 16);
    }
    done(b, at);
    done(b, stsd);
    at = fullbox(b, "stts", 0);
    if (video) {
        u32(b, t->n);
        for (int i = 0; i < t->n; i++) { u32(b, 1); u32(b, videoDelta(t, i)); }
    } else {
        u32(b, 1); u32(b, t->samples); u32(b, 1);
    }
    done(b, at);
    at = fullbox(b, "stsc", 0);
    u32(b, t->n);
    for (int i = 0; i < t->n; i++) { u32(b, i + 1); u32(b, t->chunks[i].count); u32(b, 1); }
    done(b, at);
    at = fullbox(b, "stsz", 0);
    u32(b, video ? 0 : 2); u32(b, t->samples);
    for (int i = 0; video && i < t->n; i++) u32(b, t->chunks[i].bytes);
    done(b, at);
    at = fullbox(b, "stco", 0);
    u32(b, t->n);
    for (int i = 0; i < t->n; i++) u32(b, t->chunks[i].offset);
    done(b, at);
    done(b, stbl);
    done(b, minf);
    done(b, mdia);
    done(b, trak);
}

static void finish(Mp4 *m) {
    long end = ftell(m->file);
    Buf b = {0};
    u32(&b, end - m->mdat);
    fseek(m->file, m->mdat, SEEK_SET);
    fwrite(b.p, 1, 4, m->file);
    fseek(m->file, end, SEEK_SET);
    b.len = 0;

    size_t moov = box(&b, "moov"), at = fullbox(&b, "mvhd", 0);
    unsigned videoMs = 0;
    for (int i = 0; i < m->video.n; i++) videoMs += videoDelta(&m->video, i);
    unsigned audioMs = m->audio.samples / 8;
    u32(&b, 0); u32(&b, 0); u32(&b, 1000); u32(&b, videoMs > audioMs ? videoMs : audioMs);
    u32(&b, 0x10000); u16(&b, 0x100); zeros(&b, 10);
    for (int i = 0; i < 9; i++) u32(&b, matrix[i]);
    zeros(&b, 24); u32(&b, 3);
    done(&b, at);
    trak(&b, m, &m->video, 1);
    if (m->audio.samples) trak(&b, m, &m->audio, 2);
    done(&b, moov);
    fwrite(b.p, 1, b.len, m->file);
    fclose(m->file);
    m->file = NULL;
    free(b.p);
    free(m->video.chunks);
    free(m->audio.chunks);
}

/* ---- JNI ---- */

JNIEXPORT void JNICALL Java_com_brirolin_core_video_Mp4Core_init(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (!acCode[0xF0]) jpegTables();
    pthread_mutex_unlock(&lock);
}

static jlong startFile(JNIEnv *env, jstring path, int width, int height) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!file) return 0;
    Mp4 *m = calloc(1, sizeof(Mp4));
    m->file = file;
    m->width = width;
    m->height = height;
    Buf b = {0};
    size_t at = box(&b, "ftyp");
    put(&b, "isom", 4); u32(&b, 0x200); put(&b, "isomiso2mp41", 12);
    done(&b, at);
    m->mdat = b.len;
    box(&b, "mdat");
    fwrite(b.p, 1, b.len, file);
    free(b.p);
    return (jlong) (intptr_t) m;
}

JNIEXPORT jlong JNICALL Java_com_brirolin_core_video_Mp4Core_scaleBegin(JNIEnv *env, jclass cls,
        jstring path, jint width, jint height) {
    return startFile(env, path, width, height);
}

JNIEXPORT jlong JNICALL Java_com_brirolin_core_video_Mp4Core_begin(JNIEnv *env, jclass cls,
        jstring path, jint type) {
    if (type != 12 && type != 10) return 0;
    return startFile(env, path, 0, 0);
}

/* Reads width and height from a JPEG's start-of-frame segment; answers 0 for bytes that are
 * not a JPEG picture. */
static int jpegSize(const unsigned char *p, int n, int *width, int *height) {
    if (n < 4 || p[0] != 0xFF || p[1] != 0xD8) return 0;
    for (int i = 2; i + 9 <= n && p[i] == 0xFF; i += 2 + (p[i + 2] << 8 | p[i + 3])) {
        int marker = p[i + 1];
        if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
            *height = p[i + 5] << 8 | p[i + 6];
            *width = p[i + 7] << 8 | p[i + 8];
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brirolin_core_video_Mp4Core_writeVideo(JNIEnv *env, jclass cls,
        jlong handle, jbyteArray bytes, jint length, jlong pts, jint flags) {
    Mp4 *m = (Mp4 *) (intptr_t) handle;
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    int width, height;
    pthread_mutex_lock(&lock);
    int ok = m && m->file && jpegSize((unsigned char *) data, length, &width, &height);
    if (ok && !m->width) {
        m->width = width;
        m->height = height;
    }
    if (ok) addChunk(m, &m->video, data, length, 1, pts);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return ok ? 0 : -1;
}

static jbyteArray field(JNIEnv *env, jobject pic, jclass cls, const char *name) {
    return (*env)->GetObjectField(env, pic, (*env)->GetFieldID(env, cls, name, "[B"));
}

JNIEXPORT jint JNICALL Java_com_brirolin_core_video_Mp4Core_scaleWriteVideo(JNIEnv *env, jclass cls,
        jlong handle, jobject pic, jlong pts) {
    Mp4 *m = (Mp4 *) (intptr_t) handle;
    jclass type = (*env)->GetObjectClass(env, pic);
    int width = (*env)->GetIntField(env, pic, (*env)->GetFieldID(env, type, "width", "I"));
    int height = (*env)->GetIntField(env, pic, (*env)->GetFieldID(env, type, "height", "I"));
    int ys = (*env)->GetShortField(env, pic, (*env)->GetFieldID(env, type, "uYStride", "S"));
    int uvs = (*env)->GetShortField(env, pic, (*env)->GetFieldID(env, type, "uUVStride", "S"));
    jbyteArray planes[3] = {field(env, pic, type, "pY"), field(env, pic, type, "pU"),
                            field(env, pic, type, "pV")};
    jbyte *p[3];
    for (int i = 0; i < 3; i++) p[i] = (*env)->GetByteArrayElements(env, planes[i], NULL);
    Plane yuv[3] = {{(unsigned char *) p[0], ys, width, height},
                    {(unsigned char *) p[1], uvs, width / 2, height / 2},
                    {(unsigned char *) p[2], uvs, width / 2, height / 2}};
    Buf frame = {0};
    if (m) jpeg(&frame, m->width, m->height, yuv);
    for (int i = 0; i < 3; i++) (*env)->ReleaseByteArrayElements(env, planes[i], p[i], JNI_ABORT);

    pthread_mutex_lock(&lock);
    int ok = m && m->file;
    if (ok) addChunk(m, &m->video, frame.p, frame.len, 1, pts);
    pthread_mutex_unlock(&lock);
    free(frame.p);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_brirolin_core_video_Mp4Core_scaleWriteAudio(JNIEnv *env, jclass cls,
        jlong handle, jshortArray data, jint length, jlong pts) {
    Mp4 *m = (Mp4 *) (intptr_t) handle;
    jshort *pcm = (*env)->GetShortArrayElements(env, data, NULL);
    Buf le = {0};
    for (int i = 0; i < length; i++) { u8(&le, pcm[i]); u8(&le, pcm[i] >> 8); }
    (*env)->ReleaseShortArrayElements(env, data, pcm, JNI_ABORT);

    pthread_mutex_lock(&lock);
    int ok = m && m->file && length > 0;
    if (ok) addChunk(m, &m->audio, le.p, le.len, length, pts);
    pthread_mutex_unlock(&lock);
    free(le.p);
    return ok ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_brirolin_core_video_Mp4Core_scaleEnd(JNIEnv *env, jclass cls, jlong handle) {
    Mp4 *m = (Mp4 *) (intptr_t) handle;
    pthread_mutex_lock(&lock);
    if (m && m->file) finish(m);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_brirolin_core_video_Mp4Core_writeAudio(JNIEnv *env, jclass cls,
        jlong handle, jshortArray data, jint length, jlong pts) {
    return Java_com_brirolin_core_video_Mp4Core_scaleWriteAudio(env, cls, handle, data, length, pts);
}

JNIEXPORT void JNICALL Java_com_brirolin_core_video_Mp4Core_end(JNIEnv *env, jclass cls, jlong handle) {
    Java_com_brirolin_core_video_Mp4Core_scaleEnd(env, cls, handle);
}
