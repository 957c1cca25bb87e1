/*
 * Stand-in for the app's missing native library libJNI_ImageBlur (behind
 * com.torbedor.iReader.widget.ImageBlur). A box blur of the given radius, run three times
 * (close to a Gaussian), on each ARGB channel. blurBitMap reads and writes the pixels through the
 * Bitmap's own getPixels/setPixels.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* One box pass along a line of n pixels, step apart, from src into dst. */
static void box_line(const jint *src, jint *dst, int n, int step, int r) {
    for (int i = 0; i < n; i++) {
        long sum[4] = {0, 0, 0, 0};
        int lo = i - r < 0 ? 0 : i - r, hi = i + r >= n ? n - 1 : i + r;
        for (int k = lo; k <= hi; k++) {
            unsigned int p = (unsigned int) src[k * step];
            for (int c = 0; c < 4; c++) sum[c] += (p >> (c * 8)) & 0xff;
        }
        int cnt = hi - lo + 1;
        unsigned int out = 0;
        for (int c = 0; c < 4; c++) out |= (unsigned int) ((sum[c] + cnt / 2) / cnt) << (c * 8);
        dst[i * step] = (jint) out;
    }
}

static void blur(jint *px, int w, int h, int r) {
    if (w <= 0 || h <= 0 || r < 1) return;
    jint *tmp = malloc(sizeof(jint) * (size_t) w * h);
    if (tmp == NULL) return;
    for (int pass = 0; pass < 3; pass++) {
        for (int y = 0; y < h; y++) box_line(px + y * w, tmp + y * w, w, 1, r);
        for (int x = 0; x < w; x++) box_line(tmp + x, px + x, h, w, r);
    }
    free(tmp);
}

JNIEXPORT void JNICALL Java_com_torbedor_iReader_widget_ImageBlur_blurIntArray(JNIEnv *env, jclass cls,
        jintArray colors, jint w, jint h, jint radius) {
    if (colors == NULL || (*env)->GetArrayLength(env, colors) < w * h) return;
    jint *px = (*env)->GetIntArrayElements(env, colors, NULL);
    if (px == NULL) return;
    blur(px, w, h, radius);
    (*env)->ReleaseIntArrayElements(env, colors, px, 0);
}

JNIEXPORT void JNICALL Java_com_torbedor_iReader_widget_ImageBlur_blurBitMap(JNIEnv *env, jclass cls,
        jobject bitmap, jint radius) {
    if (bitmap == NULL) return;
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0) return;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (arr == NULL) return;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    Java_com_torbedor_iReader_widget_ImageBlur_blurIntArray(env, cls, arr, w, h, radius);
    /* setPixels throws for an immutable bitmap; the exception then reaches the Java caller. */
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
}
