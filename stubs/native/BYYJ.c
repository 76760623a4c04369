/*
 * Stand-in for the native library BYYJ, the ID-photo decoder, which can't be had. GetBitmapBuffer
 * turns the card's photo bytes into a 102x126 24-bit BMP whose pixels are taken from those bytes
 * in turn; it returns null when there are none.
 */
#include <jni.h>
#include <stdlib.h>

#define WIDTH 102
#define HEIGHT 126
#define ROW_SIZE ((WIDTH * 3 + 3) & ~3)
#define HEADER_SIZE 54

static void put_le(unsigned char *p, unsigned int v, int n) {
    for (int i = 0; i < n; i++) {
        p[i] = (unsigned char) (v >> (8 * i));
    }
}

JNIEXPORT jbyteArray JNICALL Java_com_dornevio_BYYJ_GetBitmapBuffer(JNIEnv *env, jobject self, jbyteArray photo) {
    if (photo == NULL) {
        return NULL;
    }
    jsize count = (*env)->GetArrayLength(env, photo);
    if (count <= 0) {
        return NULL;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, photo, NULL);
    unsigned int size = HEADER_SIZE + ROW_SIZE * HEIGHT;
    unsigned char *bmp = calloc(size, 1);
    if (bmp == NULL) {
        (*env)->ReleaseByteArrayElements(env, photo, in, JNI_ABORT);
        return NULL;
    }
    bmp[0] = 'B';
    bmp[1] = 'M';
    put_le(bmp + 2, size, 4);
    put_le(bmp + 10, HEADER_SIZE, 4);
    put_le(bmp + 14, 40, 4);
    put_le(bmp + 18, WIDTH, 4);
    put_le(bmp + 22, HEIGHT, 4);
    put_le(bmp + 26, 1, 2);
    put_le(bmp + 28, 24, 2);
    put_le(bmp + 34, ROW_SIZE * HEIGHT, 4);
    unsigned int next = 0;
    for (int y = 0; y < HEIGHT; y++) {
        unsigned char *row = bmp + HEADER_SIZE + y * ROW_SIZE;
        for (int x = 0; x < WIDTH * 3; x++) {
            row[x] = (unsigned char) in[next];
            next = (next + 1) % (unsigned int) count;
        }
    }
    (*env)->ReleaseByteArrayElements(env, photo, in, JNI_ABORT);
    jbyteArray out = (*env)->NewByteArray(env, (jsize) size);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, (jsize) size, (const jbyte *) bmp);
    }
    free(bmp);
    return out;
}
