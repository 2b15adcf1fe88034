/*
 * Stand-in for the game's native engine (libLibTest), which is not in this repository.
 *
 * It implements every native method that the Java side declares, so that the Java code runs
 * on a desktop JVM. Each call appends one line to the file named by the environment variable
 * ENGINE_LOG (standard output when it is unset): the method's name, then its arguments separated
 * by spaces (strings as text, byte arrays by their length, booleans as true/false).
 * mainRend answers 60 (frames per second), IsUUIDCreated true and WebViewSelectLink false.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* types: i = int, z = boolean, s = String, b = byte[] */
static void record(JNIEnv *env, const char *name, const char *types, ...)
{
	char line[4096];
	size_t n = (size_t)snprintf(line, sizeof line, "%s", name);
	va_list ap;
	va_start(ap, types);
	for (const char *t = types; *t && n < sizeof line; t++) {
		char *at = line + n;
		size_t left = sizeof line - n;
		if (*t == 'i') {
			n += (size_t)snprintf(at, left, " %d", va_arg(ap, int));
		} else if (*t == 'z') {
			n += (size_t)snprintf(at, left, " %s", va_arg(ap, int) ? "true" : "false");
		} else if (*t == 's') {
			jstring s = va_arg(ap, jstring);
			const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
			n += (size_t)snprintf(at, left, " %s", c ? c : "null");
			if (c) (*env)->ReleaseStringUTFChars(env, s, c);
		} else if (*t == 'b') {
			jbyteArray b = va_arg(ap, jbyteArray);
			if (b) n += (size_t)snprintf(at, left, " %d", (int)(*env)->GetArrayLength(env, b));
			else n += (size_t)snprintf(at, left, " null");
		}
	}
	va_end(ap);

	pthread_mutex_lock(&lock);
	const char *path = getenv("ENGINE_LOG");
	FILE *out = (path && *path) ? fopen(path, "a") : stdout;
	if (out) {
		fprintf(out, "%s\n", line);
		if (out == stdout) fflush(out);
		else fclose(out);
	}
	pthread_mutex_unlock(&lock);
}

#define J(cls, method) JNIEXPORT JNICALL Java_jp_daldabex_##cls##_##method
#define ARGS JNIEnv *env, jobject self

/* ActivityGroupActivity */
void J(ActivityGroupActivity, SetActivityJavaObject)(ARGS) { record(env, "SetActivityJavaObject", ""); }
void J(ActivityGroupActivity, setTouch)(ARGS, jint id, jint type, jint x, jint y) { record(env, "setTouch", "iiii", id, type, x, y); }
void J(ActivityGroupActivity, PushBackKey)(ARGS, jint type) { record(env, "PushBackKey", "i", type); }
void J(ActivityGroupActivity, OnSuspend)(ARGS) { record(env, "OnSuspend", ""); }
void J(ActivityGroupActivity, OnResume)(ARGS) { record(env, "OnResume", ""); }
void J(ActivityGroupActivity, SetMainTouchOn)(ARGS) { record(env, "SetMainTouchOn", ""); }

/* GLRenderer */
void J(GLRenderer, mainInit)(ARGS, jint w, jint h) { record(env, "mainInit", "ii", w, h); }
jfloat J(GLRenderer, mainRend)(ARGS) { record(env, "mainRend", ""); return 60.0f; }

/* MainFragment */
void J(MainFragment, PutSystemIntData)(ARGS, jstring key, jint value) { record(env, "PutSystemIntData", "si", key, value); }

/* SubViewFragment */
void J(SubViewFragment, TextViewEdit)(ARGS, jint id, jstring str, jboolean ok) { record(env, "TextViewEdit", "isz", id, str, ok); }
jboolean J(SubViewFragment, WebViewSelectLink)(ARGS, jstring url, jboolean flag) { record(env, "WebViewSelectLink", "sz", url, flag); return JNI_FALSE; }
void J(SubViewFragment, LobiReturn)(ARGS) { record(env, "LobiReturn", ""); }
void J(SubViewFragment, SetViewActivityJavaObject)(ARGS) { record(env, "SetViewActivityJavaObject", ""); }
void J(SubViewFragment, setTouch)(ARGS, jint status, jint x, jint y) { record(env, "setTouch", "iii", status, x, y); }
void J(SubViewFragment, OnWebViewCancel)(ARGS) { record(env, "OnWebViewCancel", ""); }

