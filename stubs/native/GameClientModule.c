/*
 * Stand-in for the native game client library libGameClientModule.so (the SWIG wrapper behind
 * com.torvabex.slot.gameclient.GameClientJNI): only the functions the Java code calls. Each client
 * is a malloc'd struct whose address is the Java handle; it talks to the game server stand-in
 * over one TCP connection, one request line and one answer line at a time:
 *   LOGIN <serial> | REGISTER <android_id>  ->  OK <clientId> <serverType> <version> | ERR <reason>
 *   BALANCE <clientId>                       ->  OK <balance> | ERR <reason>
 * A client made with an android_id takes its server from the environment variable GAME_SERVER
 * (numeric host:port) at connect().
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/types.h>
#include <unistd.h>

#define CONNECT_TIMEOUT_MS 3000
#define IO_TIMEOUT_SEC 5
#define LINE_MAX_LEN 512
#define SERVER_TYPE_INVALID 2

typedef struct {
    pthread_mutex_t lock;      /* guards the fields below; held only briefly */
    pthread_mutex_t io_lock;   /* serialises connect and update, which talk on the socket */
    char *android_id;          /* NULL for a client made with a serial */
    char ip[256];
    int port;
    int fd;
    int connected;
    jint serial;
    jint client_id;
    jint server_type;
    jint version;
    jlong balance;
} GameClient;

static char *dup_jstring(JNIEnv *env, jstring str)
{
    if (str == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    if (chars == NULL) {
        return NULL;
    }
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return copy;
}

static GameClient *client_new(void)
{
    GameClient *client = calloc(1, sizeof(GameClient));
    if (client == NULL) {
        return NULL;
    }
    pthread_mutex_init(&client->lock, NULL);
    pthread_mutex_init(&client->io_lock, NULL);
    client->fd = -1;
    client->server_type = SERVER_TYPE_INVALID;
    return client;
}

static int open_socket(const char *host, int port)
{
    struct addrinfo hints;
    struct addrinfo *res = NULL;
    char service[16];
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    hints.ai_flags = AI_NUMERICHOST | AI_NUMERICSERV;
    snprintf(service, sizeof(service), "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0 || res == NULL) {
        return -1;
    }

    int fd = socket(res->ai_family, res->ai_socktype | SOCK_CLOEXEC, res->ai_protocol);
    if (fd < 0) {
        freeaddrinfo(res);
        return -1;
    }

    int flags = fcntl(fd, F_GETFL, 0);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    int rc = connect(fd, res->ai_addr, res->ai_addrlen);
    freeaddrinfo(res);
    if (rc < 0) {
        if (errno != EINPROGRESS) {
            close(fd);
            return -1;
        }
        struct pollfd pfd = { fd, POLLOUT, 0 };
        do {
            rc = poll(&pfd, 1, CONNECT_TIMEOUT_MS);
        } while (rc < 0 && errno == EINTR);
        int err = 0;
        socklen_t len = sizeof(err);
        if (rc <= 0 || getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) < 0 || err != 0) {
            close(fd);
            return -1;
        }
    }
    fcntl(fd, F_SETFL, flags);

    struct timeval tv = { IO_TIMEOUT_SEC, 0 };
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
    return fd;
}

static int send_line(int fd, const char *line)
{
    size_t len = strlen(line);
    size_t sent = 0;
    while (sent < len) {
        ssize_t n = send(fd, line + sent, len - sent, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            return -1;
        }
        sent += (size_t) n;
    }
    return 0;
}

/* Reads one answer line without its end of line; byte by byte, so nothing is read past it. */
static int read_line(int fd, char *buf, size_t size)
{
    size_t len = 0;
    for (;;) {
        char c;
        ssize_t n = recv(fd, &c, 1, 0);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            return -1;
        }
        if (c == '\n') {
            break;
        }
        if (len + 1 >= size) {
            return -1;
        }
        buf[len++] = c;
    }
    if (len > 0 && buf[len - 1] == '\r') {
        len--;
    }
    buf[len] = '\0';
    return 0;
}

