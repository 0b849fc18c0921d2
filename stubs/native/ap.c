/*
 * Stand-in for the JNI library "ap" (System.loadLibrary("ap") in com.milenex.ap.M1 to M4). It is
 * not the original third-party audio processing library and does no signal processing: every
 * Process call passes its input through unchanged.
 *
 * M1.Process(in, out, ref, port) and M3.ProcessStep3(h, out, port) write the input unchanged into
 * both out and port (AudioEchoCanceller reads M1's result from port); M2.Process(in, out) copies
 * in to out; M4.Process(in, ref, port) copies in to port. The reference is ignored.
 * M3 hands out handles (Init) that keep the frame given to ProcessStep2 until ProcessStep3; that
 * table is per process (static) and guarded by a mutex, since the sender and player threads call in.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define MAX_FRAME 1024
#define M3_HANDLES 16

/* copies src into dst (as many bytes as both hold) */
static void copy_array(JNIEnv *env, jbyteArray src, jbyteArray dst)
{
	jbyte buf[MAX_FRAME];
	int n, pos, chunk;

	if (src == NULL || dst == NULL)
		return;
	n = (*env)->GetArrayLength(env, src);
	if ((*env)->GetArrayLength(env, dst) < n)
		n = (*env)->GetArrayLength(env, dst);
	for (pos = 0; pos < n; pos += chunk) {
		chunk = n - pos < MAX_FRAME ? n - pos : MAX_FRAME;
		(*env)->GetByteArrayRegion(env, src, pos, chunk, buf);
		(*env)->SetByteArrayRegion(env, dst, pos, chunk, buf);
	}
}

/* ---- M1 ---- */

JNIEXPORT void JNICALL
Java_com_milenex_ap_M1_Init(JNIEnv *env, jobject self, jint sampleRate, jint bitsPerSample, jint channelNum,
		jint agcSign, jint nsSign)
{
	(void) env; (void) self; (void) sampleRate; (void) bitsPerSample; (void) channelNum;
	(void) agcSign; (void) nsSign;
}

JNIEXPORT void JNICALL
Java_com_milenex_ap_M1_Process(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jbyteArray ref,
		jbyteArray port)
{
	(void) self; (void) ref;
	copy_array(env, in, port);
	copy_array(env, in, out);
}

JNIEXPORT void JNICALL
Java_com_milenex_ap_M1_SetConfig(JNIEnv *env, jobject self, jint point)
{
	(void) env; (void) self; (void) point;
}

JNIEXPORT void JNICALL
Java_com_milenex_ap_M1_UnInit(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
}

/* ---- M2 ---- */

JNIEXPORT void JNICALL
Java_com_milenex_ap_M2_Init(JNIEnv *env, jobject self, jint sampleRate, jint bitsPerSample, jint channelNum)
{
	(void) env; (void) self; (void) sampleRate; (void) bitsPerSample; (void) channelNum;
}

JNIEXPORT void JNICALL
Java_com_milenex_ap_M2_Process(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out)
{
	(void) self;
	copy_array(env, in, out);
}

JNIEXPORT void JNICALL
Java_com_milenex_ap_M2_UnInit(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
}

/* ---- M3: handles ---- */

typedef struct {
	int used;
	int len;
	jbyte data[MAX_FRAME];
} m3_slot;

static pthread_mutex_t m3_lock = PTHREAD_MUTEX_INITIALIZER;
static m3_slot m3[M3_HANDLES];

/* returns a free handle (0..M3_HANDLES-1), or -1 when all are taken */
JNIEXPORT jint JNICALL
Java_com_milenex_ap_M3_Init(JNIEnv *env, jobject self, jint sampleRate, jint bitsPerSample, jint channelNum,
		jint agcSign, jint nsSign)
{
	int h;

	(void) env; (void) self; (void) sampleRate; (void) bitsPerSample; (void) channelNum;
	(void) agcSign; (void) nsSign;
	pthread_mutex_lock(&m3_lock);
	for (h = 0; h < M3_HANDLES; h++) {
		if (!m3[h].used) {
			m3[h].used = 1;
			m3[h].len = 0;
			break;
		}
	}
	pthread_mutex_unlock(&m3_lock);
	return h < M3_HANDLES ? h : -1;
}

