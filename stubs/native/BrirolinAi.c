/*
 * Stand-in for the native audio-AI library BrirolinAi (Java side com.brirolin.core.ai.AudioAI),
 * the phone app's noise reduction for a camera's sound, which ships only inside the phone app.
 * Written from the Java caller: AudioDecoder.start calls AudioAI.initAi, and every decoded piece
 * of sound goes through AudioAI.chunkAudio in chunks of 256 bytes.
 *   init(model_path)                           answers 0: there is no model to load;
 *   chunk(input, output, length, sampleByte)   hands the length bytes of samples on unchanged
 *                                              (no noise is taken out) and answers length.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_brirolin_core_ai_AudioAI_init(JNIEnv *env, jclass cls, jstring modelPath) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brirolin_core_ai_AudioAI_chunk(JNIEnv *env, jclass cls,
        jbyteArray input, jbyteArray output, jint length, jint sampleByte) {
    jbyte *samples = (*env)->GetByteArrayElements(env, input, NULL);
    (*env)->SetByteArrayRegion(env, output, 0, length, samples);
    (*env)->ReleaseByteArrayElements(env, input, samples, JNI_ABORT);
    return length;
}
