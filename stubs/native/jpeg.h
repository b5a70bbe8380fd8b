/*
 * Shared by the capture library's native stand-ins (catfishAirSegmentor.c,
 * catfishAirDocumentCapture.c): walks the header segments of a JPEG held in memory and reads the
 * frame's size from them.
 */
#ifndef CAPTURE_JPEG_H
#define CAPTURE_JPEG_H

#include <jni.h>
#include <stddef.h>

static unsigned be16(const unsigned char *p) { return (unsigned) p[0] << 8 | p[1]; }

/*
 * Steps from *pos (0 at the start) to the next header segment: its marker, where its payload
 * starts (*at) and its length (*len); *pos then points past it. Returns 0 at the image data (SOS),
 * at the end, or where the data is not a JPEG's.
 */
static int jpeg_next(const unsigned char *d, size_t n, size_t *pos, int *marker, size_t *at, size_t *len) {
    size_t p = *pos, length;
    if (p == 0) {
        if (n < 4 || d[0] != 0xFF || d[1] != 0xD8) return 0;
        p = 2;
    }
    if (p + 4 > n || d[p] != 0xFF) return 0;
    while (p + 4 <= n && d[p + 1] == 0xFF) p++; /* fill bytes */
    *marker = d[p + 1];
    if (*marker == 0xDA || *marker == 0xD9) return 0;
    length = be16(d + p + 2);
    if (length < 2 || p + 2 + length > n) return 0;
    *at = p + 4;
    *len = length - 2;
    *pos = p + 2 + length;
    return 1;
}

/* The frame's size from its SOF segment; 0 when the data holds none. */
static int jpeg_size(const unsigned char *d, size_t n, int *width, int *height) {
    size_t pos = 0, at, len;
    int m;
    while (jpeg_next(d, n, &pos, &m, &at, &len)) {
        if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC && len >= 5) {
            *height = (int) be16(d + at + 1);
            *width = (int) be16(d + at + 3);
            return *width > 0 && *height > 0;
        }
    }
    return 0;
}

/* The frame's size read from the JPEG in a Java byte array; 0 when it is no JPEG. */
static int frame_size(JNIEnv *env, jbyteArray data, int *width, int *height) {
    jsize n;
    jbyte *d;
    int ok;
    if (data == NULL) return 0;
    n = (*env)->GetArrayLength(env, data);
    d = (*env)->GetByteArrayElements(env, data, NULL);
    ok = jpeg_size((const unsigned char *) d, (size_t) n, width, height);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return ok;
}

/* A copy of the JPEG in a Java byte array, or null when it is no JPEG. */
static jbyteArray jpeg_copy(JNIEnv *env, jbyteArray data) {
    int w, h;
    jsize n;
    jbyteArray out;
    jbyte *d;
    if (!frame_size(env, data, &w, &h)) return NULL;
    n = (*env)->GetArrayLength(env, data);
    out = (*env)->NewByteArray(env, n);
    d = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, d);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return out;
}

#endif
