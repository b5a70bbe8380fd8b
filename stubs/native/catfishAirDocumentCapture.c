/*
 * Stand-in for libcatfishAirDocumentCapture, the document-capture library's native image helper
 * (loaded by CFACaptureCardNativeActivityX and LocationCapture), which can't be had. It holds the
 * native methods of ExifEdit and works on the real JPEG it is given: readExifData reads the EXIF
 * that is there (the main image's and its Exif sub-directory's entries, under "Exif.Image.<tag>"
 * and "Exif.Photo.<tag>" keys); addExifData writes the EXIF back with the attributes to add (as
 * text) and without those to delete, keeping the image data as it is (a GPS or thumbnail
 * directory is not carried over); rotateImage answers with the image itself, as it does no pixel
 * work.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "jpeg.h"

#define MAX_ENTRIES 256
#define EXIF_IFD 0x8769

typedef struct {
    int ifd; /* 0 the main image's directory, 1 the Exif sub-directory */
    unsigned tag, type, count;
    const unsigned char *val; /* count values of the type, in the directory's byte order */
    size_t size;
} Entry;

typedef struct {
    Entry e[MAX_ENTRIES];
    int n, le;
} Exif;

static const struct { int ifd; unsigned tag; const char *name; } NAMES[] = {
    {0, 0x0100, "ImageWidth"}, {0, 0x0101, "ImageLength"}, {0, 0x010E, "ImageDescription"}, {0, 0x010F, "Make"},
    {0, 0x0110, "Model"}, {0, 0x0112, "Orientation"}, {0, 0x011A, "XResolution"}, {0, 0x011B, "YResolution"},
    {0, 0x0128, "ResolutionUnit"}, {0, 0x0131, "Software"}, {0, 0x0132, "DateTime"}, {0, 0x013B, "Artist"},
    {0, 0x0213, "YCbCrPositioning"}, {0, 0x8298, "Copyright"}, {1, 0x829A, "ExposureTime"}, {1, 0x829D, "FNumber"},
    {1, 0x8827, "ISOSpeedRatings"}, {1, 0x9000, "ExifVersion"}, {1, 0x9003, "DateTimeOriginal"},
    {1, 0x9004, "DateTimeDigitized"}, {1, 0x9209, "Flash"}, {1, 0x920A, "FocalLength"}, {1, 0x9286, "UserComment"},
    {1, 0xA001, "ColorSpace"}, {1, 0xA002, "PixelXDimension"}, {1, 0xA003, "PixelYDimension"},
};
#define NAME_COUNT (sizeof NAMES / sizeof NAMES[0])
static const char *const GROUPS[] = {"Exif.Image.", "Exif.Photo."};

static size_t type_size(unsigned type) {
    static const unsigned char sizes[] = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
    return type < sizeof sizes ? sizes[type] : 0;
}

static unsigned rd16(const Exif *x, const unsigned char *p) { return x->le ? (unsigned) (p[0] | p[1] << 8) : be16(p); }
static unsigned long rd32(const Exif *x, const unsigned char *p) {
    return x->le ? (unsigned long) rd16(x, p) | (unsigned long) rd16(x, p + 2) << 16
                 : (unsigned long) be16(p) << 16 | be16(p + 2);
}
static void wr16(const Exif *x, unsigned char *p, unsigned v) {
    p[x->le ? 0 : 1] = v & 0xFF;
    p[x->le ? 1 : 0] = v >> 8 & 0xFF;
}
static void wr32(const Exif *x, unsigned char *p, unsigned long v) {
    wr16(x, p + (x->le ? 0 : 2), v & 0xFFFF);
    wr16(x, p + (x->le ? 2 : 0), v >> 16 & 0xFFFF);
}

/* Reads one directory of the TIFF block t (n bytes) at off; returns the Exif sub-directory's offset. */
static unsigned long read_ifd(Exif *x, const unsigned char *t, size_t n, unsigned long off, int ifd) {
    unsigned long sub = 0;
    unsigned i, count;
    if (off + 2 > n) return 0;
    count = rd16(x, t + off);
    for (i = 0; i < count && off + 2 + 12 * (i + 1) <= n; i++) {
        const unsigned char *p = t + off + 2 + 12 * i;
        Entry e = {ifd, rd16(x, p), rd16(x, p + 2), 0, NULL, 0};
        unsigned long at;
        e.count = rd32(x, p + 4);
        e.size = type_size(e.type) * e.count;
        if (e.tag == EXIF_IFD) sub = rd32(x, p + 8);
        if (e.size == 0 || e.tag == EXIF_IFD || e.tag == 0x8825 || e.tag == 0xA005 || x->n >= MAX_ENTRIES - 1) continue;
        at = e.size <= 4 ? (unsigned long) (p + 8 - t) : rd32(x, p + 8);
        if (at + e.size > n) continue;
        e.val = t + at;
        x->e[x->n++] = e;
    }
    return sub;
}