/* the reference frame: ignored */
JNIEXPORT void JNICALL
Java_com_milenex_ap_M3_ProcessStep1(JNIEnv *env, jobject self, jint h, jbyteArray ref)
{
	(void) env; (void) self; (void) h; (void) ref;
}

/* keeps the input frame for ProcessStep3 */
JNIEXPORT void JNICALL
Java_com_milenex_ap_M3_ProcessStep2(JNIEnv *env, jobject self, jint h, jbyteArray in)
{
	jbyte buf[MAX_FRAME];
	int n;

	(void) self;
	if (in == NULL || h < 0 || h >= M3_HANDLES)
		return;
	n = (*env)->GetArrayLength(env, in);
	if (n > MAX_FRAME)
		n = MAX_FRAME;
	(*env)->GetByteArrayRegion(env, in, 0, n, buf);
	pthread_mutex_lock(&m3_lock);
	if (m3[h].used) {
		memcpy(m3[h].data, buf, (size_t) n);
		m3[h].len = n;
	}
	pthread_mutex_unlock(&m3_lock);
}

/* gives the kept frame back, unchanged, in out and in port; nothing is written for an unknown
 * handle or before ProcessStep2 */
JNIEXPORT void JNICALL
Java_com_milenex_ap_M3_ProcessStep3(JNIEnv *env, jobject self, jint h, jbyteArray out, jbyteArray port)
{
	jbyte buf[MAX_FRAME];
	int n = 0, m;

	(void) self;
	if (h < 0 || h >= M3_HANDLES)
		return;
	pthread_mutex_lock(&m3_lock);
	if (m3[h].used) {
		n = m3[h].len;
		memcpy(buf, m3[h].data, (size_t) n);
	}
	pthread_mutex_unlock(&m3_lock);
	if (n <= 0)
		return;
	if (out != NULL) {
		m = (*env)->GetArrayLength(env, out);
		(*env)->SetByteArrayRegion(env, out, 0, m < n ? m : n, buf);
	}
	if (port != NULL) {
		m = (*env)->GetArrayLength(env, port);
		(*env)->SetByteArrayRegion(env, port, 0, m < n ? m : n, buf);
	}
}

/* the caller passes the handle first; nothing to configure in a pass-through */
JNIEXPORT void JNICALL
Java_com_milenex_ap_M3_SetConfig(JNIEnv *env, jobject self, jint point, jint window, jint attack, jint decay)
{
	(void) env; (void) self; (void) point; (void) window; (void) attack; (void) decay;
}

JNIEXPORT void JNICALL
Java_com_milenex_ap_M3_UnInit(JNIEnv *env, jobject self, jint h)
{
	(void) env; (void) self;
	if (h < 0 || h >= M3_HANDLES)
		return;
	pthread_mutex_lock(&m3_lock);
	m3[h].used = 0;
	m3[h].len = 0;
	pthread_mutex_unlock(&m3_lock);
}

/* ---- M4 ---- */

JNIEXPORT void JNICALL
Java_com_milenex_ap_M4_Init(JNIEnv *env, jobject self, jint sampleRate, jint bitsPerSample, jint channelNum)
{
	(void) env; (void) self; (void) sampleRate; (void) bitsPerSample; (void) channelNum;
}

JNIEXPORT void JNICALL
Java_com_milenex_ap_M4_Process(JNIEnv *env, jobject self, jbyteArray in, jbyteArray ref, jbyteArray port)
{
	(void) self; (void) ref;
	copy_array(env, in, port);
}

JNIEXPORT void JNICALL
Java_com_milenex_ap_M4_UnInit(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
}
