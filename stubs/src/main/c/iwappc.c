/*
 * Stand-in for the SNA APPC (LU 6.2) library iwappc that com.melnero.net.AppcConnection loads.
 * No SNA stack can be had here, so a conversation runs over TCP to the partner named by the
 * system property iwappc.partner ("host:port", e.g. a listener on 127.0.0.1). On allocation the
 * stand-in sends the line "ALLOCATE <tp> <remote LU> <local LU> <mode> <user>\n" (empty names
 * as "-"); after it the conversation's data flows unchanged in both directions. The handle
 * handed to Java is the socket.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define JNIFN(type, name) JNIEXPORT type JNICALL Java_com_melnero_net_AppcConnection_##name

static void fail(JNIEnv *env, const char *what, const char *why)
{
    char msg[512];
    jclass ex = (*env)->FindClass(env, "java/io/IOException");
    snprintf(msg, sizeof msg, "APPC %s: %s", what, why);
    if (ex) (*env)->ThrowNew(env, ex, msg);
}

/* Copies a Java string, "-" for null or empty. */
static void text(JNIEnv *env, jstring s, char *buf, size_t cap)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(buf, cap, "%s", c && *c ? c : "-");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static int sendAll(int fd, const char *b, size_t n)
{
    while (n > 0) {
        ssize_t w = send(fd, b, n, MSG_NOSIGNAL);
        if (w < 0) { if (errno == EINTR) continue; return -1; }
        b += w;
        n -= (size_t) w;
    }
    return 0;
}

static jint allocate(JNIEnv *env, jstring tp, jstring rlu, jstring llu, jstring mode, jstring user)
{
    char partner[256], host[256], *colon, t[5][128], line[700];
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "iwappc.partner"));
    struct addrinfo hints, *res, *a;
    int fd = -1, rc;

    if (value == NULL) { fail(env, "allocate", "system property iwappc.partner (host:port) is not set"); return 0; }
    text(env, value, partner, sizeof partner);
    snprintf(host, sizeof host, "%s", partner);
    colon = strrchr(host, ':');
    if (colon == NULL) { fail(env, "allocate", "iwappc.partner must be host:port"); return 0; }
    *colon = 0;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    rc = getaddrinfo(host, colon + 1, &hints, &res);
    if (rc != 0) { fail(env, partner, gai_strerror(rc)); return 0; }
    for (a = res; a; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) { fail(env, partner, strerror(errno)); return 0; }

    text(env, tp, t[0], sizeof t[0]);
    text(env, rlu, t[1], sizeof t[1]);
    text(env, llu, t[2], sizeof t[2]);
    text(env, mode, t[3], sizeof t[3]);
    text(env, user, t[4], sizeof t[4]);
    snprintf(line, sizeof line, "ALLOCATE %s %s %s %s %s\n", t[0], t[1], t[2], t[3], t[4]);
    if (sendAll(fd, line, strlen(line)) < 0) {
        fail(env, "allocate", strerror(errno));
        close(fd);
        return 0;
    }
    return fd;
}

JNIFN(jint, ioopen)(JNIEnv *env, jobject self, jstring tp, jstring rlu, jstring llu, jstring mode,
                    jstring user, jstring password)
{
    return allocate(env, tp, rlu, llu, mode, user);
}

JNIFN(jint, ioopenmapped)(JNIEnv *env, jobject self, jstring tp, jstring rlu, jstring llu, jstring mode,
                          jstring user, jstring password)
{
    return allocate(env, tp, rlu, llu, mode, user);
}

JNIFN(void, ioclose)(JNIEnv *env, jobject self, jint fd)
{
    if (fd > 0) close(fd);
}

/* Returns the bytes received, or -1 when the partner has ended the conversation. */
JNIFN(jint, ioread)(JNIEnv *env, jobject self, jint fd, jbyteArray buff, jint off, jint len)
{
    char *tmp;
    ssize_t n;
    if (len <= 0) return 0;
    tmp = (char *) malloc((size_t) len);
    if (tmp == NULL) { fail(env, "receive", "out of memory"); return -1; }
    do n = recv(fd, tmp, (size_t) len, 0); while (n < 0 && errno == EINTR);
    if (n > 0) (*env)->SetByteArrayRegion(env, buff, off, (jsize) n, (jbyte *) tmp);
    free(tmp);
    if (n < 0) { fail(env, "receive", strerror(errno)); return -1; }
    return n == 0 ? -1 : (jint) n;
}

/* A TCP stream needs no turn-around: what was sent is already on its way. */
JNIFN(jint, ioprepare)(JNIEnv *env, jobject self, jint fd)
{
    return 0;
}

JNIFN(void, iowrite)(JNIEnv *env, jobject self, jint fd, jbyteArray buff, jint off, jint len)
{
    char *tmp;
    if (len <= 0) return;
    tmp = (char *) malloc((size_t) len);
    if (tmp == NULL) { fail(env, "send", "out of memory"); return; }
    (*env)->GetByteArrayRegion(env, buff, off, len, (jbyte *) tmp);
    if (sendAll(fd, tmp, (size_t) len) < 0) fail(env, "send", strerror(errno));
    free(tmp);
}