/* Finds the EXIF segment of the JPEG d and reads its entries; 0 when it has none. */
static int read_exif(Exif *x, const unsigned char *d, size_t n) {
    size_t pos = 0, at, len;
    int m;
    x->n = 0;
    x->le = 1;
    while (jpeg_next(d, n, &pos, &m, &at, &len)) {
        const unsigned char *t = d + at + 6;
        unsigned long sub;
        if (m != 0xE1 || len < 14 || memcmp(d + at, "Exif\0\0", 6) != 0) continue;
        len -= 6;
        if (memcmp(t, "II", 2) != 0 && memcmp(t, "MM", 2) != 0) return 0;
        x->le = t[0] == 'I';
        sub = read_ifd(x, t, len, rd32(x, t + 4), 0);
        if (sub) read_ifd(x, t, len, sub, 1);
        return 1;
    }
    return 0;
}

static void key_of(const Entry *e, char *key, size_t size) {
    size_t i;
    for (i = 0; i < NAME_COUNT; i++) {
        if (NAMES[i].ifd == e->ifd && NAMES[i].tag == e->tag) {
            snprintf(key, size, "%s%s", GROUPS[e->ifd], NAMES[i].name);
            return;
        }
    }
    snprintf(key, size, "%s0x%04x", GROUPS[e->ifd], e->tag);
}

/* The directory and tag that an "Exif.Image.<tag>" or "Exif.Photo.<tag>" key names; 0 for others. */
static int tag_of(const char *key, int *ifd, unsigned *tag) {
    size_t i;
    for (*ifd = 0; *ifd < 2; (*ifd)++) {
        size_t g = strlen(GROUPS[*ifd]);
        if (strncmp(key, GROUPS[*ifd], g) != 0) continue;
        key += g;
        for (i = 0; i < NAME_COUNT; i++) {
            if (NAMES[i].ifd == *ifd && strcmp(NAMES[i].name, key) == 0) {
                *tag = NAMES[i].tag;
                return 1;
            }
        }
        return sscanf(key, "0x%x", tag) == 1;
    }
    return 0;
}

/* An entry's values as text: ASCII as it is, numbers separated by spaces, rationals as n/d. */
static char *text_of(const Exif *x, const Entry *e) {
    size_t step = type_size(e->type), i, used = 0, cap = e->count * 24 + 1;
    char *s = malloc(cap);
    if (e->type == 2) {
        memcpy(s, e->val, e->count);
        s[e->count] = 0;
        return s;
    }
    s[0] = 0;
    for (i = 0; i < e->count; i++) {
        const unsigned char *p = e->val + i * step;
        const char *sep = i ? " " : "";
        switch (e->type) {
            case 3: used += snprintf(s + used, cap - used, "%s%u", sep, rd16(x, p)); break;
            case 8: used += snprintf(s + used, cap - used, "%s%d", sep, (short) rd16(x, p)); break;
            case 4: used += snprintf(s + used, cap - used, "%s%lu", sep, rd32(x, p)); break;
            case 9: used += snprintf(s + used, cap - used, "%s%ld", sep, (long) (int) rd32(x, p)); break;
            case 5: used += snprintf(s + used, cap - used, "%s%lu/%lu", sep, rd32(x, p), rd32(x, p + 4)); break;
            case 10:
                used += snprintf(s + used, cap - used, "%s%ld/%ld", sep, (long) (int) rd32(x, p), (long) (int) rd32(x, p + 4));
                break;
            case 6: used += snprintf(s + used, cap - used, "%s%d", sep, (signed char) *p); break;
            default: used += snprintf(s + used, cap - used, "%s%u", sep, *p); break; /* BYTE, UNDEFINED */
        }
    }
    return s;
}

static int by_tag(const void *a, const void *b) {
    const Entry *x = a, *y = b;
    return x->ifd != y->ifd ? x->ifd - y->ifd : (int) x->tag - (int) y->tag;
}

