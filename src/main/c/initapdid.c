/*
 * JNI body of DTFacadeExt.initApdid: starts an async device token request whose result goes to
 * DTFacadeExt$1, and returns the current token. Any pending exception returns NULL at once so it
 * propagates to the caller.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_veldavan_face_api_DTFacadeExt_initApdid(JNIEnv *env, jclass clazz, jobject ctx, jobject callback)
{
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    if (systemClass == NULL) {
        return NULL;
    }
    jmethodID currentTimeMillis = (*env)->GetStaticMethodID(env, systemClass, "currentTimeMillis", "()J");
    if (currentTimeMillis == NULL) {
        return NULL;
    }
    jlong startTime = (*env)->CallStaticLongMethod(env, systemClass, currentTimeMillis);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    /* new DTFacadeExt$1(startTime, callback, ctx) */
    jclass updateClass = (*env)->FindClass(env, "com/veldavan/face/api/DTFacadeExt$1");
    if (updateClass == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, updateClass, "<init>",
            "(JLcom/veldavan/face/network/APICallback;Landroid/content/Context;)V");
    if (init == NULL) {
        return NULL;
    }
    jobject update = (*env)->NewObject(env, updateClass, init, startTime, callback, ctx);
    if (update == NULL) {
        return NULL;
    }

    /* SgomInfoManager.requestToken(ctx, update) */
    jclass managerClass = (*env)->FindClass(env, "com/alipay/zoloz/toyger/SgomInfoManager");
    if (managerClass == NULL) {
        return NULL;
    }
    jmethodID requestToken = (*env)->GetStaticMethodID(env, managerClass, "requestToken",
            "(Landroid/content/Context;Lcom/alipay/zoloz/toyger/SgomInfoManager$ITokenUpdate;)V");
    if (requestToken == NULL) {
        return NULL;
    }
    (*env)->CallStaticVoidMethod(env, managerClass, requestToken, ctx, update);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    /* return SgomInfoManager.getTokenResult(ctx) */
    jmethodID getTokenResult = (*env)->GetStaticMethodID(env, managerClass, "getTokenResult",
            "(Landroid/content/Context;)Ljava/lang/String;");
    if (getTokenResult == NULL) {
        return NULL;
    }
    jobject token = (*env)->CallStaticObjectMethod(env, managerClass, getTokenResult, ctx);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return (jstring) token;
}