/* network.HTTPConnectFragment */
void J(network_HTTPConnectFragment, setTouch)(ARGS, jint action, jint x, jint y) { record(env, "setTouch", "iii", action, x, y); }
void J(network_HTTPConnectFragment, FileReciveProgress)(ARGS, jint progress, jint percent, jint size, jint id, jint wait) { record(env, "FileReciveProgress", "iiiii", progress, percent, size, id, wait); }
void J(network_HTTPConnectFragment, FileReciveComplete)(ARGS, jint id, jint size) { record(env, "FileReciveComplete", "ii", id, size); }
void J(network_HTTPConnectFragment, FileReciveError)(ARGS, jint id, jint type) { record(env, "FileReciveError", "ii", id, type); }
void J(network_HTTPConnectFragment, SetNetworkJavaObject)(ARGS) { record(env, "SetNetworkJavaObject", ""); }
void J(network_HTTPConnectFragment, GetRequestEnd)(ARGS, jint err, jstring str, jint id, jint status, jbyteArray data, jint size) { record(env, "GetRequestEnd", "isiibi", err, str, id, status, data, size); }
void J(network_HTTPConnectFragment, PostRequestEnd)(ARGS, jint err, jstring str, jint id, jint status, jbyteArray data, jint size) { record(env, "PostRequestEnd", "isiibi", err, str, id, status, data, size); }

/* network.DownloadService, network.DownloadProgressBroadcastReceiver */
void J(network_DownloadService, FileReciveError)(ARGS, jint id, jint type) { record(env, "FileReciveError", "ii", id, type); }
void J(network_DownloadProgressBroadcastReceiver, FileReciveProgress)(ARGS, jint percent, jint total, jint size, jint id, jint read) { record(env, "FileReciveProgress", "iiiii", percent, total, size, id, read); }
void J(network_DownloadProgressBroadcastReceiver, FileReciveComplete)(ARGS, jint id, jint size) { record(env, "FileReciveComplete", "ii", id, size); }

/* sound.SoundFragment */
void J(sound_SoundFragment, PlayMovieEnd)(ARGS) { record(env, "PlayMovieEnd", ""); }
void J(sound_SoundFragment, SetSoundActivityJavaObject)(ARGS) { record(env, "SetSoundActivityJavaObject", ""); }
void J(sound_SoundFragment, setTouch)(ARGS, jint action, jint x, jint y) { record(env, "setTouch", "iii", action, x, y); }

/* PostFragment */
void J(PostFragment, SetPostJavaObject)(ARGS) { record(env, "SetPostJavaObject", ""); }

/* localized.LocalizedFragment */
void J(localized_LocalizedFragment, SetActivityJavaObject)(ARGS) { record(env, "SetActivityJavaObject", ""); }
void J(localized_LocalizedFragment, SetStoragePermissionResult)(ARGS, jboolean result) { record(env, "SetStoragePermissionResult", "z", result); }
void J(localized_LocalizedFragment, SetGoogleAccountToken)(ARGS, jboolean result, jstring token) { record(env, "SetGoogleAccountToken", "zs", result, token); }
void J(localized_LocalizedFragment, SetFacebookAccountToken)(ARGS, jboolean result, jstring token) { record(env, "SetFacebookAccountToken", "zs", result, token); }
void J(localized_LocalizedFragment, SetFacebookShareResult)(ARGS, jboolean result) { record(env, "SetFacebookShareResult", "z", result); }
jboolean J(localized_LocalizedFragment, IsUUIDCreated)(ARGS) { record(env, "IsUUIDCreated", ""); return JNI_TRUE; }
