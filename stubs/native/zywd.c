/*
 * Stand-in for the app's missing native library libzywd (the request signer behind
 * com.torbedor.security.JNISecurity). It signs through the Java objects it is handed: the private
 * key from keyData (PKCS#8) with the given KeyFactory, the signature of data with the given
 * Signature. Any failure returns null with the Java exception cleared.
 */
#include <jni.h>
#include <stdio.h>

static int failed(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

static jbyteArray sign(JNIEnv *env, jbyteArray keyData, jobject signature, jobject keyFactory, jbyteArray data) {
    jclass specCls = (*env)->FindClass(env, "java/security/spec/PKCS8EncodedKeySpec");
    jclass kfCls = (*env)->FindClass(env, "java/security/KeyFactory");
    jclass sigCls = (*env)->FindClass(env, "java/security/Signature");
    if (failed(env)) return NULL;
    jobject spec = (*env)->NewObject(env, specCls, (*env)->GetMethodID(env, specCls, "<init>", "([B)V"), keyData);
    if (failed(env)) return NULL;
    jobject key = (*env)->CallObjectMethod(env, keyFactory, (*env)->GetMethodID(env, kfCls, "generatePrivate",
            "(Ljava/security/spec/KeySpec;)Ljava/security/PrivateKey;"), spec);
    if (failed(env)) return NULL;
    (*env)->CallVoidMethod(env, signature, (*env)->GetMethodID(env, sigCls, "initSign", "(Ljava/security/PrivateKey;)V"), key);
    if (failed(env)) return NULL;
    (*env)->CallVoidMethod(env, signature, (*env)->GetMethodID(env, sigCls, "update", "([B)V"), data);
    if (failed(env)) return NULL;
    jobject out = (*env)->CallObjectMethod(env, signature, (*env)->GetMethodID(env, sigCls, "sign", "()[B"));
    return failed(env) ? NULL : (jbyteArray) out;
}

/* The edition only chose keyData on the Java side. */
JNIEXPORT jbyteArray JNICALL Java_com_torbedor_security_JNISecurity_hash(JNIEnv *env, jclass cls, jint edition,
        jbyteArray keyData, jobject signature, jobject keyFactory, jbyteArray data) {
    return sign(env, keyData, signature, keyFactory, data);
}

/*
 * After signing, puts into params: "X-SIG-Ver" = "1" for the first key, "2" for the second
 * (from useFirstKey); "X-SIG-Sec" = the timestamp in whole seconds (timestamp / 1000).
 */
JNIEXPORT jbyteArray JNICALL Java_com_torbedor_security_JNISecurity_sr(JNIEnv *env, jclass cls, jboolean useFirstKey,
        jbyteArray keyData, jobject signature, jobject keyFactory, jbyteArray data, jobject params, jlong timestamp) {
    jbyteArray out = sign(env, keyData, signature, keyFactory, data);
    if (out == NULL) return NULL;
    char sec[32];
    snprintf(sec, sizeof sec, "%lld", (long long) (timestamp / 1000));
    jclass mapCls = (*env)->FindClass(env, "java/util/Map");
    if (failed(env)) return NULL;
    jmethodID put = (*env)->GetMethodID(env, mapCls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    (*env)->CallObjectMethod(env, params, put, (*env)->NewStringUTF(env, "X-SIG-Ver"),
            (*env)->NewStringUTF(env, useFirstKey ? "1" : "2"));
    if (failed(env)) return NULL;
    (*env)->CallObjectMethod(env, params, put, (*env)->NewStringUTF(env, "X-SIG-Sec"), (*env)->NewStringUTF(env, sec));
    return failed(env) ? NULL : out;
}
