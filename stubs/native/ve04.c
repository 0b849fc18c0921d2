/*
 * Stand-in for the JNI library "ve04" (System.loadLibrary("ve04") in
 * com.valnerio.tcp.ServerAddressProvider). It is not the original library.
 *
 * ServerAddressProvider.Amu(type) answers the address of the local stand-in server, taken from the
 * environment variable STANDIN_ADDR ("host:port", default "127.0.0.1:8080"):
 *   type 0 and 1 -> "host:port"  (gatekeeper host and web host)
 *   type 2 and 3 -> "host"       (VoIP servers; the app adds its own ports)
 *   any other    -> ""
 * It decodes nothing: the value is the setting, as given.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_ADDR "127.0.0.1:8080"

JNIEXPORT jstring JNICALL
Java_com_valnerio_tcp_ServerAddressProvider_Amu(JNIEnv *env, jobject self, jint type)
{
	const char *addr = getenv("STANDIN_ADDR");
	char host[256];
	const char *colon;
	size_t n;

	(void) self;
	if (addr == NULL || addr[0] == '\0')
		addr = DEFAULT_ADDR;
	if (type == 0 || type == 1)
		return (*env)->NewStringUTF(env, addr);
	if (type != 2 && type != 3)
		return (*env)->NewStringUTF(env, "");

	/* the host is everything before the last ':' (the whole value when there is no port) */
	colon = strrchr(addr, ':');
	n = colon != NULL ? (size_t) (colon - addr) : strlen(addr);
	if (n >= sizeof(host))
		n = sizeof(host) - 1;
	memcpy(host, addr, n);
	host[n] = '\0';
	return (*env)->NewStringUTF(env, host);
}
