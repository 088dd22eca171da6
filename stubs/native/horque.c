/*
 * Stand-in for the game engine, libhorque: it implements the natives of NativeBindings by handing
 * each call to the Java class com.privera.engine.Engine, which keeps and prints what it receives.
 * It prints nothing itself, so as not to corrupt the test runner's channel.
 */
#include <jni.h>

static jclass engine(JNIEnv *env) {
    return (*env)->FindClass(env, "com/privera/engine/Engine");
}

JNIEXPORT void JNICALL Java_com_privera_android_horque_NativeBindings_SendNativeMessage(
        JNIEnv *env, jclass cls, jstring what, jobjectArray args) {
    jclass c = engine(env);
    if (c == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "sendNativeMessage",
            "(Ljava/lang/String;[Ljava/lang/Object;)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, what, args);
}

JNIEXPORT void JNICALL Java_com_privera_android_horque_NativeBindings_PostNativeResult(
        JNIEnv *env, jclass cls, jobject result) {
    jclass c = engine(env);
    if (c == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "postNativeResult", "(Ljava/lang/Object;)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, result);
}

JNIEXPORT jboolean JNICALL Java_com_privera_android_horque_NativeBindings_IsDevServer(
        JNIEnv *env, jclass cls) {
    jclass c = engine(env);
    if (c == NULL) return JNI_FALSE;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "isDevServer", "()Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, c, m);
}
