/*
 * Stand-in for the JNI library "ve03" (System.loadLibrary("ve03") in
 * com.valnerio.tcp.AudioEchoCanceller and com.valnerio.tcp.JitterBuffer2). It is not the original
 * third-party audio library and does no signal processing.
 *
 * AudioEchoCanceller (ve03*): pass-through. Microphone frames given to ve03Mic are handed to the
 * echo canceller thread by ve03Prepare; what that thread gives to ve03Process comes out of
 * ve03GetOutSound unchanged. The speaker reference (ve03Spk) is kept only to fill ve03Prepare's
 * reference buffer; it changes nothing.
 *
 * JitterBuffer2 (Jitter*): a FIFO of frames. JitterPush stores a copy of the frame, JitterReadData
 * pops the oldest one (silence and 0 when empty), JitterPeekPacketPayloadData copies a stored frame
 * by its number (frames are numbered 0, 1, 2... in the order they were pushed since JitterInit),
 * JitterGetDepth gives the number of frames held.
 *
 * State is per process (static); a mutex guards it, because the sender, receiver, player and echo
 * canceller threads call in concurrently.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

#define MAX_FRAME 1024          /* bytes kept of one frame (the app uses 320: 160 samples, 16 bit) */
#define AEC_QUEUE 16            /* frames queued between recorder, echo canceller and sender */
#define PREPARE_WAIT_MS 20      /* ve03Prepare waits this long for a microphone frame */
#define JB_MAX 50               /* jitter buffer capacity in frames (1 s of 20 ms frames) */
#define JB_MIN 4

typedef struct {
	int seq;
	int len;
	int vad;
	jbyte data[MAX_FRAME];
} frame_t;

typedef struct {
	frame_t f[AEC_QUEUE];
	int head;
	int count;
} queue_t;

static const jbyte zeros[MAX_FRAME];

/* ---- helpers ---- */

/* copies a Java array (up to MAX_FRAME bytes) into a frame */
static void frame_from_java(JNIEnv *env, jbyteArray src, int limit, frame_t *fr)
{
	int n = 0;

	if (src != NULL) {
		n = (*env)->GetArrayLength(env, src);
		if (limit >= 0 && n > limit)
			n = limit;
		if (n > MAX_FRAME)
			n = MAX_FRAME;
		if (n > 0)
			(*env)->GetByteArrayRegion(env, src, 0, n, fr->data);
	}
	fr->len = n > 0 ? n : 0;
}

/* writes a frame into a Java array (at most limit bytes when limit >= 0); the rest of that range is
 * zeroed; returns the number of frame bytes written */
static int frame_to_java(JNIEnv *env, jbyteArray dst, int limit, const frame_t *fr)
{
	int n, copy, pos, chunk;

	if (dst == NULL)
		return 0;
	n = (*env)->GetArrayLength(env, dst);
	if (limit >= 0 && limit < n)
		n = limit;
	copy = fr != NULL ? fr->len : 0;
	if (copy > n)
		copy = n;
	if (copy > 0)
		(*env)->SetByteArrayRegion(env, dst, 0, copy, fr->data);
	for (pos = copy; pos < n; pos += chunk) {
		chunk = n - pos < MAX_FRAME ? n - pos : MAX_FRAME;
		(*env)->SetByteArrayRegion(env, dst, pos, chunk, zeros);
	}
	return copy;
}

static void set_first_byte(JNIEnv *env, jbyteArray dst, int value)
{
	jbyte b = (jbyte) value;

	if (dst != NULL && (*env)->GetArrayLength(env, dst) > 0)
		(*env)->SetByteArrayRegion(env, dst, 0, 1, &b);
}

static void q_clear(queue_t *q)
{
	q->head = 0;
	q->count = 0;
}

/* appends a frame, dropping the oldest one when full */
static void q_push(queue_t *q, const frame_t *fr)
{
	if (q->count == AEC_QUEUE) {
		q->head = (q->head + 1) % AEC_QUEUE;
		q->count--;
	}
	q->f[(q->head + q->count) % AEC_QUEUE] = *fr;
	q->count++;
}

static int q_pop(queue_t *q, frame_t *fr)
{
	if (q->count == 0)
		return 0;
	*fr = q->f[q->head];
	q->head = (q->head + 1) % AEC_QUEUE;
	q->count--;
	return 1;
}

/* ---- AudioEchoCanceller: pass-through ---- */

static pthread_mutex_t aec_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t aec_mic_ready = PTHREAD_COND_INITIALIZER;
static queue_t mic_q;           /* ve03Mic -> ve03Prepare */
static queue_t out_q;           /* ve03Process -> ve03GetOutSound */
static frame_t spk_last;        /* last ve03Spk frame, only echoed into ve03Prepare's reference */
static int agc_enabled = 1;
static int gain;

