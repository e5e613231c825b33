/* JNI glue of com.nornezo.rtmp.RtmpJni over librtmp: connect for publishing, write FLV tags,
 * close. The Java side builds the tags and runs the session on its own thread. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <librtmp/rtmp.h>

typedef struct {
    RTMP *rtmp;
    char *url; /* RTMP_SetupURL keeps pointers into it */
} Session;

static void session_free(Session *s) {
    if (s->rtmp) {
        RTMP_Close(s->rtmp);
        RTMP_Free(s->rtmp);
    }
    free(s->url);
    free(s);
}

JNIEXPORT jlong JNICALL Java_com_nornezo_rtmp_RtmpJni_open(JNIEnv *env, jclass cls, jstring url) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    Session *s = calloc(1, sizeof(Session));
    s->url = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    s->rtmp = RTMP_Alloc();
    RTMP_Init(s->rtmp);
    if (!RTMP_SetupURL(s->rtmp, s->url)) {
        session_free(s);
        return 0;
    }
    RTMP_EnableWrite(s->rtmp);
    if (!RTMP_Connect(s->rtmp, NULL) || !RTMP_ConnectStream(s->rtmp, 0)) {
        session_free(s);
        return 0;
    }
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint JNICALL Java_com_nornezo_rtmp_RtmpJni_write(JNIEnv *env, jclass cls, jlong handle,
                                                          jbyteArray tag, jint length) {
    Session *s = (Session *) (intptr_t) handle;
    jbyte *bytes = (*env)->GetByteArrayElements(env, tag, NULL);
    int n = RTMP_Write(s->rtmp, (const char *) bytes, length);
    (*env)->ReleaseByteArrayElements(env, tag, bytes, JNI_ABORT);
    return n;
}

JNIEXPORT jboolean JNICALL Java_com_nornezo_rtmp_RtmpJni_isConnected(JNIEnv *env, jclass cls,
                                                                    jlong handle) {
    return RTMP_IsConnected(((Session *) (intptr_t) handle)->rtmp) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_nornezo_rtmp_RtmpJni_free(JNIEnv *env, jclass cls, jlong handle) {
    session_free((Session *) (intptr_t) handle);
}
