/*
 * Stand-in for the native game library libblueClient (the game engine's C++ side).
 * It only records, through android.util.Log with tag "blueClient", what the game
 * receives from the Java side; a custom exit is never handled here.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *what, jstring a, jstring b)
{
    char line[2048];
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    snprintf(line, sizeof line, "%s %s=%s", what, sa ? sa : "null", sb ? sb : "null");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "blueClient"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_lanrinex_blueclient_MainActivity_applicationSetParam(JNIEnv *env, jclass cls, jstring key, jstring value)
{
    logLine(env, "applicationSetParam", key, value);
}

JNIEXPORT jboolean JNICALL Java_com_lanrinex_blueclient_MainActivity_applicationDoCustomExit(JNIEnv *env, jclass cls, jstring param)
{
    logLine(env, "applicationDoCustomExit", (*env)->NewStringUTF(env, "param"), param);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lanrinex_blueclient_sp_core_ServiceProvider_sendGameMessage(JNIEnv *env, jclass cls, jobject service, jint msg, jstring data)
{
    char id[16];
    snprintf(id, sizeof id, "%d", (int) msg);
    logLine(env, "sendGameMessage", (*env)->NewStringUTF(env, id), data);
}

JNIEXPORT void JNICALL Java_com_lanrinex_blueclient_sp_core_ServiceProvider_onLogoutCallBack(JNIEnv *env, jclass cls, jobject service)
{
    logLine(env, "onLogoutCallBack", (*env)->NewStringUTF(env, "service"), NULL);
}