/* Writes one directory (entries e[0..count)) at off, its long values after it; returns the end. */
static size_t write_ifd(const Exif *x, unsigned char *t, size_t off, const Entry *e, int count, size_t sub) {
    size_t data = off + 2 + 12 * count + 4;
    int i;
    wr16(x, t + off, count);
    for (i = 0; i < count; i++) {
        unsigned char *p = t + off + 2 + 12 * i;
        wr16(x, p, e[i].tag);
        wr16(x, p + 2, e[i].type);
        wr32(x, p + 4, e[i].count);
        if (e[i].tag == EXIF_IFD && e[i].ifd == 0) {
            wr32(x, p + 8, sub);
        } else if (e[i].size <= 4) {
            memcpy(p + 8, e[i].val, e[i].size);
        } else {
            wr32(x, p + 8, data);
            memcpy(t + data, e[i].val, e[i].size);
            data += (e[i].size + 1) & ~(size_t) 1;
        }
    }
    wr32(x, t + off + 2 + 12 * count, 0);
    return data;
}

/* The TIFF block of the entries (a pointer to the Exif sub-directory added when it has any). */
static unsigned char *write_tiff(Exif *x, size_t *size) {
    int i, n0 = 0;
    size_t data0 = 0, data1 = 0, sub;
    unsigned char *t;
    for (i = 0; i < x->n; i++) {
        if (x->e[i].ifd == 0) n0++;
        if (x->e[i].size > 4) *(x->e[i].ifd ? &data1 : &data0) += (x->e[i].size + 1) & ~(size_t) 1;
    }
    if (n0 < x->n) {
        Entry p = {0, EXIF_IFD, 4, 1, NULL, 4};
        x->e[x->n++] = p;
        n0++;
    }
    qsort(x->e, x->n, sizeof(Entry), by_tag);
    sub = 8 + 2 + 12 * n0 + 4 + data0;
    *size = n0 < x->n ? sub + 2 + 12 * (x->n - n0) + 4 + data1 : sub;
    t = calloc(1, *size);
    memcpy(t, x->le ? "II" : "MM", 2);
    wr16(x, t + 2, 42);
    wr32(x, t + 4, 8);
    write_ifd(x, t, 8, x->e, n0, sub);
    if (n0 < x->n) write_ifd(x, t, sub, x->e + n0, x->n - n0, 0);
    return t;
}

static void remove_entry(Exif *x, int ifd, unsigned tag) {
    int i;
    for (i = 0; i < x->n; i++) {
        if (x->e[i].ifd == ifd && x->e[i].tag == tag) x->e[i--] = x->e[--x->n];
    }
}

