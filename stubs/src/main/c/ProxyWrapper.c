/*
 * Stand-in for ProxyWrapper.dll, the Windows library behind com.valnomex.esigna.wrapper.ProxyWrapper,
 * which reads the system proxy settings. Here the system has no proxy: every value is null.
 * Build (loaded from <working dir>/lib/ProxyWrapper.dll):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o lib/ProxyWrapper.dll ProxyWrapper.c
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_valnomex_esigna_wrapper_ProxyWrapper_getProxyHost(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_valnomex_esigna_wrapper_ProxyWrapper_getProxyPort(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_valnomex_esigna_wrapper_ProxyWrapper_getProxyUser(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_valnomex_esigna_wrapper_ProxyWrapper_getProxyPassword(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_valnomex_esigna_wrapper_ProxyWrapper_getProxyExceptions(JNIEnv *env, jobject self) {
    return NULL;
}