/* Sends one request line and reads the answer; 0 only for an answer starting with "OK". */
static int request(int fd, const char *line, char *answer, size_t size)
{
    if (send_line(fd, line) < 0 || read_line(fd, answer, size) < 0) {
        return -1;
    }
    if (strncmp(answer, "OK", 2) != 0 || (answer[2] != ' ' && answer[2] != '\0')) {
        return -1;
    }
    return 0;
}

/* Call with io_lock held. */
static void drop_connection(GameClient *client)
{
    pthread_mutex_lock(&client->lock);
    int fd = client->fd;
    client->fd = -1;
    client->connected = 0;
    pthread_mutex_unlock(&client->lock);
    if (fd >= 0) {
        close(fd);
    }
}

static jboolean client_connect(GameClient *client)
{
    char host[256];
    int port;
    char line[LINE_MAX_LEN];
    char answer[LINE_MAX_LEN];

    pthread_mutex_lock(&client->io_lock);
    drop_connection(client);

    if (client->android_id != NULL) {
        const char *server = getenv("GAME_SERVER");
        const char *colon = server != NULL ? strrchr(server, ':') : NULL;
        if (colon == NULL || (size_t) (colon - server) >= sizeof(host)) {
            pthread_mutex_unlock(&client->io_lock);
            return JNI_FALSE;
        }
        memcpy(host, server, (size_t) (colon - server));
        host[colon - server] = '\0';
        port = atoi(colon + 1);
        pthread_mutex_lock(&client->lock);
        snprintf(client->ip, sizeof(client->ip), "%s", host);
        client->port = port;
        pthread_mutex_unlock(&client->lock);
        snprintf(line, sizeof(line), "REGISTER %s\n", client->android_id);
    } else {
        pthread_mutex_lock(&client->lock);
        snprintf(host, sizeof(host), "%s", client->ip);
        port = client->port;
        pthread_mutex_unlock(&client->lock);
        snprintf(line, sizeof(line), "LOGIN %d\n", (int) client->serial);
    }

    int fd = open_socket(host, port);
    if (fd < 0) {
        pthread_mutex_unlock(&client->io_lock);
        return JNI_FALSE;
    }

    int client_id, server_type, version;
    if (request(fd, line, answer, sizeof(answer)) < 0
            || sscanf(answer, "OK %d %d %d", &client_id, &server_type, &version) != 3) {
        close(fd);
        pthread_mutex_unlock(&client->io_lock);
        return JNI_FALSE;
    }

    pthread_mutex_lock(&client->lock);
    client->fd = fd;
    client->connected = 1;
    client->client_id = client_id;
    client->server_type = server_type;
    client->version = version;
    pthread_mutex_unlock(&client->lock);
    pthread_mutex_unlock(&client->io_lock);
    return JNI_TRUE;
}

static jboolean client_update(GameClient *client)
{
    char line[LINE_MAX_LEN];
    char answer[LINE_MAX_LEN];

    pthread_mutex_lock(&client->io_lock);
    pthread_mutex_lock(&client->lock);
    int fd = client->fd;
    int connected = client->connected;
    jint client_id = client->client_id;
    pthread_mutex_unlock(&client->lock);

    if (!connected) {
        pthread_mutex_unlock(&client->io_lock);
        return JNI_FALSE;
    }

    snprintf(line, sizeof(line), "BALANCE %d\n", (int) client_id);
    char *end = NULL;
    long long balance = 0;
    if (request(fd, line, answer, sizeof(answer)) == 0) {
        errno = 0;
        balance = strtoll(answer + 2, &end, 10);
    }
    if (end == NULL || end == answer + 2 || *end != '\0' || errno != 0) {
        drop_connection(client);
        pthread_mutex_unlock(&client->io_lock);
        return JNI_FALSE;
    }

    pthread_mutex_lock(&client->lock);
    client->balance = (jlong) balance;
    pthread_mutex_unlock(&client->lock);
    pthread_mutex_unlock(&client->io_lock);
    return JNI_TRUE;
}

#define CLIENT(ptr) ((GameClient *) (intptr_t) (ptr))

