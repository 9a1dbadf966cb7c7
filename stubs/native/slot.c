/*
 * Stand-in for the slot game engine library libslot.so: GameActivity's nativeSetLaunchParameters
 * records what it was given and prints one line to stdout. No game runs.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char s_server_ip[256];
static jint s_server_port;
static jlong s_serial_id;
static char s_game_name[256];

static void copy_jstring(JNIEnv *env, jstring str, char *dst, size_t size)
{
    if (str == NULL) {
        dst[0] = '\0';
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    if (chars == NULL) {
        dst[0] = '\0';
        return;
    }
    snprintf(dst, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
}

JNIEXPORT void JNICALL
Java_com_torvabex_slot_game_GameActivity_nativeSetLaunchParameters(JNIEnv *env, jobject thiz,
        jstring serverIp, jint serverPort, jlong serialId, jstring gameName)
{
    (void) thiz;
    copy_jstring(env, serverIp, s_server_ip, sizeof(s_server_ip));
    s_server_port = serverPort;
    s_serial_id = serialId;
    copy_jstring(env, gameName, s_game_name, sizeof(s_game_name));

    printf("libslot: launch ip=%s port=%d serial=%lld game=%s\n",
           serverIp != NULL ? s_server_ip : "(null)", (int) s_server_port,
           (long long) s_serial_id, gameName != NULL ? s_game_name : "(null)");
    fflush(stdout);
}
