/*
 * Stand-in for DocSecureRW.dll, the Windows library behind
 * com.valnomex.esigna.docsecure.gui.CSWrapper, which finds an editor's window by document name.
 * Here no editor window is tracked: no document is reported open, and restoring a window or
 * pausing the watcher does nothing.
 * Build (loaded from <working dir>/lib/DocSecureRW.dll):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o lib/DocSecureRW.dll DocSecureRW.c
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_valnomex_esigna_docsecure_gui_CSWrapper_testHello(JNIEnv *env, jobject self, jstring value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_valnomex_esigna_docsecure_gui_CSWrapper_restore(JNIEnv *env, jobject self, jstring name) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_valnomex_esigna_docsecure_gui_CSWrapper_isOpen(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_valnomex_esigna_docsecure_gui_CSWrapper_sleepWatcher(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_valnomex_esigna_docsecure_gui_CSWrapper_wakeUpWatcher(JNIEnv *env, jobject self) {
}
