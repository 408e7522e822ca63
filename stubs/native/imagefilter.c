/*
 * Stand-in for the native filter library behind com.tencent.qpik.util.ImageFilterNative (the
 * maker's native code is not to be had). Each entry does one plain per-pixel pass on the Bitmap it
 * is given: grey levels, a tint towards one colour, or (IFDream) a blend of the two bitmaps. It
 * rebuilds no real filter recipe. The pixels are reached through the Bitmap's own Java methods
 * (getWidth/getHeight/getPixels/setPixels), so it needs no libjnigraphics.
 */
#include <jni.h>
#include <stdlib.h>

typedef struct {
    jintArray array;
    jint *pixels;
    jint width, height;
} Pixels;

static jmethodID method(JNIEnv *env, jobject bmp, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    return (*env)->GetMethodID(env, cls, name, sig);
}

/* Reads all pixels of bmp; returns 0 when a Java exception is pending or it is empty. */
static int readPixels(JNIEnv *env, jobject bmp, Pixels *p) {
    p->width = (*env)->CallIntMethod(env, bmp, method(env, bmp, "getWidth", "()I"));
    p->height = (*env)->CallIntMethod(env, bmp, method(env, bmp, "getHeight", "()I"));
    if ((*env)->ExceptionCheck(env) || p->width <= 0 || p->height <= 0) {
        return 0;
    }
    p->array = (*env)->NewIntArray(env, p->width * p->height);
    if (p->array == NULL) {
        return 0;
    }
    (*env)->CallVoidMethod(env, bmp, method(env, bmp, "getPixels", "([IIIIIII)V"),
            p->array, 0, p->width, 0, 0, p->width, p->height);
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    p->pixels = (*env)->GetIntArrayElements(env, p->array, NULL);
    return p->pixels != NULL;
}

/* Writes the pixels back into bmp (a Java exception stays pending if it is immutable). */
static void writePixels(JNIEnv *env, jobject bmp, Pixels *p) {
    (*env)->ReleaseIntArrayElements(env, p->array, p->pixels, 0);
    (*env)->CallVoidMethod(env, bmp, method(env, bmp, "setPixels", "([IIIIIII)V"),
            p->array, 0, p->width, 0, 0, p->width, p->height);
}

#define A(c) (((unsigned) (c) >> 24) & 0xFF)
#define R(c) (((c) >> 16) & 0xFF)
#define G(c) (((c) >> 8) & 0xFF)
#define B(c) ((c) & 0xFF)
#define ARGB(a, r, g, b) ((jint) (((unsigned) (a) << 24) | ((r) << 16) | ((g) << 8) | (b)))

/* tint < 0: grey levels; else every channel moves half way towards the tint colour. */
static void pass(JNIEnv *env, jobject bmp, jint tint) {
    Pixels p;
    if (!readPixels(env, bmp, &p)) {
        return;
    }
    for (jint i = 0; i < p.width * p.height; i++) {
        jint c = p.pixels[i];
        if (tint < 0) {
            int y = (R(c) * 77 + G(c) * 150 + B(c) * 29) >> 8;
            p.pixels[i] = ARGB(A(c), y, y, y);
        } else {
            p.pixels[i] = ARGB(A(c), (R(c) + R(tint)) / 2, (G(c) + G(tint)) / 2, (B(c) + B(tint)) / 2);
        }
    }
    writePixels(env, bmp, &p);
}

#define FILTER(name, tint) \
    JNIEXPORT void JNICALL Java_com_tencent_qpik_util_ImageFilterNative_##name( \
            JNIEnv *env, jclass cls, jobject image) { \
        pass(env, image, tint); \
    }

#define GREY (-1)

FILTER(IFGray, GREY)
FILTER(IFMemory, 0xC8A070)
FILTER(IFMovie, 0x3C5A78)
FILTER(IFHDR, 0xFFFFFF)
FILTER(IFBibble, 0xFFC8B4)
FILTER(IFPink, 0xFF80C0)
FILTER(IFColor, 0xFF4000)
FILTER(IFPostcard, 0xE0D0A0)
FILTER(IFXuanCai, 0x8040FF)
FILTER(IFEnhance, 0xFFFF00)
FILTER(IFLomo, 0x204020)
FILTER(IFRetro, 0xB08050)
FILTER(IFFishEye, 0x0080FF)
FILTER(IFOldTV, GREY)
FILTER(IFSumiao, GREY)
FILTER(IFFall1, 0xE07020)
FILTER(IFFall2, 0xC04010)
FILTER(IFBW, GREY)
FILTER(IFDiana, 0xA0C0E0)
FILTER(IFLomoNew, 0x304060)
FILTER(IFSnow1, 0xE0F0FF)
FILTER(IFSnow2, 0xC0E0FF)
FILTER(IFFilm, 0x806040)
FILTER(IFDusk, 0xFF8040)
FILTER(IFCoffee, 0x6F4E37)
FILTER(IFCrayon1, 0xFFE0A0)
FILTER(IFCrayon2, 0xA0FFE0)
FILTER(IFCurve1, 0x40A0FF)
FILTER(IFCurve2, 0xFF40A0)
FILTER(IFCurve3, 0xA0FF40)
FILTER(IFFilmNew1, 0x907050)
FILTER(IFFilmNew2, 0x507090)
FILTER(IFTiltShift, 0x60C060)
FILTER(IFNewSunShine, 0xFFD060)

/* Blends image2 into image, half and half, over the area both cover. */
JNIEXPORT void JNICALL Java_com_tencent_qpik_util_ImageFilterNative_IFDream(
        JNIEnv *env, jclass cls, jobject image, jobject image2) {
    Pixels p, q;
    if (!readPixels(env, image, &p)) {
        return;
    }
    if (!readPixels(env, image2, &q)) {
        (*env)->ReleaseIntArrayElements(env, p.array, p.pixels, JNI_ABORT);
        return;
    }
    for (jint y = 0; y < p.height && y < q.height; y++) {
        for (jint x = 0; x < p.width && x < q.width; x++) {
            jint c = p.pixels[y * p.width + x], d = q.pixels[y * q.width + x];
            p.pixels[y * p.width + x] = ARGB(A(c), (R(c) + R(d)) / 2, (G(c) + G(d)) / 2, (B(c) + B(d)) / 2);
        }
    }
    (*env)->ReleaseIntArrayElements(env, q.array, q.pixels, JNI_ABORT);
    writePixels(env, image, &p);
}
