/* Stand-in for libPridatixEngine, the native photo engine behind com.pridatix.edit.Edit.
 * It renders nothing: it reads the image size from <data path>/original.jpg, keeps the stack of
 * pushed edits, answers through Edit.callback on the calling thread, and "saves" a copy of the
 * original to <data path>/output.jpg. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_EDITS 256
static char root[1024];
static char names[MAX_EDITS][32];
static jobject args[MAX_EDITS];
static int depth;

static void callback(JNIEnv *env, jobject self, int type, int a, int b, const char *s0, const char *s1) {
    jclass c = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, c, "callback", "(IIILjava/lang/String;Ljava/lang/String;)V");
    jstring j0 = s0 ? (*env)->NewStringUTF(env, s0) : NULL, j1 = s1 ? (*env)->NewStringUTF(env, s1) : NULL;
    (*env)->CallVoidMethod(env, self, m, type, a, b, j0, j1);
}

static unsigned be16(const unsigned char *p) { return (p[0] << 8) | p[1]; }
static unsigned be32(const unsigned char *p) { return ((unsigned) be16(p) << 16) | be16(p + 2); }

/* Width and height from a JPEG SOF marker or a PNG IHDR chunk; 0,0 when unreadable. */
static void image_size(int *w, int *h) {
    char path[1100];
    unsigned char b[10];
    *w = *h = 0;
    snprintf(path, sizeof path, "%s/original.jpg", root);
    FILE *f = fopen(path, "rb");
    if (!f) return;
    if (fread(b, 1, 8, f) == 8 && !memcmp(b, "\x89PNG\r\n\x1a\n", 8)) {
        unsigned char ihdr[16];
        if (fread(ihdr, 1, 16, f) == 16 && !memcmp(ihdr + 4, "IHDR", 4)) {
            *w = be32(ihdr + 8);
            *h = be32(ihdr + 12);
        }
    } else if (b[0] == 0xFF && b[1] == 0xD8 && !fseek(f, 2, SEEK_SET)) {
        while (fread(b, 1, 4, f) == 4 && b[0] == 0xFF) {
            int m = b[1];
            if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
                if (fread(b, 1, 5, f) == 5) {
                    *h = be16(b + 1);
                    *w = be16(b + 3);
                }
                break;
            }
            if (fseek(f, be16(b + 2) - 2, SEEK_CUR)) break;
        }
    }
    fclose(f);
}

static void clear(JNIEnv *env) {
    while (depth > 0) (*env)->DeleteGlobalRef(env, args[--depth]);
}

static void ready(JNIEnv *env, jobject self) {
    int w, h;
    image_size(&w, &h);
    callback(env, self, 1, w, h, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_init(JNIEnv *env, jobject self, jobject ctx, jobject assets,
        jstring rootPath, jstring cachePath, jint thumbDim) {
    const char *r = (*env)->GetStringUTFChars(env, rootPath, NULL);
    snprintf(root, sizeof root, "%s", r);
    (*env)->ReleaseStringUTFChars(env, rootPath, r);
}

JNIEXPORT jint JNICALL Java_com_pridatix_edit_Edit_count(JNIEnv *env, jobject self) { return depth; }

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_create(JNIEnv *env, jobject self) {
    clear(env);
    ready(env, self);
}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_destroy(JNIEnv *env, jobject self) { clear(env); }

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_context(JNIEnv *env, jobject self, jstring renderer) {}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_surface(JNIEnv *env, jobject self, jint w, jint h) {}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_setView(JNIEnv *env, jobject self, jint style, jfloat f) {}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_setPanAndZoom(JNIEnv *env, jobject self, jfloat x, jfloat y,
        jfloat zoom) {}

JNIEXPORT jboolean JNICALL Java_com_pridatix_edit_Edit_pop(JNIEnv *env, jobject self) {
    if (depth == 0) return JNI_FALSE;
    (*env)->DeleteGlobalRef(env, args[--depth]);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_pause(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_resume(JNIEnv *env, jobject self) { ready(env, self); }

JNIEXPORT jint JNICALL Java_com_pridatix_edit_Edit_push(JNIEnv *env, jobject self, jstring name, jobject a) {
    if (depth == MAX_EDITS) return -1;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(names[depth], sizeof names[0], "%s", n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    args[depth] = (*env)->NewGlobalRef(env, a);
    return depth++;
}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_set(JNIEnv *env, jobject self, jobject a) {
    if (depth == 0) return;
    (*env)->DeleteGlobalRef(env, args[depth - 1]);
    args[depth - 1] = (*env)->NewGlobalRef(env, a);
}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_requestRenderCallback(JNIEnv *env, jobject self) {
    callback(env, self, 2, 0, 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_draw(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_save(JNIEnv *env, jobject self) {
    char in[1100], out[1100], list[MAX_EDITS * 33] = "", buf[65536];
    size_t n;
    snprintf(in, sizeof in, "%s/original.jpg", root);
    snprintf(out, sizeof out, "%s/output.jpg", root);
    FILE *src = fopen(in, "rb"), *dst = fopen(out, "wb");
    while (src && dst && (n = fread(buf, 1, sizeof buf, src)) > 0) fwrite(buf, 1, n, dst);
    if (src) fclose(src);
    if (dst) fclose(dst);
    for (int i = 0; i < depth; i++) {
        if (i) strcat(list, ",");
        strcat(list, names[i]);
    }
    callback(env, self, 4, 0, 0, out, list);
}

JNIEXPORT void JNICALL Java_com_pridatix_edit_Edit_filterThumb(JNIEnv *env, jobject self, jobject bitmap, jint id) {}