/* Calls fn with each key and value (as UTF-8 text) of a java.util.Map; a null map has none. */
static void each_entry(JNIEnv *env, jobject map, void (*fn)(void *, const char *, const char *), void *ctx) {
    jclass mapc, objc;
    jmethodID keySet, get, toArray, toString;
    jobjectArray keys;
    jsize i, n;
    if (map == NULL) return;
    mapc = (*env)->FindClass(env, "java/util/Map");
    objc = (*env)->FindClass(env, "java/lang/Object");
    keySet = (*env)->GetMethodID(env, mapc, "keySet", "()Ljava/util/Set;");
    get = (*env)->GetMethodID(env, mapc, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    toArray = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/Set"), "toArray", "()[Ljava/lang/Object;");
    toString = (*env)->GetMethodID(env, objc, "toString", "()Ljava/lang/String;");
    keys = (*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, map, keySet), toArray);
    n = (*env)->GetArrayLength(env, keys);
    for (i = 0; i < n; i++) {
        jobject key = (*env)->GetObjectArrayElement(env, keys, i);
        jobject value = (*env)->CallObjectMethod(env, map, get, key);
        jstring k = (*env)->CallObjectMethod(env, key, toString);
        jstring v = value ? (*env)->CallObjectMethod(env, value, toString) : NULL;
        const char *ks = (*env)->GetStringUTFChars(env, k, NULL);
        const char *vs = v ? (*env)->GetStringUTFChars(env, v, NULL) : "";
        fn(ctx, ks, vs);
        (*env)->ReleaseStringUTFChars(env, k, ks);
        if (v) (*env)->ReleaseStringUTFChars(env, v, vs);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
        (*env)->DeleteLocalRef(env, k);
        if (v) (*env)->DeleteLocalRef(env, v);
    }
}

typedef struct {
    Exif *x;
    char *texts[MAX_ENTRIES]; /* the added values, freed once written */
    int n;
} Edit;

static void add_attribute(void *ctx, const char *key, const char *value) {
    Edit *ed = ctx;
    int ifd;
    unsigned tag;
    size_t len = strlen(value) + 1;
    if (!tag_of(key, &ifd, &tag) || ed->n == MAX_ENTRIES) return;
    remove_entry(ed->x, ifd, tag);
    if (ed->x->n == MAX_ENTRIES - 1) return; /* room is kept for the sub-directory's pointer */
    ed->texts[ed->n] = malloc(len);
    memcpy(ed->texts[ed->n], value, len);
    {
        Entry e = {ifd, tag, 2, (unsigned) len, (const unsigned char *) ed->texts[ed->n++], len};
        ed->x->e[ed->x->n++] = e;
    }
}

static void delete_attribute(void *ctx, const char *key, const char *value) {
    Edit *ed = ctx;
    int ifd;
    unsigned tag;
    if (tag_of(key, &ifd, &tag)) remove_entry(ed->x, ifd, tag);
}

JNIEXPORT jbyteArray JNICALL Java_com_dravelia_image_exif_ExifEdit_rotateImage(JNIEnv *env, jclass cls,
        jbyteArray data, jint rotation, jint colorFormat, jint quality) {
    return jpeg_copy(env, data);
}

/* The EXIF attributes of the JPEG as a HashMap of key to text, or null when it has no EXIF. */
JNIEXPORT jobject JNICALL Java_com_dravelia_image_exif_ExifEdit_readExifData(JNIEnv *env, jclass cls, jbyteArray data) {
    Exif x;
    jclass mapc = (*env)->FindClass(env, "java/util/HashMap");
    jmethodID put = (*env)->GetMethodID(env, mapc, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jobject map = NULL;
    jsize n;
    jbyte *d;
    int i;
    if (data == NULL) return NULL;
    n = (*env)->GetArrayLength(env, data);
    d = (*env)->GetByteArrayElements(env, data, NULL);
    if (read_exif(&x, (const unsigned char *) d, (size_t) n)) {
        map = (*env)->NewObject(env, mapc, (*env)->GetMethodID(env, mapc, "<init>", "()V"));
        for (i = 0; i < x.n; i++) {
            char key[64], *text = text_of(&x, &x.e[i]);
            jstring k, v;
            key_of(&x.e[i], key, sizeof key);
            k = (*env)->NewStringUTF(env, key);
            v = (*env)->NewStringUTF(env, text);
            (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, map, put, k, v));
            (*env)->DeleteLocalRef(env, k);
            (*env)->DeleteLocalRef(env, v);
            free(text);
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return map;
}

/*
 * The JPEG with its EXIF written anew: the attributes to add set, those to delete removed; null
 * when the data is no JPEG or the EXIF would outgrow its segment.
 */
JNIEXPORT jbyteArray JNICALL Java_com_dravelia_image_exif_ExifEdit_addExifData(JNIEnv *env, jclass cls,
        jbyteArray data, jobject editing, jobject deleting) {
    Exif x;
    Edit ed = {&x, {0}, 0};
    unsigned char *tiff = NULL, *out;
    size_t tiff_size = 0, pos = 0, at, len, used;
    jbyteArray result = NULL;
    jsize n;
    jbyte *d;
    int m, i, w, h;
    if (data == NULL) return NULL;
    n = (*env)->GetArrayLength(env, data);
    d = (*env)->GetByteArrayElements(env, data, NULL);
    if (!jpeg_size((const unsigned char *) d, (size_t) n, &w, &h)) goto done;
    read_exif(&x, (const unsigned char *) d, (size_t) n);
    each_entry(env, editing, add_attribute, &ed);
    each_entry(env, deleting, delete_attribute, &ed);
    if (x.n > 0) tiff = write_tiff(&x, &tiff_size);
    if (tiff_size + 8 > 0xFFFF) goto done;
    out = malloc((size_t) n + tiff_size + 10);
    out[0] = 0xFF;
    out[1] = 0xD8;
    used = 2;
    if (tiff) {
        out[2] = 0xFF;
        out[3] = 0xE1;
        out[4] = (tiff_size + 8) >> 8;
        out[5] = (tiff_size + 8) & 0xFF;
        memcpy(out + 6, "Exif\0\0", 6);
        memcpy(out + 12, tiff, tiff_size);
        used = 12 + tiff_size;
    }
    /* the other segments as they are, then the image data */
    pos = 0;
    while (jpeg_next((const unsigned char *) d, (size_t) n, &pos, &m, &at, &len)) {
        if (m == 0xE1 && len >= 6 && memcmp(d + at, "Exif\0\0", 6) == 0) continue;
        memcpy(out + used, d + at - 4, len + 4);
        used += len + 4;
    }
    memcpy(out + used, d + pos, (size_t) n - pos);
    used += (size_t) n - pos;
    result = (*env)->NewByteArray(env, (jsize) used);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) used, (const jbyte *) out);
    free(out);
done:
    free(tiff);
    for (i = 0; i < ed.n; i++) free(ed.texts[i]);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return result;
}