static void aec_clear(void)
{
	pthread_mutex_lock(&aec_lock);
	q_clear(&mic_q);
	q_clear(&out_q);
	spk_last.len = 0;
	pthread_cond_broadcast(&aec_mic_ready);
	pthread_mutex_unlock(&aec_lock);
}

JNIEXPORT void JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03Agc(JNIEnv *env, jobject self, jint enable)
{
	(void) env; (void) self;
	pthread_mutex_lock(&aec_lock);
	agc_enabled = enable;
	pthread_mutex_unlock(&aec_lock);
}

JNIEXPORT void JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03Gain(JNIEnv *env, jobject self, jint value)
{
	(void) env; (void) self;
	pthread_mutex_lock(&aec_lock);
	gain = value;
	pthread_mutex_unlock(&aec_lock);
}

JNIEXPORT void JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03Init(JNIEnv *env, jobject self, jstring model,
		jint sendPort, jint aecgain, jint speexdelay)
{
	(void) env; (void) self; (void) model; (void) sendPort; (void) speexdelay;
	aec_clear();
	pthread_mutex_lock(&aec_lock);
	gain = aecgain;
	pthread_mutex_unlock(&aec_lock);
}

JNIEXPORT void JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03UnInit(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	aec_clear();
}

JNIEXPORT void JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03Reset(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	aec_clear();
}

/* one frame with its vad into queue q (waking ve03Prepare) */
static void push_frame(JNIEnv *env, jbyteArray buffer, jint vad, queue_t *q)
{
	frame_t fr;

	if (buffer == NULL)
		return;
	frame_from_java(env, buffer, -1, &fr);
	fr.vad = vad;
	fr.seq = 0;
	pthread_mutex_lock(&aec_lock);
	q_push(q, &fr);
	pthread_cond_signal(&aec_mic_ready);
	pthread_mutex_unlock(&aec_lock);
}

/* recorder thread: one microphone frame in */
JNIEXPORT void JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03Mic(JNIEnv *env, jobject self, jbyteArray buffer, jint vad)
{
	(void) self;
	push_frame(env, buffer, vad, &mic_q);
}

/* player thread: the speaker reference (kept, not used) */
JNIEXPORT void JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03Spk(JNIEnv *env, jobject self, jbyteArray buffer)
{
	frame_t fr;

	(void) self;
	if (buffer == NULL)
		return;
	frame_from_java(env, buffer, -1, &fr);
	pthread_mutex_lock(&aec_lock);
	spk_last.len = fr.len;
	memcpy(spk_last.data, fr.data, (size_t) fr.len);
	pthread_mutex_unlock(&aec_lock);
}

/*
 * Echo canceller thread: takes the next microphone frame (waiting up to PREPARE_WAIT_MS for one)
 * into spesifedata, the last speaker frame (or silence) into spkbuffer and the frame's vad into
 * byvad[0]. Returns 1 when a frame was given, 0 when none came.
 */
JNIEXPORT jint JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03Prepare(JNIEnv *env, jobject self, jbyteArray spesifedata,
		jbyteArray spkbuffer, jbyteArray byvad)
{
	frame_t mic, spk;
	struct timespec until;
	int got, rc = 0;

	(void) self;
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_nsec += PREPARE_WAIT_MS * 1000000L;
	if (until.tv_nsec >= 1000000000L) {
		until.tv_sec++;
		until.tv_nsec -= 1000000000L;
	}
	pthread_mutex_lock(&aec_lock);
	while (mic_q.count == 0 && rc == 0)
		rc = pthread_cond_timedwait(&aec_mic_ready, &aec_lock, &until);
	got = q_pop(&mic_q, &mic);
	if (got)
		spk = spk_last;
	pthread_mutex_unlock(&aec_lock);
	if (!got)
		return 0;
	frame_to_java(env, spesifedata, -1, &mic);
	frame_to_java(env, spkbuffer, -1, &spk);
	set_first_byte(env, byvad, mic.vad);
	return 1;
}

/* echo canceller thread: a processed frame out, for ve03GetOutSound */
JNIEXPORT void JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03Process(JNIEnv *env, jobject self, jbyteArray buffer, jint vad)
{
	(void) self;
	push_frame(env, buffer, vad, &out_q);
}

/* sender thread: the next processed frame into buf and its vad into vad[0]; returns its length in
 * bytes, or 0 when there is none */
JNIEXPORT jint JNICALL
Java_com_valnerio_tcp_AudioEchoCanceller_ve03GetOutSound(JNIEnv *env, jobject self, jbyteArray buf,
		jbyteArray vad)
{
	frame_t fr;
	int got;

	(void) self;
	pthread_mutex_lock(&aec_lock);
	got = q_pop(&out_q, &fr);
	pthread_mutex_unlock(&aec_lock);
	if (!got)
		return 0;
	set_first_byte(env, vad, fr.vad);
	return frame_to_java(env, buf, -1, &fr);
}

