/*
 * Stand-in for the native library of the maker's map SDK (its bus-routing engine), which is not
 * rebuilt. Built as libellazaengine.so, loaded by com.ellaza.mapdal.NativeEnv. It implements only
 * the natives the app reaches, for com.ellaza.bus.BusQueryInitParams and com.ellaza.bus.BusQuery:
 * nativeSetDefault fills the default parameters; init keeps the listener; the region id is kept;
 * every route query is answered at once on the calling thread with the engine's no-result event
 * (BusQuery.Event.noResult) through the listener's onBusQuery(int). No query stays pending, so
 * cancel has nothing to stop. No bus data ships with this build, so no query finds anything.
 */
#include <jni.h>

/* BusQuery.Event.noResult */
#define EVENT_NO_RESULT 4

/* Defaults of BusQueryInitParams. */
#define DEFAULT_MEMORY_SIZE (4 * 1024 * 1024)
#define DEFAULT_MAX_RESULT_NUMBER 10
#define DEFAULT_SEARCH_RANGE 1000

static jobject g_listener = NULL;
static jint g_wmr_id = -1;

static void set_int_field(JNIEnv *env, jobject obj, jclass cls, const char *name, jint value)
{
	jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
	if (fid != NULL) {
		(*env)->SetIntField(env, obj, fid, value);
	}
}

JNIEXPORT void JNICALL
Java_com_ellaza_bus_BusQueryInitParams_nativeSetDefault(JNIEnv *env, jclass clazz, jobject param)
{
	jclass cls = (*env)->GetObjectClass(env, param);
	set_int_field(env, param, cls, "desiredMemorySize", DEFAULT_MEMORY_SIZE);
	set_int_field(env, param, cls, "maxResultNumber", DEFAULT_MAX_RESULT_NUMBER);
	set_int_field(env, param, cls, "searchRange", DEFAULT_SEARCH_RANGE);
}

static void release_listener(JNIEnv *env)
{
	if (g_listener != NULL) {
		(*env)->DeleteGlobalRef(env, g_listener);
		g_listener = NULL;
	}
}

JNIEXPORT jboolean JNICALL
Java_com_ellaza_bus_BusQuery_nativeInit(JNIEnv *env, jclass clazz, jint desiredMemorySize,
		jint maxResultNumber, jint searchRange, jobject listener)
{
	release_listener(env);
	if (listener != NULL) {
		g_listener = (*env)->NewGlobalRef(env, listener);
	}
	return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_ellaza_bus_BusQuery_nativeCleanup(JNIEnv *env, jclass clazz)
{
	release_listener(env);
}

JNIEXPORT void JNICALL
Java_com_ellaza_bus_BusQuery_nativeSetWmrId(JNIEnv *env, jclass clazz, jint wmrId)
{
	g_wmr_id = wmrId;
}

static void notify_listener(JNIEnv *env, jint event)
{
	jclass cls;
	jmethodID mid;

	if (g_listener == NULL) {
		return;
	}
	cls = (*env)->GetObjectClass(env, g_listener);
	mid = (*env)->GetMethodID(env, cls, "onBusQuery", "(I)V");
	if (mid != NULL) {
		(*env)->CallVoidMethod(env, g_listener, mid, event);
	}
}

JNIEXPORT void JNICALL
Java_com_ellaza_bus_BusQuery_nativeQueryBusRoutes(JNIEnv *env, jclass clazz, jint startX,
		jint startY, jint endX, jint endY, jint shift, jint userOption)
{
	notify_listener(env, EVENT_NO_RESULT);
}

JNIEXPORT void JNICALL
Java_com_ellaza_bus_BusQuery_nativeQueryBusRoutesWalkOnly(JNIEnv *env, jclass clazz, jint startX,
		jint startY, jint endX, jint endY, jint shift, jint userOption)
{
	notify_listener(env, EVENT_NO_RESULT);
}

JNIEXPORT void JNICALL
Java_com_ellaza_bus_BusQuery_nativeCancel(JNIEnv *env, jclass clazz)
{
}
