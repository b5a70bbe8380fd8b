/*
 * Stand-in for libcatfishAirSegmentor, the document-capture library's native document finder
 * (loaded by IdCaptureActivity): a vendor image engine that can't be had and that no served
 * package replaces. It holds the native methods of DocumentDetection and IDRectification and lets
 * their Java callers run on the real image they pass: it reads the frame's size from the JPEG
 * header and takes the whole frame as the document. No sharpness, glare or face check is made, so
 * the quality fields stay as the caller set them; the flattened image is the image itself.
 */
#include <jni.h>
#include "jpeg.h"

static void set_int(JNIEnv *env, jobject obj, const char *field, int value) {
    jclass c = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, c, field, "I"), value);
}

/* The corners found (the whole frame) go into the CroppingCoordinates; returns the frame's area. */
static jint find_corners(JNIEnv *env, jbyteArray data, jobject crdnt) {
    int w, h;
    if (!frame_size(env, data, &w, &h)) return 0;
    set_int(env, crdnt, "leftTopX", 0);
    set_int(env, crdnt, "leftTopY", 0);
    set_int(env, crdnt, "rightTopX", w - 1);
    set_int(env, crdnt, "rightTopY", 0);
    set_int(env, crdnt, "leftBottomX", 0);
    set_int(env, crdnt, "leftBottomY", h - 1);
    set_int(env, crdnt, "rightBottomX", w - 1);
    set_int(env, crdnt, "rightBottomY", h - 1);
    return w * h;
}

JNIEXPORT jint JNICALL Java_com_dravelia_cropping_IDRectification_rectify(JNIEnv *env, jclass cls, jbyteArray data,
        jobject crdnt) {
    return find_corners(env, data, crdnt);
}

JNIEXPORT jint JNICALL Java_com_dravelia_cropping_IDRectification_rectifyID3Mobile(JNIEnv *env, jclass cls,
        jbyteArray data, jobject crdnt, jstring res) {
    return find_corners(env, data, crdnt);
}

/* The document's top-left corner (the frame's) goes into the rectangle; 1, or 0 for no JPEG. */
JNIEXPORT jint JNICALL Java_com_dravelia_cropping_IDRectification_processImage2(JNIEnv *env, jclass cls,
        jbyteArray data, jint width, jint height, jstring templatePath, jobject rect, jobject quality, jboolean isNfto,
        jobject roi, jboolean detectEdges, jboolean enhance, jboolean testing, jint colors, jdouble docRatio) {
    int w, h;
    if (!frame_size(env, data, &w, &h)) return 0;
    set_int(env, rect, "leftTopX", 0);
    set_int(env, rect, "leftTopY", 0);
    return 1;
}

/* The flattened document: the image itself (a copy), or null when it is no JPEG. */
JNIEXPORT jbyteArray JNICALL Java_com_dravelia_catfishair_jni_DocumentDetection_documentFlatteningNative2(
        JNIEnv *env, jclass cls, jbyteArray data, jint srcWidth, jint dstHeight, jintArray p1, jintArray p2,
        jintArray p3, jintArray p4, jint rotatedWidth, jint rotatedHeight, jint quality, jint whitePercent,
        jboolean enhance) {
    return jpeg_copy(env, data);
}