JNIEXPORT jlong JNICALL
Java_com_torvabex_slot_gameclient_GameClientJNI_new_1GameClientWrapper_1_1SWIG_11(JNIEnv *env,
        jclass cls, jstring androidId)
{
    (void) cls;
    GameClient *client = client_new();
    if (client == NULL) {
        return 0;
    }
    client->android_id = dup_jstring(env, androidId);
    if (client->android_id == NULL) {
        client->android_id = strdup("");
    }
    client->serial = 0;
    client->client_id = 0;
    return (jlong) (intptr_t) client;
}

JNIEXPORT jlong JNICALL
Java_com_torvabex_slot_gameclient_GameClientJNI_new_1GameClientWrapper_1_1SWIG_12(JNIEnv *env,
        jclass cls, jstring server, jint port, jint serial)
{
    (void) cls;
    GameClient *client = client_new();
    if (client == NULL) {
        return 0;
    }
    char *ip = dup_jstring(env, server);
    snprintf(client->ip, sizeof(client->ip), "%s", ip != NULL ? ip : "");
    free(ip);
    client->port = port;
    client->serial = serial;
    client->client_id = serial;
    return (jlong) (intptr_t) client;
}

JNIEXPORT void JNICALL
Java_com_torvabex_slot_gameclient_GameClientJNI_delete_1GameClientWrapper(JNIEnv *env,
        jclass cls, jlong ptr)
{
    (void) env;
    (void) cls;
    GameClient *client = CLIENT(ptr);
    if (client == NULL) {
        return;
    }
    if (client->fd >= 0) {
        close(client->fd);
    }
    free(client->android_id);
    pthread_mutex_destroy(&client->lock);
    pthread_mutex_destroy(&client->io_lock);
    free(client);
}

JNIEXPORT jboolean JNICALL
Java_com_torvabex_slot_gameclient_GameClientJNI_GameClientWrapper_1connect(JNIEnv *env,
        jclass cls, jlong ptr, jobject self)
{
    (void) env;
    (void) cls;
    (void) self;
    return CLIENT(ptr) != NULL ? client_connect(CLIENT(ptr)) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_torvabex_slot_gameclient_GameClientJNI_GameClientWrapper_1update(JNIEnv *env,
        jclass cls, jlong ptr, jobject self)
{
    (void) env;
    (void) cls;
    (void) self;
    return CLIENT(ptr) != NULL ? client_update(CLIENT(ptr)) : JNI_FALSE;
}

/* A JNI getter of one field of the client, read under its lock; none when there is no client. */
#define FIELD_GETTER(name, type, expr, none) \
JNIEXPORT type JNICALL \
Java_com_torvabex_slot_gameclient_GameClientJNI_GameClientWrapper_1##name(JNIEnv *env, \
        jclass cls, jlong ptr, jobject self) \
{ \
    (void) env; \
    (void) cls; \
    (void) self; \
    GameClient *client = CLIENT(ptr); \
    if (client == NULL) { \
        return none; \
    } \
    pthread_mutex_lock(&client->lock); \
    type value = (type) (expr); \
    pthread_mutex_unlock(&client->lock); \
    return value; \
}

FIELD_GETTER(isConnected, jboolean, client->connected ? JNI_TRUE : JNI_FALSE, JNI_FALSE)
FIELD_GETTER(getClientId, jint, client->client_id, 0)
FIELD_GETTER(getServerPort, jshort, client->port, 0)
FIELD_GETTER(getVersion, jint, client->version, 0)
FIELD_GETTER(getBalance, jlong, client->balance, 0)
FIELD_GETTER(getServerType, jint, client->server_type, SERVER_TYPE_INVALID)

JNIEXPORT jstring JNICALL
Java_com_torvabex_slot_gameclient_GameClientJNI_GameClientWrapper_1getServerIp(JNIEnv *env,
        jclass cls, jlong ptr, jobject self)
{
    (void) cls;
    (void) self;
    char ip[256] = "";
    GameClient *client = CLIENT(ptr);
    if (client != NULL) {
        pthread_mutex_lock(&client->lock);
        snprintf(ip, sizeof(ip), "%s", client->ip);
        pthread_mutex_unlock(&client->lock);
    }
    return (*env)->NewStringUTF(env, ip);
}