/* ---- JitterBuffer2: FIFO of frames ---- */

static pthread_mutex_t jb_lock = PTHREAD_MUTEX_INITIALIZER;
static frame_t jb[JB_MAX];
static int jb_head, jb_count, jb_cap = JB_MAX, jb_next_seq;

static void jb_clear(void)
{
	jb_head = 0;
	jb_count = 0;
	jb_next_seq = 0;
}

/* the capacity is the largest depth given, kept within JB_MIN..JB_MAX frames */
JNIEXPORT void JNICALL
Java_com_valnerio_tcp_JitterBuffer2_JitterInit(JNIEnv *env, jobject self, jint initdepth, jint mindepth,
		jint maxdepth)
{
	int cap = initdepth;

	(void) env; (void) self;
	if (mindepth > cap)
		cap = mindepth;
	if (maxdepth > cap)
		cap = maxdepth;
	if (cap < JB_MIN)
		cap = JB_MIN;
	if (cap > JB_MAX)
		cap = JB_MAX;
	pthread_mutex_lock(&jb_lock);
	jb_clear();
	jb_cap = cap;
	pthread_mutex_unlock(&jb_lock);
}

JNIEXPORT void JNICALL
Java_com_valnerio_tcp_JitterBuffer2_JitterUnInit(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	pthread_mutex_lock(&jb_lock);
	jb_clear();
	pthread_mutex_unlock(&jb_lock);
}

/* stores a copy of the first nDataSize bytes; the oldest frame is dropped when full */
JNIEXPORT void JNICALL
Java_com_valnerio_tcp_JitterBuffer2_JitterPush(JNIEnv *env, jobject self, jbyteArray pData, jint nDataSize)
{
	frame_t fr;

	(void) self;
	if (pData == NULL || nDataSize <= 0)
		return;
	frame_from_java(env, pData, nDataSize, &fr);
	fr.vad = 0;
	pthread_mutex_lock(&jb_lock);
	if (jb_count >= jb_cap) {
		jb_head = (jb_head + 1) % JB_MAX;
		jb_count--;
	}
	fr.seq = jb_next_seq++;
	jb[(jb_head + jb_count) % JB_MAX] = fr;
	jb_count++;
	pthread_mutex_unlock(&jb_lock);
}

JNIEXPORT void JNICALL
Java_com_valnerio_tcp_JitterBuffer2_JitterGetDepth(JNIEnv *env, jobject self, jshortArray depth)
{
	jshort d;

	(void) self;
	if (depth == NULL || (*env)->GetArrayLength(env, depth) < 1)
		return;
	pthread_mutex_lock(&jb_lock);
	d = (jshort) jb_count;
	pthread_mutex_unlock(&jb_lock);
	(*env)->SetShortArrayRegion(env, depth, 0, 1, &d);
}

/* copies the stored frame numbered nIndex (not removing it); returns its length, 0 if not held */
JNIEXPORT jint JNICALL
Java_com_valnerio_tcp_JitterBuffer2_JitterPeekPacketPayloadData(JNIEnv *env, jobject self, jint nIndex,
		jbyteArray indata, jint nDataSize)
{
	frame_t fr;
	int i, found = 0;

	(void) self;
	if (indata == NULL || nDataSize <= 0)
		return 0;
	pthread_mutex_lock(&jb_lock);
	for (i = 0; i < jb_count; i++) {
		const frame_t *e = &jb[(jb_head + i) % JB_MAX];
		if (e->seq == nIndex) {
			fr = *e;
			found = 1;
			break;
		}
	}
	pthread_mutex_unlock(&jb_lock);
	if (!found)
		return 0;
	return frame_to_java(env, indata, nDataSize, &fr);
}

/* pops the oldest frame into outdata (nDataSize bytes, zero-padded) and returns its length; when
 * empty, fills nDataSize bytes of silence and returns 0 */
JNIEXPORT jint JNICALL
Java_com_valnerio_tcp_JitterBuffer2_JitterReadData(JNIEnv *env, jobject self, jbyteArray outdata,
		jint nDataSize)
{
	frame_t fr;
	int got = 0;

	(void) self;
	if (outdata == NULL || nDataSize <= 0)
		return 0;
	pthread_mutex_lock(&jb_lock);
	if (jb_count > 0) {
		fr = jb[jb_head];
		jb_head = (jb_head + 1) % JB_MAX;
		jb_count--;
		got = 1;
	}
	pthread_mutex_unlock(&jb_lock);
	return frame_to_java(env, outdata, nDataSize, got ? &fr : NULL);
}
