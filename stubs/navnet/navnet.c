/*
 * Stand-in for the native navnet engine and the handheld devices it talks to over USB.
 *
 * Neither the engine library nor the devices can be had here, so this file takes their place:
 * it implements every native method of com.ti.eps.navnet.server.NavNet under its JNI name and
 * answers with the codes of com.ti.eps.navnet.NavNet. The local node is this machine (handle 1);
 * each sub-folder of the folder named by NAVNET_DEVICES is one attached device, whose file system
 * is that sub-folder. It is not the engine: no USB, no device protocol, plain files and queues.
 */
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <sys/sysinfo.h>
#include <time.h>
#include <unistd.h>

/* Codes of com.ti.eps.navnet.NavNet */
#define TI_NN_SUCCESS                   1
#define TI_NN_ERR_STORAGE_FULL          (-1)
#define TI_NN_ERR_UNKNOWN               (-2)
#define TI_NN_ERR_NOT_SUBSCRIBED        (-4)
#define TI_NN_ERR_INVALID_CONNECTION    (-257)
#define TI_NN_ERR_NODE_UNRESPONSIVE     (-259)
#define TI_NN_ERR_DATA_SIZE_EXCEEDED    (-261)
#define TI_NN_ERR_NOT_SUPPORTED         (-262)
#define TI_NN_ERR_INVALID_OPERATION     (-263)
#define TI_NN_ERR_FILE_NOT_FOUND        (-264)
#define TI_NN_ERR_ILLEGAL_ARGUMENT      (-265)
#define TI_NN_ERR_OPERATION_CANCELLED   (-266)
#define TI_NN_ERR_INVALID_STATE         (-267)
#define TI_NN_ERR_INVALID_NODE_HANDLE   (-268)
#define TI_NN_ERR_INVALID_FILE          (-270)
#define TI_NN_ERR_LOGIN                 (-272)
#define TI_NN_ERR_ENUM_DONE             (-274)
#define TI_NN_ERR_DEST_FILE_NOT_FOUND   (-275)
#define TI_NN_ERR_FILE_NOT_ACCESSIBLE   (-277)
#define TI_NN_ERR_DEST_FILE_NOT_ACCESSIBLE (-278)
#define TI_NN_ERR_PATH_EXISTS           (-279)
#define TI_NN_ERR_DIR_NOT_EMPTY         (-280)
#define TI_NN_INVALID_PORT              (-281)
#define TI_NN_ERR_MULTIPLE_CALL         (-287)

#define TI_NN_DEVICE_INFO               0x4020
#define TI_NN_SCREEN_CAPTURE            0x4021
#define TI_NN_SCREEN_CAPTURE_RLE        0x4024
#define TI_NN_SERVICE_LOGIN             0x4050
#define TI_NN_SERVICE_MESSAGE           0x4051
#define TI_NN_SERVICE_SYNC              0x4060
#define TI_NN_SERVICE_INSTALLOS         0x4080

#define TI_NN_SYNCTYPE_GET              1
#define TI_NN_SYNCTYPE_PUT              2
#define TI_NN_SYNCTYPE_RENAME           3
#define TI_NN_SYNCTYPE_DELETE           4
#define TI_NN_SYNCTYPE_COPY             5
#define TI_NN_SYNCTYPE_MKDIR            6
#define TI_NN_SYNCTYPE_RMDIR            7
#define TI_NN_SYNCTYPE_DIR_ENUM         8
#define TI_NN_SYNCTYPE_PROCESS_QUEUE    9
#define TI_NN_SYNCTYPE_EMPTY_QUEUE      10

#define TI_NN_MAX_OPERATION_PROGRESS    10000
#define TI_NN_TRANSPORT_NONE            0x00
#define TI_NN_TRANSPORT_USB             0x01

/* Fixed link figures: the data length is above TI_NN_MIN_DATA_SIZE (200). */
#define MAX_DATA_LENGTH     1024
#define PACKET_HEADER       16
#define LOCAL_NODE          1L
#define MAX_SERVICES        64
#define WATCH_INTERVAL_MS   500
/* A device's screen: 320x240 at 16 bits. */
#define SCREEN_WIDTH        320
#define SCREEN_HEIGHT       240
#define SCREEN_BYTES        (SCREEN_WIDTH * SCREEN_HEIGHT * 2)

enum { SVC_USER, SVC_FILE, SVC_LOGIN, SVC_MESSAGE };
enum { CONN_RAW, CONN_PIPE, CONN_FILE, CONN_MESSAGE };

typedef struct Packet {
    struct Packet *next;
    int len;
    unsigned char data[];
} Packet;

typedef struct Device {
    long handle;
    char name[NAME_MAX + 1];
    int session;
    int seen;
} Device;

typedef struct Service {
    int id;
    int kind;
    jobject listener;       /* global ref */
    jobject context;        /* global ref, SVC_USER only */
    char root[PATH_MAX];    /* SVC_FILE only */
} Service;

typedef struct Conn {
    long handle;
    long node;
    int service;
    int kind;
    long peer;              /* the other end of a CONN_PIPE, 0 once it is gone */
    char root[PATH_MAX];    /* CONN_FILE only */
    Packet *head, *tail;
} Conn;

typedef struct Op {
    long handle;
    int cancelled;
    int progress;
    int result;
    long context;
    long *nodes;            /* node enumeration */
    int nnodes, nodepos;
    char **names;           /* directory enumeration */
    int nnames, namepos;
    char dir[PATH_MAX];
} Op;

static JavaVM *g_jvm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;   /* data arrived, a handle went, stop */
static int g_running;
static pthread_t g_watch;
static int g_watch_started;

static char g_devroot[PATH_MAX];
static Device *g_dev;
static int g_ndev;
static long g_next_node;
static int g_local_session;

static Service g_svc[MAX_SERVICES];
static int g_nsvc;

static Conn **g_conn;
static int g_nconn;
static long g_next_conn;

static Op **g_op;
static int g_nop;
static long g_next_op;

static jobject g_notify;        /* global ref to the node notification listener */
static int g_notify_replay;     /* report every attached device on the next look */
static jobject g_msg[256];      /* one message listener per type */
static int g_next_session;

static jclass c_NodeHandle, c_ConnectionHandle, c_OpHandle, c_IntegerBox, c_String,
              c_Version, c_Rectangle;

/* ------------------------------------------------------------------------------------------ */
/* JNI helpers                                                                                 */
/* ------------------------------------------------------------------------------------------ */

static jclass global_class(JNIEnv *env, const char *name)
{
    jclass local = (*env)->FindClass(env, name);
    jclass global = (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    g_jvm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8) != JNI_OK)
        return JNI_ERR;
    c_NodeHandle = global_class(env, "com/ti/eps/navnet/NodeHandle");
    c_ConnectionHandle = global_class(env, "com/ti/eps/navnet/ConnectionHandle");
    c_OpHandle = global_class(env, "com/ti/eps/navnet/OpHandle");
    c_IntegerBox = global_class(env, "com/ti/eps/navnet/IntegerBox");
    c_String = global_class(env, "java/lang/String");
    c_Version = global_class(env, "com/ti/eps/navnet/Version");
    c_Rectangle = global_class(env, "com/ti/eps/navnet/Rectangle");
    return JNI_VERSION_1_8;
}

/* A Java exception thrown by a listener is printed and cleared; the call then counts as failed. */
static int java_failed(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

/* The value of a handle object; 0, which no handle has, for null. */
static long get_ptr(JNIEnv *env, jobject handle)
{
    jclass cls;
    jmethodID mid;
    if (handle == NULL)
        return 0;
    cls = (*env)->GetObjectClass(env, handle);
    mid = (*env)->GetMethodID(env, cls, "getCPtr", "()J");
    (*env)->DeleteLocalRef(env, cls);
    return (long)(*env)->CallLongMethod(env, handle, mid);
}

static void set_ptr(JNIEnv *env, jobject handle, long value)
{
    jclass cls;
    jmethodID mid;
    if (handle == NULL)
        return;
    cls = (*env)->GetObjectClass(env, handle);
    mid = (*env)->GetMethodID(env, cls, "setCPtr", "(J)V");
    (*env)->DeleteLocalRef(env, cls);
    (*env)->CallVoidMethod(env, handle, mid, (jlong)value);
}

/* A new handle object of the given class, made with its no-argument constructor and setCPtr. */
static jobject new_handle(JNIEnv *env, jclass cls, long value)
{
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    set_ptr(env, obj, value);
    return obj;
}

static int get_box(JNIEnv *env, jobject box)
{
    return (*env)->CallIntMethod(env, box, (*env)->GetMethodID(env, c_IntegerBox, "getValue", "()I"));
}

static void set_box(JNIEnv *env, jobject box, int value)
{
    if (box != NULL)
        (*env)->CallVoidMethod(env, box, (*env)->GetMethodID(env, c_IntegerBox, "setValue", "(I)V"), value);
}

/* Copies a Java string into buf; 0 for null or too long. */
static int get_string(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *utf;
    int ok;
    if (s == NULL)
        return 0;
    utf = (*env)->GetStringUTFChars(env, s, NULL);
    ok = strlen(utf) < size;
    if (ok)
        strcpy(buf, utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return ok;
}

/* A local reference to a global one, taken under the lock so that it outlives a withdrawal. */
static jobject local_ref(JNIEnv *env, jobject global)
{
    return global == NULL ? NULL : (*env)->NewLocalRef(env, global);
}

static void drop_global(JNIEnv *env, jobject *ref)
{
    if (*ref != NULL)
        (*env)->DeleteGlobalRef(env, *ref);
    *ref = NULL;
}

/* ------------------------------------------------------------------------------------------ */
/* Tables (all called with g_lock held)                                                         */
/* ------------------------------------------------------------------------------------------ */

static Device *find_device(long handle)
{
    int i;
    for (i = 0; i < g_ndev; i++)
        if (g_dev[i].handle == handle)
            return &g_dev[i];
    return NULL;
}

static int node_exists(long handle)
{
    return handle == LOCAL_NODE || find_device(handle) != NULL;
}

static Service *find_service(int id)
{
    int i;
    for (i = 0; i < g_nsvc; i++)
        if (g_svc[i].id == id)
            return &g_svc[i];
    return NULL;
}

static Service *find_service_kind(int kind)
{
    int i;
    for (i = 0; i < g_nsvc; i++)
        if (g_svc[i].kind == kind)
            return &g_svc[i];
    return NULL;
}

static Service *add_service(int id, int kind)
{
    Service *svc;
    if (find_service(id) != NULL || g_nsvc == MAX_SERVICES)
        return NULL;
    svc = &g_svc[g_nsvc++];
    memset(svc, 0, sizeof(*svc));
    svc->id = id;
    svc->kind = kind;
    return svc;
}

static void remove_service(JNIEnv *env, Service *svc)
{
    drop_global(env, &svc->listener);
    drop_global(env, &svc->context);
    *svc = g_svc[--g_nsvc];
}

static Conn *find_conn(long handle)
{
    int i;
    for (i = 0; i < g_nconn; i++)
        if (g_conn[i]->handle == handle)
            return g_conn[i];
    return NULL;
}

static Conn *add_conn(long node, int service, int kind)
{
    Conn *c = calloc(1, sizeof(Conn));
    c->handle = g_next_conn++;
    c->node = node;
    c->service = service;
    c->kind = kind;
    g_conn = realloc(g_conn, (g_nconn + 1) * sizeof(Conn *));
    g_conn[g_nconn++] = c;
    return c;
}

static void free_conn(Conn *c)
{
    while (c->head != NULL) {
        Packet *p = c->head;
        c->head = p->next;
        free(p);
    }
    free(c);
}

static void remove_conn(Conn *c)
{
    int i;
    for (i = 0; i < g_nconn; i++)
        if (g_conn[i] == c)
            g_conn[i] = g_conn[--g_nconn];
    if (c->peer != 0) {
        Conn *peer = find_conn(c->peer);
        if (peer != NULL)
            peer->peer = 0;
    }
    free_conn(c);
    pthread_cond_broadcast(&g_cond);
}

static Op *find_op(long handle)
{
    int i;
    for (i = 0; i < g_nop; i++)
        if (g_op[i]->handle == handle)
            return g_op[i];
    return NULL;
}

static void clear_node_enum(Op *op)
{
    free(op->nodes);
    op->nodes = NULL;
    op->nnodes = op->nodepos = 0;
}

static void clear_dir_enum(Op *op)
{
    int i;
    for (i = 0; i < op->nnames; i++)
        free(op->names[i]);
    free(op->names);
    op->names = NULL;
    op->nnames = op->namepos = 0;
}

static void free_op(Op *op)
{
    clear_node_enum(op);
    clear_dir_enum(op);
    free(op);
}

/* Looks up the operation handle value that a call was given; *op stays NULL without one. */
static int check_op(int given, long handle, Op **op)
{
    *op = NULL;
    if (!given)
        return TI_NN_SUCCESS;
    *op = find_op(handle);
    if (*op == NULL)
        return TI_NN_ERR_INVALID_OPERATION;
    return (*op)->cancelled ? TI_NN_ERR_OPERATION_CANCELLED : TI_NN_SUCCESS;
}

/* Looks up a node for a call on it; the caller unlocks. The operation handle, if any, must exist. */
static int lock_node(long node, int given, long ophandle)
{
    pthread_mutex_lock(&g_lock);
    if (!g_running)
        return TI_NN_ERR_INVALID_STATE;
    if (!node_exists(node))
        return TI_NN_ERR_INVALID_NODE_HANDLE;
    return given && find_op(ophandle) == NULL ? TI_NN_ERR_INVALID_OPERATION : TI_NN_SUCCESS;
}

/* Looks up an operation handle under the lock; the caller unlocks. */
static int lock_op(JNIEnv *env, jobject jop, Op **op)
{
    long handle = get_ptr(env, jop);
    pthread_mutex_lock(&g_lock);
    if (!g_running)
        return TI_NN_ERR_INVALID_STATE;
    *op = find_op(handle);
    return *op != NULL ? TI_NN_SUCCESS : TI_NN_ERR_INVALID_OPERATION;
}

/* Looks up a connection handle under the lock; the caller unlocks. */
static int lock_conn(JNIEnv *env, jobject jconn, Conn **c)
{
    long handle = get_ptr(env, jconn);
    pthread_mutex_lock(&g_lock);
    if (!g_running)
        return TI_NN_ERR_INVALID_STATE;
    *c = find_conn(handle);
    return *c != NULL ? TI_NN_SUCCESS : TI_NN_ERR_INVALID_CONNECTION;
}

/* Marks a file or install call made with the operation handle as finished with code ret. */
static int op_finished(long ophandle, int ret)
{
    Op *op;
    pthread_mutex_lock(&g_lock);
    op = find_op(ophandle);
    if (op != NULL) {
        op->progress = TI_NN_MAX_OPERATION_PROGRESS;
        op->result = ret;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/* ------------------------------------------------------------------------------------------ */
/* Devices                                                                                     */
/* ------------------------------------------------------------------------------------------ */

static void device_path(const Device *dev, char *buf, size_t size)
{
    snprintf(buf, size, "%s/%s", g_devroot, dev->name);
}

static int device_filter(const struct dirent *e)
{
    char path[PATH_MAX];
    struct stat st;
    if (e->d_name[0] == '.')
        return 0;
    snprintf(path, sizeof(path), "%s/%s", g_devroot, e->d_name);
    return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

typedef struct Event {
    long handle;
    int event;
} Event;

/*
 * Looks at the devices folder: a new sub-folder is a device plugged in (event 1), a sub-folder
 * gone is a device removed (event 0). The events go to the notification listener after the lock
 * is released; a listener registered since the last look hears of every attached device instead.
 */
static void scan_devices(JNIEnv *env)
{
    struct dirent **list = NULL;
    int n = 0, i, j, nev = 0;
    Event *events;
    jobject listener;
    jmethodID mid;

    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return;
    }
    if (g_devroot[0] != '\0')
        n = scandir(g_devroot, &list, device_filter, alphasort);
    if (n < 0)
        n = 0;
    events = malloc((g_ndev + n + 1) * sizeof(Event));
    for (i = 0; i < g_ndev; i++)
        g_dev[i].seen = 0;
    for (j = 0; j < n; j++) {
        for (i = 0; i < g_ndev && strcmp(g_dev[i].name, list[j]->d_name) != 0; i++)
            ;
        if (i == g_ndev && strlen(list[j]->d_name) <= NAME_MAX) {
            g_dev = realloc(g_dev, (g_ndev + 1) * sizeof(Device));
            memset(&g_dev[g_ndev], 0, sizeof(Device));
            g_dev[g_ndev].handle = g_next_node++;
            strcpy(g_dev[g_ndev].name, list[j]->d_name);
            events[nev].handle = g_dev[g_ndev].handle;
            events[nev++].event = 1;
            g_ndev++;
        }
        if (i < g_ndev)
            g_dev[i].seen = 1;
        free(list[j]);
    }
    free(list);
    for (i = 0; i < g_ndev; ) {
        if (!g_dev[i].seen) {
            events[nev].handle = g_dev[i].handle;
            events[nev++].event = 0;
            memmove(&g_dev[i], &g_dev[i + 1], (g_ndev - i - 1) * sizeof(Device));
            g_ndev--;
        } else {
            i++;
        }
    }
    listener = local_ref(env, g_notify);
    if (listener != NULL && g_notify_replay) {
        g_notify_replay = 0;
        for (nev = 0; nev < g_ndev; nev++) {
            events[nev].handle = g_dev[nev].handle;
            events[nev].event = 1;
        }
    }
    pthread_mutex_unlock(&g_lock);

    if (listener != NULL) {
        jclass cls = (*env)->GetObjectClass(env, listener);
        mid = (*env)->GetMethodID(env, cls, "nodeNotificationCallback", "(Lcom/ti/eps/navnet/NodeHandle;I)V");
        for (i = 0; i < nev; i++) {
            jobject node = new_handle(env, c_NodeHandle, events[i].handle);
            (*env)->CallVoidMethod(env, listener, mid, node, events[i].event);
            java_failed(env);
            (*env)->DeleteLocalRef(env, node);
        }
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, listener);
    }
    free(events);
}

/* The watch thread started by init: looks at the devices folder about twice a second. */
static void *watch_main(void *arg)
{
    JNIEnv *env;
    (*g_jvm)->AttachCurrentThreadAsDaemon(g_jvm, (void **)&env, NULL);
    for (;;) {
        struct timespec until;
        int running;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_nsec += WATCH_INTERVAL_MS * 1000000L;
        until.tv_sec += until.tv_nsec / 1000000000L;
        until.tv_nsec %= 1000000000L;
        pthread_mutex_lock(&g_lock);
        while (g_running && pthread_cond_timedwait(&g_cond, &g_lock, &until) != ETIMEDOUT)
            ;
        running = g_running;
        pthread_mutex_unlock(&g_lock);
        if (!running)
            break;
        scan_devices(env);
    }
    (*g_jvm)->DetachCurrentThread(g_jvm);
    return NULL;
}

/* ------------------------------------------------------------------------------------------ */
/* Engine                                                                                      */
/* ------------------------------------------------------------------------------------------ */

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_init(JNIEnv *env, jclass cls, jstring args)
{
    const char *devices = getenv("NAVNET_DEVICES");
    pthread_mutex_lock(&g_lock);
    if (g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_MULTIPLE_CALL;
    }
    g_running = 1;
    g_next_node = 2;
    g_next_conn = 1;
    g_next_op = 1;
    g_next_session = 1;
    g_local_session = 0;
    g_notify_replay = 0;
    g_devroot[0] = '\0';
    if (devices != NULL && strlen(devices) < sizeof(g_devroot))
        strcpy(g_devroot, devices);
    pthread_mutex_unlock(&g_lock);

    scan_devices(env);
    g_watch_started = pthread_create(&g_watch, NULL, watch_main, NULL) == 0;
    return TI_NN_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_shutdown(JNIEnv *env, jclass cls)
{
    int i;
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_STATE;
    }
    g_running = 0;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);

    if (g_watch_started) {
        if (pthread_equal(pthread_self(), g_watch))
            pthread_detach(g_watch);
        else
            pthread_join(g_watch, NULL);
        g_watch_started = 0;
    }

    pthread_mutex_lock(&g_lock);
    while (g_nsvc > 0)
        remove_service(env, &g_svc[0]);
    while (g_nconn > 0)
        remove_conn(g_conn[0]);
    for (i = 0; i < g_nop; i++)
        free_op(g_op[i]);
    g_nop = 0;
    free(g_dev);
    g_dev = NULL;
    g_ndev = 0;
    drop_global(env, &g_notify);
    for (i = 0; i < 256; i++)
        drop_global(env, &g_msg[i]);
    pthread_mutex_unlock(&g_lock);
    return TI_NN_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_loadConnectors(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_STATE;
    }
    pthread_mutex_unlock(&g_lock);
    scan_devices(env);
    return TI_NN_SUCCESS;
}

/* ------------------------------------------------------------------------------------------ */
/* Services on the local node                                                                  */
/* ------------------------------------------------------------------------------------------ */

/* Offers service id of the given kind on the local node. */
static int offer(JNIEnv *env, int id, int kind, jobject listener, jobject context, jstring root)
{
    Service *svc;
    char path[PATH_MAX] = "";
    if (root != NULL && !get_string(env, root, path, sizeof(path)))
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_STATE;
    }
    svc = add_service(id, kind);
    if (svc == NULL) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_MULTIPLE_CALL;
    }
    if (listener != NULL)
        svc->listener = (*env)->NewGlobalRef(env, listener);
    if (context != NULL)
        svc->context = (*env)->NewGlobalRef(env, context);
    strcpy(svc->root, path);
    pthread_mutex_unlock(&g_lock);
    return TI_NN_SUCCESS;
}

/* Withdraws service id, or the service of the given kind for id -1. */
static int withdraw(JNIEnv *env, int id, int kind)
{
    Service *svc;
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_STATE;
    }
    svc = id == -1 ? find_service_kind(kind) : find_service(id);
    if (svc == NULL || (kind >= 0 && svc->kind != kind)) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_INVALID_PORT;
    }
    remove_service(env, svc);
    pthread_mutex_unlock(&g_lock);
    return TI_NN_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_startService(JNIEnv *env, jclass cls,
        jint id, jobject context, jobject listener)
{
    if (listener == NULL)
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    return offer(env, id, SVC_USER, listener, context, NULL);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_stopService(JNIEnv *env, jclass cls, jint id)
{
    return withdraw(env, id, -1);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_syncServiceStart(JNIEnv *env, jclass cls,
        jint id, jstring localdirectory, jstring virtualdirectory, jobject listener)
{
    if (localdirectory == NULL)
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    return offer(env, id, SVC_FILE, listener, NULL, localdirectory);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_syncServiceStop(JNIEnv *env, jclass cls, jint id)
{
    return withdraw(env, id, SVC_FILE);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_loginServiceStart(JNIEnv *env, jclass cls, jobject listener)
{
    if (listener == NULL)
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    return offer(env, TI_NN_SERVICE_LOGIN, SVC_LOGIN, listener, NULL, NULL);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_loginServiceStop(JNIEnv *env, jclass cls)
{
    return withdraw(env, TI_NN_SERVICE_LOGIN, SVC_LOGIN);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_messageServiceStart(JNIEnv *env, jclass cls)
{
    return offer(env, TI_NN_SERVICE_MESSAGE, SVC_MESSAGE, NULL, NULL, NULL);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_messageServiceStop(JNIEnv *env, jclass cls)
{
    return withdraw(env, TI_NN_SERVICE_MESSAGE, SVC_MESSAGE);
}

/* ------------------------------------------------------------------------------------------ */
/* Connections                                                                                 */
/* ------------------------------------------------------------------------------------------ */

/* The services every device offers; its file service is TI_NN_SERVICE_SYNC. */
static int device_offers(int id)
{
    return id == TI_NN_DEVICE_INFO || id == TI_NN_SCREEN_CAPTURE || id == TI_NN_SCREEN_CAPTURE_RLE
        || id == TI_NN_SERVICE_LOGIN || id == TI_NN_SERVICE_SYNC || id == TI_NN_SERVICE_INSTALLOS;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_connect(JNIEnv *env, jclass cls,
        jobject jnode, jint id, jobject jconn)
{
    long node = get_ptr(env, jnode);
    long handle, end = 0;
    Conn *c;
    jobject listener = NULL, context = NULL;

    if (jconn == NULL)
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_STATE;
    }
    if (!node_exists(node)) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_NODE_HANDLE;
    }
    if (node == LOCAL_NODE) {
        Service *svc = find_service(id);
        if (svc == NULL && id != TI_NN_DEVICE_INFO) {
            pthread_mutex_unlock(&g_lock);
            return TI_NN_INVALID_PORT;
        }
        if (svc == NULL || svc->kind == SVC_LOGIN) {
            c = add_conn(node, id, CONN_RAW);
        } else if (svc->kind == SVC_FILE) {
            c = add_conn(node, id, CONN_FILE);
            strcpy(c->root, svc->root);
        } else if (svc->kind == SVC_MESSAGE) {
            c = add_conn(node, id, CONN_MESSAGE);
        } else {
            Conn *other = add_conn(node, id, CONN_PIPE);
            c = add_conn(node, id, CONN_PIPE);
            c->peer = other->handle;
            other->peer = c->handle;
            end = other->handle;
            listener = local_ref(env, svc->listener);
            context = local_ref(env, svc->context);
        }
    } else {
        if (!device_offers(id)) {
            pthread_mutex_unlock(&g_lock);
            return TI_NN_INVALID_PORT;
        }
        c = add_conn(node, id, id == TI_NN_SERVICE_SYNC ? CONN_FILE : CONN_RAW);
        device_path(find_device(node), c->root, sizeof(c->root));
    }
    handle = c->handle;
    pthread_mutex_unlock(&g_lock);

    set_ptr(env, jconn, handle);
    if (listener != NULL) {
        jclass lcls = (*env)->GetObjectClass(env, listener);
        jmethodID mid = (*env)->GetMethodID(env, lcls, "serviceCallback",
                "(Lcom/ti/eps/navnet/ConnectionHandle;Lcom/ti/eps/navnet/Context;)V");
        jobject jend = new_handle(env, c_ConnectionHandle, end);
        (*env)->CallVoidMethod(env, listener, mid, jend, context);
        java_failed(env);
    }
    return TI_NN_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_disconnect(JNIEnv *env, jclass cls, jobject jconn)
{
    Conn *c;
    int ret = lock_conn(env, jconn, &c);
    if (ret == TI_NN_SUCCESS)
        remove_conn(c);
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/* Size figures: nodes, and so connections, all have the same link. */
static int node_figure(JNIEnv *env, jobject jnode, int figure)
{
    int ret = lock_node(get_ptr(env, jnode), 0, 0);
    pthread_mutex_unlock(&g_lock);
    return ret == TI_NN_SUCCESS ? figure : ret;
}

static int conn_figure(JNIEnv *env, jobject jconn, int figure)
{
    Conn *c;
    int ret = lock_conn(env, jconn, &c);
    pthread_mutex_unlock(&g_lock);
    return ret == TI_NN_SUCCESS ? figure : ret;
}

static int figure(int value)
{
    int ret;
    pthread_mutex_lock(&g_lock);
    ret = g_running ? value : TI_NN_ERR_INVALID_STATE;
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getMaxDataLength(JNIEnv *env, jclass cls)
{
    return figure(MAX_DATA_LENGTH);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getMaxPktSize(JNIEnv *env, jclass cls)
{
    return figure(MAX_DATA_LENGTH + PACKET_HEADER);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getNodeMaxDataLength(JNIEnv *env, jclass cls, jobject node)
{
    return node_figure(env, node, MAX_DATA_LENGTH);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getNodeMaxPktSize(JNIEnv *env, jclass cls, jobject node)
{
    return node_figure(env, node, MAX_DATA_LENGTH + PACKET_HEADER);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getConnMaxDataLength(JNIEnv *env, jclass cls, jobject conn)
{
    return conn_figure(env, conn, MAX_DATA_LENGTH);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getConnMaxPktSize(JNIEnv *env, jclass cls, jobject conn)
{
    return conn_figure(env, conn, MAX_DATA_LENGTH + PACKET_HEADER);
}

/* Delivers one message packet: its first byte is the type, the rest the text. */
static void deliver_message(JNIEnv *env, long node, const unsigned char *data, int len)
{
    jobject listener;
    pthread_mutex_lock(&g_lock);
    listener = len > 0 ? local_ref(env, g_msg[data[0]]) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (listener != NULL) {
        jclass lcls = (*env)->GetObjectClass(env, listener);
        jmethodID mid = (*env)->GetMethodID(env, lcls, "messageCallback", "(Lcom/ti/eps/navnet/NodeHandle;Ljava/lang/String;I)V");
        jbyteArray bytes = (*env)->NewByteArray(env, len - 1);
        jstring text;
        (*env)->SetByteArrayRegion(env, bytes, 0, len - 1, (const jbyte *)data + 1);
        text = (*env)->NewObject(env, c_String, (*env)->GetMethodID(env, c_String, "<init>", "([BLjava/lang/String;)V"),
                bytes, (*env)->NewStringUTF(env, "UTF-8"));
        (*env)->CallVoidMethod(env, listener, mid, new_handle(env, c_NodeHandle, node), text, len - 1);
        java_failed(env);
    }
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_write(JNIEnv *env, jclass cls,
        jobject jconn, jbyteArray buffer, jint length)
{
    long handle = get_ptr(env, jconn);
    Conn *c;
    Packet *p;
    long node;
    int kind;

    if (buffer == NULL || length < 0 || length > (*env)->GetArrayLength(env, buffer))
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    if (length > MAX_DATA_LENGTH)
        return TI_NN_ERR_DATA_SIZE_EXCEEDED;
    p = malloc(sizeof(Packet) + length + 1);
    p->next = NULL;
    p->len = length;
    (*env)->GetByteArrayRegion(env, buffer, 0, length, (jbyte *)p->data);

    pthread_mutex_lock(&g_lock);
    c = g_running ? find_conn(handle) : NULL;
    if (c == NULL) {
        pthread_mutex_unlock(&g_lock);
        free(p);
        return g_running ? TI_NN_ERR_INVALID_CONNECTION : TI_NN_ERR_INVALID_STATE;
    }
    node = c->node;
    kind = c->kind;
    if (kind == CONN_PIPE && c->peer != 0) {
        Conn *peer = find_conn(c->peer);
        if (peer->tail != NULL)
            peer->tail->next = p;
        else
            peer->head = p;
        peer->tail = p;
        p = NULL;
        pthread_cond_broadcast(&g_cond);
    }
    pthread_mutex_unlock(&g_lock);

    if (p != NULL && kind == CONN_MESSAGE)
        deliver_message(env, node, p->data, p->len);
    free(p);
    return TI_NN_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_read(JNIEnv *env, jclass cls,
        jobject jconn, jlong timeout, jbyteArray buffer, jobject box)
{
    long handle = get_ptr(env, jconn);
    struct timespec until;
    Packet *p = NULL;
    int ret = TI_NN_SUCCESS;
    int size = buffer == NULL ? 0 : (*env)->GetArrayLength(env, buffer);

    clock_gettime(CLOCK_REALTIME, &until);
    if (timeout > 0) {
        until.tv_sec += timeout / 1000;
        until.tv_nsec += (timeout % 1000) * 1000000L;
        until.tv_sec += until.tv_nsec / 1000000000L;
        until.tv_nsec %= 1000000000L;
    }
    pthread_mutex_lock(&g_lock);
    for (;;) {
        /* The connection is looked up again after every wait: it may have gone meanwhile. */
        Conn *c = g_running ? find_conn(handle) : NULL;
        if (c == NULL) {
            ret = g_running ? TI_NN_ERR_INVALID_CONNECTION : TI_NN_ERR_INVALID_STATE;
            break;
        }
        if (c->head != NULL) {
            if (c->head->len > size) {
                ret = TI_NN_ERR_DATA_SIZE_EXCEEDED;
            } else {
                p = c->head;
                c->head = p->next;
                if (c->head == NULL)
                    c->tail = NULL;
            }
            break;
        }
        if (pthread_cond_timedwait(&g_cond, &g_lock, &until) == ETIMEDOUT) {
            c = g_running ? find_conn(handle) : NULL;
            if (c == NULL || c->head == NULL) {
                ret = c == NULL ? (g_running ? TI_NN_ERR_INVALID_CONNECTION : TI_NN_ERR_INVALID_STATE)
                                : TI_NN_ERR_NODE_UNRESPONSIVE;
                break;
            }
        }
    }
    pthread_mutex_unlock(&g_lock);

    if (p != NULL) {
        (*env)->SetByteArrayRegion(env, buffer, 0, p->len, (const jbyte *)p->data);
        set_box(env, box, p->len);
        free(p);
    }
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getNodeHandle(JNIEnv *env, jclass cls,
        jobject jconn, jobject jnode)
{
    long node = 0;
    Conn *c;
    int ret = lock_conn(env, jconn, &c);
    if (ret == TI_NN_SUCCESS)
        node = c->node;
    pthread_mutex_unlock(&g_lock);
    if (ret == TI_NN_SUCCESS)
        set_ptr(env, jnode, node);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getRemoteServiceId(JNIEnv *env, jclass cls,
        jobject jconn, jobject box)
{
    int service = 0;
    Conn *c;
    int ret = lock_conn(env, jconn, &c);
    if (ret == TI_NN_SUCCESS)
        service = c->service;
    pthread_mutex_unlock(&g_lock);
    if (ret == TI_NN_SUCCESS)
        set_box(env, box, service);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getLocalNode(JNIEnv *env, jclass cls, jobject jnode)
{
    int ret = figure(TI_NN_SUCCESS);
    if (ret == TI_NN_SUCCESS)
        set_ptr(env, jnode, LOCAL_NODE);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getLocalAddress(JNIEnv *env, jclass cls)
{
    return figure((int)LOCAL_NODE);
}

/* ------------------------------------------------------------------------------------------ */
/* Operation handles                                                                           */
/* ------------------------------------------------------------------------------------------ */

JNIEXPORT jobject JNICALL Java_com_ti_eps_navnet_server_NavNet_createOperationHandle(JNIEnv *env, jclass cls)
{
    Op *op;
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return NULL;
    }
    op = calloc(1, sizeof(Op));
    op->handle = g_next_op++;
    g_op = realloc(g_op, (g_nop + 1) * sizeof(Op *));
    g_op[g_nop++] = op;
    pthread_mutex_unlock(&g_lock);
    return new_handle(env, c_OpHandle, op->handle);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_destroyOperationHandle(JNIEnv *env, jclass cls, jobject jop)
{
    Op *op;
    int i, ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS) {
        for (i = 0; i < g_nop; i++)
            if (g_op[i] == op)
                g_op[i] = g_op[--g_nop];
        free_op(op);
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

static int set_cancelled(JNIEnv *env, jobject jop, int cancelled)
{
    Op *op;
    int ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS)
        op->cancelled = cancelled;
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_cancelOperation(JNIEnv *env, jclass cls, jobject jop)
{
    return set_cancelled(env, jop, 1);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_continueOperation(JNIEnv *env, jclass cls, jobject jop)
{
    return set_cancelled(env, jop, 0);
}

/* Reads an operation handle's progress, or its result, into the caller's box. */
static int get_op_figure(JNIEnv *env, jobject jop, jobject box, int result)
{
    Op *op;
    int value = 0, ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS)
        value = result ? op->result : op->progress;
    pthread_mutex_unlock(&g_lock);
    if (ret == TI_NN_SUCCESS)
        set_box(env, box, value);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getOperationProgress(JNIEnv *env, jclass cls,
        jobject jop, jobject box)
{
    return get_op_figure(env, jop, box, 0);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_setOperationProgress(JNIEnv *env, jclass cls,
        jobject jop, jint progress)
{
    Op *op;
    int ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS) {
        if (progress < 0 || progress > TI_NN_MAX_OPERATION_PROGRESS)
            ret = TI_NN_ERR_ILLEGAL_ARGUMENT;
        else
            op->progress = progress;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getOperationResult(JNIEnv *env, jclass cls,
        jobject jop, jobject box)
{
    return get_op_figure(env, jop, box, 1);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_setOperationResult(JNIEnv *env, jclass cls,
        jobject jop, jint result)
{
    Op *op;
    int ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS)
        op->result = result;
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_setOperationContext(JNIEnv *env, jclass cls,
        jobject jop, jobject context)
{
    long value = get_ptr(env, context);
    Op *op;
    int ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS)
        op->context = value;
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getOperationContext(JNIEnv *env, jclass cls,
        jobject jop, jobject context)
{
    Op *op;
    long value = 0;
    int ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS)
        value = op->context;
    pthread_mutex_unlock(&g_lock);
    if (ret == TI_NN_SUCCESS && context == NULL)
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    if (ret == TI_NN_SUCCESS)
        set_ptr(env, context, value);
    return ret;
}

/* ------------------------------------------------------------------------------------------ */
/* Files                                                                                       */
/* ------------------------------------------------------------------------------------------ */

/* A call on a file service connection: its operation handle, node, root and file service listener. */
typedef struct FileCall {
    long op;
    long node;
    char root[PATH_MAX];
    jobject listener;       /* local ref; NULL on a device, which asks nobody */
} FileCall;

static int file_begin(JNIEnv *env, jobject jconn, jobject jop, FileCall *fc)
{
    long handle = get_ptr(env, jconn), ophandle = get_ptr(env, jop);
    Conn *c;
    Op *op;
    int ret;

    memset(fc, 0, sizeof(*fc));
    pthread_mutex_lock(&g_lock);
    if (!g_running)
        ret = TI_NN_ERR_INVALID_STATE;
    else if ((c = find_conn(handle)) == NULL)
        ret = TI_NN_ERR_INVALID_CONNECTION;
    else if (c->kind != CONN_FILE)
        ret = TI_NN_ERR_NOT_SUPPORTED;
    else if ((ret = check_op(jop != NULL, ophandle, &op)) == TI_NN_SUCCESS) {
        Service *svc = c->node == LOCAL_NODE ? find_service(c->service) : NULL;
        fc->op = ophandle;
        fc->node = c->node;
        strcpy(fc->root, c->root);
        if (svc != NULL && svc->kind == SVC_FILE)
            fc->listener = local_ref(env, svc->listener);
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/* Asks the local file service's listener about a call of the given type and node paths. */
static int ask_sync(JNIEnv *env, FileCall *fc, int type, const char *p1, const char *p2)
{
    jobjectArray params;
    jclass cls;
    jmethodID mid;
    int ret, n = p1 == NULL ? 0 : p2 == NULL ? 1 : 2;

    if (fc->listener == NULL)
        return TI_NN_SUCCESS;
    params = (*env)->NewObjectArray(env, n, c_String, NULL);
    if (n > 0)
        (*env)->SetObjectArrayElement(env, params, 0, (*env)->NewStringUTF(env, p1));
    if (n > 1)
        (*env)->SetObjectArrayElement(env, params, 1, (*env)->NewStringUTF(env, p2));
    cls = (*env)->GetObjectClass(env, fc->listener);
    mid = (*env)->GetMethodID(env, cls, "syncCallback",
            "(I[Ljava/lang/String;ILcom/ti/eps/navnet/OpHandle;Lcom/ti/eps/navnet/NodeHandle;)I");
    ret = (*env)->CallIntMethod(env, fc->listener, mid, type, params, n,
            fc->op != 0 ? new_handle(env, c_OpHandle, fc->op) : NULL, new_handle(env, c_NodeHandle, fc->node));
    if (java_failed(env))
        ret = TI_NN_ERR_UNKNOWN;
    return ret > 0 ? TI_NN_SUCCESS : ret;
}

/*
 * Joins a node path to the root: '/' or '\' separate its parts, a leading one or none; '..' is
 * refused, and so is the root itself unless allow_root.
 */
static int node_path(const char *root, const char *path, char *out, int allow_root)
{
    char buf[PATH_MAX], *part, *save, *p;
    size_t len = strlen(root);

    if (strlen(path) >= sizeof(buf))
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    strcpy(buf, path);
    for (p = buf; *p != '\0'; p++)
        if (*p == '\\')
            *p = '/';
    strcpy(out, root);
    for (part = strtok_r(buf, "/", &save); part != NULL; part = strtok_r(NULL, "/", &save)) {
        if (strcmp(part, "..") == 0 || len + 1 + strlen(part) >= PATH_MAX)
            return TI_NN_ERR_ILLEGAL_ARGUMENT;
        if (strcmp(part, ".") == 0)
            continue;
        out[len++] = '/';
        strcpy(out + len, part);
        len += strlen(part);
    }
    return allow_root || len > strlen(root) ? TI_NN_SUCCESS : TI_NN_ERR_ILLEGAL_ARGUMENT;
}

static int parent_exists(const char *path)
{
    char buf[PATH_MAX];
    char *slash;
    struct stat st;
    strcpy(buf, path);
    slash = strrchr(buf, '/');
    if (slash == NULL)
        strcpy(buf, ".");
    else if (slash == buf)
        buf[1] = '\0';
    else
        *slash = '\0';
    return stat(buf, &st) == 0 && S_ISDIR(st.st_mode);
}

/* Copies file src to dst: an existing dst is overwritten only if overwrite. */
static int copy_checked(const char *src, const char *dst, int no_parent, int overwrite)
{
    struct stat st;
    FILE *in, *out;
    char buf[65536];
    size_t n;
    int ok = 1;

    if (stat(src, &st) != 0)
        return TI_NN_ERR_FILE_NOT_FOUND;
    if (S_ISDIR(st.st_mode))
        return TI_NN_ERR_INVALID_FILE;
    if (stat(dst, &st) == 0 && !overwrite)
        return TI_NN_ERR_PATH_EXISTS;
    if (stat(dst, &st) == 0 && S_ISDIR(st.st_mode))
        return TI_NN_ERR_INVALID_FILE;
    if (!parent_exists(dst))
        return no_parent;
    if ((in = fopen(src, "rb")) == NULL)
        return TI_NN_ERR_FILE_NOT_ACCESSIBLE;
    if ((out = fopen(dst, "wb")) == NULL) {
        fclose(in);
        return TI_NN_ERR_DEST_FILE_NOT_ACCESSIBLE;
    }
    while (ok && (n = fread(buf, 1, sizeof(buf), in)) > 0)
        ok = fwrite(buf, 1, n, out) == n;
    ok = !ferror(in) && fclose(out) == 0 && ok;
    fclose(in);
    return ok ? TI_NN_SUCCESS : TI_NN_ERR_DEST_FILE_NOT_ACCESSIBLE;
}

/* Does the work of a file call on its resolved paths pa and pb. */
static int file_work(int type, const char *pa, const char *pb)
{
    struct stat st;
    switch (type) {
    case TI_NN_SYNCTYPE_PUT:
    case TI_NN_SYNCTYPE_COPY:
        return copy_checked(pa, pb, TI_NN_ERR_FILE_NOT_FOUND, type == TI_NN_SYNCTYPE_PUT);
    case TI_NN_SYNCTYPE_GET:
        return copy_checked(pa, pb, TI_NN_ERR_DEST_FILE_NOT_FOUND, 1);
    case TI_NN_SYNCTYPE_MKDIR:
        if (lstat(pa, &st) == 0)
            return TI_NN_ERR_PATH_EXISTS;
        if (!parent_exists(pa))
            return TI_NN_ERR_FILE_NOT_FOUND;
        return mkdir(pa, 0777) == 0 ? TI_NN_SUCCESS : TI_NN_ERR_FILE_NOT_ACCESSIBLE;
    case TI_NN_SYNCTYPE_RMDIR:
        if (stat(pa, &st) != 0)
            return TI_NN_ERR_FILE_NOT_FOUND;
        if (!S_ISDIR(st.st_mode))
            return TI_NN_ERR_INVALID_FILE;
        if (rmdir(pa) == 0)
            return TI_NN_SUCCESS;
        return errno == ENOTEMPTY || errno == EEXIST ? TI_NN_ERR_DIR_NOT_EMPTY : TI_NN_ERR_FILE_NOT_ACCESSIBLE;
    case TI_NN_SYNCTYPE_DELETE:
        if (lstat(pa, &st) != 0)
            return TI_NN_ERR_FILE_NOT_FOUND;
        if (S_ISDIR(st.st_mode))
            return TI_NN_ERR_INVALID_FILE;
        return unlink(pa) == 0 ? TI_NN_SUCCESS : TI_NN_ERR_FILE_NOT_ACCESSIBLE;
    default: /* TI_NN_SYNCTYPE_RENAME */
        if (lstat(pa, &st) != 0)
            return TI_NN_ERR_FILE_NOT_FOUND;
        if (lstat(pb, &st) == 0)
            return TI_NN_ERR_PATH_EXISTS;
        if (!parent_exists(pb))
            return TI_NN_ERR_FILE_NOT_FOUND;
        return rename(pa, pb) == 0 ? TI_NN_SUCCESS : TI_NN_ERR_FILE_NOT_ACCESSIBLE;
    }
}

/*
 * A file call naming ja, and jb for the two-path types. Put's source and get's target are this
 * machine's paths as given; the others are node paths.
 */
static int file_call(JNIEnv *env, jobject jconn, jobject jop, int type, jstring ja, jstring jb)
{
    FileCall fc;
    char a[PATH_MAX], b[PATH_MAX], pa[PATH_MAX], pb[PATH_MAX];
    int two = type == TI_NN_SYNCTYPE_PUT || type == TI_NN_SYNCTYPE_GET
            || type == TI_NN_SYNCTYPE_RENAME || type == TI_NN_SYNCTYPE_COPY;
    int ret = file_begin(env, jconn, jop, &fc);

    if (ret != TI_NN_SUCCESS)
        return ret;
    if (!get_string(env, ja, a, sizeof(a)) || (two && !get_string(env, jb, b, sizeof(b))))
        return op_finished(fc.op, TI_NN_ERR_ILLEGAL_ARGUMENT);
    if (type == TI_NN_SYNCTYPE_PUT)
        strcpy(pa, a);
    else
        ret = node_path(fc.root, a, pa, 0);
    if (ret == TI_NN_SUCCESS && two) {
        if (type == TI_NN_SYNCTYPE_GET)
            strcpy(pb, b);
        else
            ret = node_path(fc.root, b, pb, 0);
    }
    if (ret == TI_NN_SUCCESS)
        ret = ask_sync(env, &fc, type, type == TI_NN_SYNCTYPE_PUT ? b : a,
                type == TI_NN_SYNCTYPE_RENAME || type == TI_NN_SYNCTYPE_COPY ? b : NULL);
    if (ret == TI_NN_SUCCESS)
        ret = file_work(type, pa, pb);
    return op_finished(fc.op, ret);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_putFile(JNIEnv *env, jclass cls,
        jobject conn, jobject op, jstring src, jstring dst)
{
    return file_call(env, conn, op, TI_NN_SYNCTYPE_PUT, src, dst);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getFile(JNIEnv *env, jclass cls,
        jobject conn, jobject op, jstring src, jstring dst)
{
    return file_call(env, conn, op, TI_NN_SYNCTYPE_GET, src, dst);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_mkDir(JNIEnv *env, jclass cls,
        jobject conn, jobject op, jstring path)
{
    return file_call(env, conn, op, TI_NN_SYNCTYPE_MKDIR, path, NULL);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_rmDir(JNIEnv *env, jclass cls,
        jobject conn, jobject op, jstring path)
{
    return file_call(env, conn, op, TI_NN_SYNCTYPE_RMDIR, path, NULL);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_deleteFile(JNIEnv *env, jclass cls,
        jobject conn, jobject op, jstring path)
{
    return file_call(env, conn, op, TI_NN_SYNCTYPE_DELETE, path, NULL);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_rename(JNIEnv *env, jclass cls,
        jobject conn, jobject op, jstring from, jstring to)
{
    return file_call(env, conn, op, TI_NN_SYNCTYPE_RENAME, from, to);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_copyFile(JNIEnv *env, jclass cls,
        jobject conn, jobject op, jstring src, jstring dst)
{
    return file_call(env, conn, op, TI_NN_SYNCTYPE_COPY, src, dst);
}

/* Fills the four attribute fields of a FileAttributes. */
static void set_attributes(JNIEnv *env, jobject fa, const struct stat *st)
{
    jclass cls;
    if (fa == NULL)
        return;
    cls = (*env)->GetObjectClass(env, fa);
    (*env)->SetLongField(env, fa, (*env)->GetFieldID(env, cls, "size", "J"), S_ISDIR(st->st_mode) ? 0 : st->st_size);
    (*env)->SetLongField(env, fa, (*env)->GetFieldID(env, cls, "date", "J"), st->st_mtime);
    (*env)->SetBooleanField(env, fa, (*env)->GetFieldID(env, cls, "isDirectory", "Z"), S_ISDIR(st->st_mode));
    (*env)->SetIntField(env, fa, (*env)->GetFieldID(env, cls, "flags", "I"), 0);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getFileAttributes(JNIEnv *env, jclass cls,
        jobject conn, jobject op, jstring jpath, jobject fa)
{
    FileCall fc;
    char path[PATH_MAX], full[PATH_MAX];
    struct stat st;
    int ret = file_begin(env, conn, op, &fc);

    if (ret != TI_NN_SUCCESS)
        return ret;
    if (!get_string(env, jpath, path, sizeof(path)))
        ret = TI_NN_ERR_ILLEGAL_ARGUMENT;
    else
        ret = node_path(fc.root, path, full, 1);
    if (ret == TI_NN_SUCCESS)
        ret = ask_sync(env, &fc, TI_NN_SYNCTYPE_DIR_ENUM, path, NULL);
    if (ret == TI_NN_SUCCESS && stat(full, &st) != 0)
        ret = TI_NN_ERR_FILE_NOT_FOUND;
    if (ret == TI_NN_SUCCESS)
        set_attributes(env, fa, &st);
    return op_finished(fc.op, ret);
}

static int entry_filter(const struct dirent *e)
{
    return strcmp(e->d_name, ".") != 0 && strcmp(e->d_name, "..") != 0;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_dirEnumInit(JNIEnv *env, jclass cls,
        jobject conn, jobject jop, jstring jpath)
{
    FileCall fc;
    char path[PATH_MAX], full[PATH_MAX];
    struct dirent **list = NULL;
    struct stat st;
    int i, n = 0, ret;

    if (jop == NULL)
        return figure(TI_NN_ERR_INVALID_OPERATION);
    ret = file_begin(env, conn, jop, &fc);
    if (ret != TI_NN_SUCCESS)
        return ret;
    if (!get_string(env, jpath, path, sizeof(path)))
        ret = TI_NN_ERR_ILLEGAL_ARGUMENT;
    else
        ret = node_path(fc.root, path, full, 1);
    if (ret == TI_NN_SUCCESS)
        ret = ask_sync(env, &fc, TI_NN_SYNCTYPE_DIR_ENUM, path, NULL);
    if (ret == TI_NN_SUCCESS && stat(full, &st) != 0)
        ret = TI_NN_ERR_FILE_NOT_FOUND;
    else if (ret == TI_NN_SUCCESS && !S_ISDIR(st.st_mode))
        ret = TI_NN_ERR_INVALID_FILE;
    if (ret == TI_NN_SUCCESS && (n = scandir(full, &list, entry_filter, alphasort)) < 0)
        ret = TI_NN_ERR_FILE_NOT_ACCESSIBLE;
    if (ret == TI_NN_SUCCESS) {
        Op *op;
        pthread_mutex_lock(&g_lock);
        op = find_op(fc.op);
        if (op != NULL) {
            clear_dir_enum(op);
            op->names = malloc((n + 1) * sizeof(char *));
            for (i = 0; i < n; i++)
                op->names[i] = strdup(list[i]->d_name);
            op->nnames = n;
            strcpy(op->dir, full);
        }
        pthread_mutex_unlock(&g_lock);
    }
    for (i = 0; i < n; i++)
        free(list[i]);
    free(list);
    return op_finished(fc.op, ret);
}

/* Gives the next entry as a NUL-ended UTF-8 name in the buffer, with its attributes. */
JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_dirEnumNext(JNIEnv *env, jclass cls,
        jobject jop, jbyteArray buffer, jint size, jobject fa)
{
    long ophandle = get_ptr(env, jop);
    int room = buffer == NULL ? 0 : (*env)->GetArrayLength(env, buffer);
    char name[NAME_MAX + 1], path[PATH_MAX];
    struct stat st;
    Op *op;
    int ret;

    if (size < room)
        room = size;
    pthread_mutex_lock(&g_lock);
    if (!g_running)
        ret = TI_NN_ERR_INVALID_STATE;
    else if (jop == NULL)
        ret = TI_NN_ERR_INVALID_OPERATION;
    else if ((ret = check_op(1, ophandle, &op)) != TI_NN_SUCCESS)
        ;
    else if (op->names == NULL)
        ret = TI_NN_ERR_INVALID_STATE;
    else if (op->namepos >= op->nnames)
        ret = TI_NN_ERR_ENUM_DONE;
    else if ((int)strlen(op->names[op->namepos]) + 1 > room)
        ret = TI_NN_ERR_DATA_SIZE_EXCEEDED;
    else {
        strcpy(name, op->names[op->namepos++]);
        snprintf(path, sizeof(path), "%s/%s", op->dir, name);
    }
    pthread_mutex_unlock(&g_lock);

    if (ret == TI_NN_SUCCESS) {
        if (stat(path, &st) != 0)
            memset(&st, 0, sizeof(st));
        (*env)->SetByteArrayRegion(env, buffer, 0, strlen(name) + 1, (const jbyte *)name);
        set_attributes(env, fa, &st);
    }
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_dirEnumDone(JNIEnv *env, jclass cls, jobject jop)
{
    Op *op;
    int ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS)
        clear_dir_enum(op);
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/* The sync queue: the local node's file service listener decides; a device has no queue. */
static int queue_call(JNIEnv *env, jobject conn, jobject jop, int type)
{
    FileCall fc;
    int ret = file_begin(env, conn, jop, &fc);
    if (ret == TI_NN_SUCCESS)
        ret = ask_sync(env, &fc, type, NULL, NULL);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_syncProcessQueue(JNIEnv *env, jclass cls,
        jobject conn, jobject op)
{
    return queue_call(env, conn, op, TI_NN_SYNCTYPE_PROCESS_QUEUE);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_syncQueueEmpty(JNIEnv *env, jclass cls,
        jobject conn, jobject op)
{
    return queue_call(env, conn, op, TI_NN_SYNCTYPE_EMPTY_QUEUE);
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_syncForce(JNIEnv *env, jclass cls,
        jobject jnode, jobject jop)
{
    long node = get_ptr(env, jnode), ophandle = get_ptr(env, jop);
    FileCall fc;
    Service *svc;
    Op *op;
    int ret;

    memset(&fc, 0, sizeof(fc));
    pthread_mutex_lock(&g_lock);
    if (!g_running)
        ret = TI_NN_ERR_INVALID_STATE;
    else if (!node_exists(node))
        ret = TI_NN_ERR_INVALID_NODE_HANDLE;
    else if ((svc = find_service_kind(SVC_FILE)) == NULL)
        ret = TI_NN_ERR_INVALID_STATE;
    else if ((ret = check_op(jop != NULL, ophandle, &op)) == TI_NN_SUCCESS) {
        fc.op = ophandle;
        fc.node = node;
        fc.listener = local_ref(env, svc->listener);
    }
    pthread_mutex_unlock(&g_lock);
    if (ret == TI_NN_SUCCESS)
        ret = ask_sync(env, &fc, TI_NN_SYNCTYPE_PROCESS_QUEUE, NULL, NULL);
    return ret;
}

/* ------------------------------------------------------------------------------------------ */
/* Nodes                                                                                       */
/* ------------------------------------------------------------------------------------------ */

/* Lists the attached devices, not the local node, in handle order. */
JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_nodeEnumInit(JNIEnv *env, jclass cls, jobject jop)
{
    Op *op;
    int i, ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS && op->cancelled)
        ret = TI_NN_ERR_OPERATION_CANCELLED;
    if (ret == TI_NN_SUCCESS) {
        clear_node_enum(op);
        op->nodes = malloc((g_ndev + 1) * sizeof(long));
        for (i = 0; i < g_ndev; i++)
            op->nodes[i] = g_dev[i].handle;
        op->nnodes = g_ndev;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_nodeEnumNext(JNIEnv *env, jclass cls,
        jobject jop, jobject jnode)
{
    Op *op;
    long node = 0;
    int ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS && op->cancelled)
        ret = TI_NN_ERR_OPERATION_CANCELLED;
    else if (ret == TI_NN_SUCCESS && op->nodes == NULL)
        ret = TI_NN_ERR_INVALID_STATE;
    else if (ret == TI_NN_SUCCESS && op->nodepos >= op->nnodes)
        ret = TI_NN_ERR_ENUM_DONE;
    else if (ret == TI_NN_SUCCESS)
        node = op->nodes[op->nodepos++];
    pthread_mutex_unlock(&g_lock);
    if (ret == TI_NN_SUCCESS)
        set_ptr(env, jnode, node);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_nodeEnumDone(JNIEnv *env, jclass cls, jobject jop)
{
    Op *op;
    int ret = lock_op(env, jop, &op);
    if (ret == TI_NN_SUCCESS)
        clear_node_enum(op);
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_ti_eps_navnet_server_NavNet_isNodeResponsive(JNIEnv *env, jclass cls, jobject jnode)
{
    long node = get_ptr(env, jnode);
    int ret;
    pthread_mutex_lock(&g_lock);
    ret = g_running && node_exists(node);
    pthread_mutex_unlock(&g_lock);
    return ret ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getCurrentTransport(JNIEnv *env, jclass cls, jobject jnode)
{
    return node_figure(env, jnode, get_ptr(env, jnode) == LOCAL_NODE ? TI_NN_TRANSPORT_NONE : TI_NN_TRANSPORT_USB);
}

/* The watch thread reports every attached device to a new listener on its next look. */
JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_registerNotifyCallback(JNIEnv *env, jclass cls, jobject listener)
{
    if (listener == NULL)
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_STATE;
    }
    drop_global(env, &g_notify);
    g_notify = (*env)->NewGlobalRef(env, listener);
    g_notify_replay = 1;
    pthread_mutex_unlock(&g_lock);
    return TI_NN_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_unregisterNotifyCallback(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_STATE;
    }
    drop_global(env, &g_notify);
    pthread_mutex_unlock(&g_lock);
    return TI_NN_SUCCESS;
}

/* ------------------------------------------------------------------------------------------ */
/* Node information and OS install                                                             */
/* ------------------------------------------------------------------------------------------ */

static void set_field(JNIEnv *env, jobject obj, const char *name, const char *sig, jvalue v)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, sig);
    switch (sig[0]) {
    case 'I': (*env)->SetIntField(env, obj, fid, v.i); break;
    case 'J': (*env)->SetLongField(env, obj, fid, v.j); break;
    case 'S': (*env)->SetShortField(env, obj, fid, v.s); break;
    default: (*env)->SetObjectField(env, obj, fid, v.l); break;
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void set_int(JNIEnv *env, jobject obj, const char *name, int value)
{
    jvalue v;
    v.i = value;
    set_field(env, obj, name, "I", v);
}

static void set_long(JNIEnv *env, jobject obj, const char *name, long value)
{
    jvalue v;
    v.j = value;
    set_field(env, obj, name, "J", v);
}

static void set_object(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value)
{
    jvalue v;
    v.l = value;
    set_field(env, obj, name, sig, v);
}

static void set_text(JNIEnv *env, jobject obj, const char *name, const char *value)
{
    set_object(env, obj, name, "Ljava/lang/String;", (*env)->NewStringUTF(env, value));
}

static void set_screen(JNIEnv *env, jobject rect)
{
    set_int(env, rect, "x", 0);
    set_int(env, rect, "y", 0);
    set_int(env, rect, "width", SCREEN_WIDTH);
    set_int(env, rect, "height", SCREEN_HEIGHT);
}

static jobject new_version(JNIEnv *env, int major, int minor, int revision, int build)
{
    jobject v = (*env)->NewObject(env, c_Version, (*env)->GetMethodID(env, c_Version, "<init>", "()V"));
    set_int(env, v, "major", major);
    set_int(env, v, "minor", minor);
    set_int(env, v, "revision", revision);
    set_int(env, v, "build", build);
    return v;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getNodeInfo(JNIEnv *env, jclass cls,
        jobject jnode, jobject jop, jobject info)
{
    long node = get_ptr(env, jnode);
    char name[NAME_MAX + 1] = "", path[PATH_MAX] = ".";
    struct statvfs vfs;
    int ret = lock_node(node, jop != NULL, get_ptr(env, jop));

    if (ret == TI_NN_SUCCESS && node != LOCAL_NODE) {
        Device *dev = find_device(node);
        strcpy(name, dev->name);
        device_path(dev, path, sizeof(path));
    } else if (ret == TI_NN_SUCCESS) {
        Service *svc = find_service_kind(SVC_FILE);
        if (svc != NULL)
            strcpy(path, svc->root);
        gethostname(name, sizeof(name) - 1);
    }
    pthread_mutex_unlock(&g_lock);
    if (ret != TI_NN_SUCCESS)
        return ret;
    if (info == NULL)
        return TI_NN_ERR_ILLEGAL_ARGUMENT;

    if (statvfs(path, &vfs) != 0 && statvfs(".", &vfs) != 0)
        memset(&vfs, 0, sizeof(vfs));
    set_text(env, info, "name", name);
    set_long(env, info, "storage", (long)(vfs.f_blocks * vfs.f_frsize));
    set_long(env, info, "storageAvailable", (long)(vfs.f_bavail * vfs.f_frsize));
    set_int(env, info, "runLevel", 2);              /* TI_NN_RUNLEVEL_NORMAL */
    if (node == LOCAL_NODE) {
        struct sysinfo si;
        sysinfo(&si);
        set_long(env, info, "ram", (long)(si.totalram * si.mem_unit));
        set_long(env, info, "ramAvailable", (long)(si.freeram * si.mem_unit));
        set_int(env, info, "battery", 0);           /* TI_NN_POWERED */
        return TI_NN_SUCCESS;
    }
    /* A device: plain fixed figures for all but its name and storage. */
    {
        jvalue code;
        jobject screen = (*env)->NewObject(env, c_Rectangle, (*env)->GetMethodID(env, c_Rectangle, "<init>", "()V"));
        set_screen(env, screen);
        set_object(env, info, "screen", "Lcom/ti/eps/navnet/Rectangle;", screen);
        set_object(env, info, "version", "Lcom/ti/eps/navnet/Version;", new_version(env, 4, 5, 0, 1));
        set_object(env, info, "boot1Version", "Lcom/ti/eps/navnet/Version;", new_version(env, 4, 0, 1, 1));
        set_object(env, info, "boot2Version", "Lcom/ti/eps/navnet/Version;", new_version(env, 4, 5, 0, 1));
        set_long(env, info, "ram", 64L << 20);
        set_long(env, info, "ramAvailable", 32L << 20);
        set_long(env, info, "hardwareVersion", 1);
        set_int(env, info, "battery", 127);         /* TI_NN_BATTERY_OK */
        set_int(env, info, "clockSpeed", 132);
        set_text(env, info, "serialNumber", "0000000000000001");
        set_text(env, info, "electronicId", "00000000000001");
        set_text(env, info, "fileExtensions", "tns");
        set_text(env, info, "osExtensions", "tnc");
        code.s = 16;                                /* TI_NN_PHOENIX_CM_CAS */
        set_field(env, info, "deviceCode", "S", code);
        set_int(env, info, "keypadType", 0x04);     /* TI_NN_KEYPAD_TYPE_TOUCHPAD */
        set_int(env, info, "rechargeableBatteryCapacity", 100);
        set_int(env, info, "cradleAttached", 0x00); /* TI_NN_CRADLE_ATTACHED_FALSE */
        set_int(env, info, "cradleType", 0xFF);     /* TI_NN_CRADLE_TYPE_UNKNOWN */
        set_int(env, info, "connected", 0);         /* by USB */
    }
    return TI_NN_SUCCESS;
}

/* A device's screen is blank: SCREEN_BYTES zero bytes. */
JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getNodeScreen(JNIEnv *env, jclass cls,
        jobject jnode, jobject jop, jbyteArray buffer, jobject box, jobject rect)
{
    static const jbyte blank[SCREEN_BYTES];
    long node = get_ptr(env, jnode);
    int size = buffer == NULL ? 0 : (*env)->GetArrayLength(env, buffer);
    int ret = lock_node(node, jop != NULL, get_ptr(env, jop));

    pthread_mutex_unlock(&g_lock);
    if (ret != TI_NN_SUCCESS)
        return ret;
    if (node == LOCAL_NODE)
        return TI_NN_ERR_NOT_SUPPORTED;
    if (size < SCREEN_BYTES || (box != NULL && get_box(env, box) < SCREEN_BYTES))
        return TI_NN_ERR_DATA_SIZE_EXCEEDED;
    (*env)->SetByteArrayRegion(env, buffer, 0, SCREEN_BYTES, blank);
    set_box(env, box, SCREEN_BYTES);
    if (rect != NULL)
        set_screen(env, rect);
    return TI_NN_SUCCESS;
}

/* Copies the OS image beside the device's folder as <name>.tnc if the device has room for it. */
JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_installOS(JNIEnv *env, jclass cls,
        jobject jnode, jobject jop, jstring jfile, jobject box)
{
    long node = get_ptr(env, jnode), ophandle = get_ptr(env, jop);
    char image[PATH_MAX], folder[PATH_MAX], target[PATH_MAX];
    struct stat st;
    struct statvfs vfs;
    long deficit = 0;
    Op *op;
    int ret = lock_node(node, 0, 0);

    if (ret == TI_NN_SUCCESS && node == LOCAL_NODE)
        ret = TI_NN_ERR_NOT_SUPPORTED;
    else if (ret == TI_NN_SUCCESS && (ret = check_op(jop != NULL, ophandle, &op)) == TI_NN_SUCCESS) {
        Device *dev = find_device(node);
        device_path(dev, folder, sizeof(folder));
        snprintf(target, sizeof(target), "%s/%s.tnc", g_devroot, dev->name);
    }
    pthread_mutex_unlock(&g_lock);
    if (ret != TI_NN_SUCCESS)
        return ret;

    if (!get_string(env, jfile, image, sizeof(image)))
        ret = TI_NN_ERR_ILLEGAL_ARGUMENT;
    else if (stat(image, &st) != 0)
        ret = TI_NN_ERR_FILE_NOT_FOUND;
    else if (st.st_size == 0 || S_ISDIR(st.st_mode))
        ret = TI_NN_ERR_INVALID_FILE;
    else if (statvfs(folder, &vfs) == 0 && (unsigned long)st.st_size > vfs.f_bavail * vfs.f_frsize) {
        deficit = st.st_size - vfs.f_bavail * vfs.f_frsize;
        ret = TI_NN_ERR_STORAGE_FULL;
    } else {
        ret = copy_checked(image, target, TI_NN_ERR_FILE_NOT_FOUND, 1);
    }
    set_box(env, box, deficit > INT_MAX ? INT_MAX : (int)deficit);
    return op_finished(ophandle, ret);
}

/* ------------------------------------------------------------------------------------------ */
/* Login, sessions and messages                                                                */
/* ------------------------------------------------------------------------------------------ */

/* Every node has a session handle, 0 at first. Called with g_lock held, for a node that exists. */
static int *session_of(long node)
{
    return node == LOCAL_NODE ? &g_local_session : &find_device(node)->session;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_getSessionHandle(JNIEnv *env, jclass cls,
        jobject jnode, jobject box)
{
    long node = get_ptr(env, jnode);
    int session = 0, ret = lock_node(node, 0, 0);
    if (ret == TI_NN_SUCCESS)
        session = *session_of(node);
    pthread_mutex_unlock(&g_lock);
    if (ret == TI_NN_SUCCESS)
        set_box(env, box, session);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_setSessionHandle(JNIEnv *env, jclass cls,
        jobject jnode, jint session)
{
    long node = get_ptr(env, jnode);
    int ret = lock_node(node, 0, 0);
    if (ret == TI_NN_SUCCESS)
        *session_of(node) = session;
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/*
 * The login service's listener decides a login on the local node: it gets a box holding a new
 * session handle, and on a return above 0 that box's value becomes the node's session handle.
 */
JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_login(JNIEnv *env, jclass cls, jobject jnode,
        jobject jop, jstring user, jstring password, jobject box1, jobject box2)
{
    long node = get_ptr(env, jnode);
    jobject listener = NULL, session;
    jclass lcls;
    jmethodID mid;
    int value = 0, ret = lock_node(node, jop != NULL, get_ptr(env, jop));

    if (ret == TI_NN_SUCCESS && node != LOCAL_NODE) {
        ret = TI_NN_ERR_NOT_SUPPORTED;
    } else if (ret == TI_NN_SUCCESS) {
        Service *svc = find_service_kind(SVC_LOGIN);
        if (svc == NULL) {
            ret = TI_NN_ERR_NOT_SUBSCRIBED;
        } else {
            listener = local_ref(env, svc->listener);
            value = g_next_session++;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (ret != TI_NN_SUCCESS)
        return ret;

    session = (*env)->NewObject(env, c_IntegerBox, (*env)->GetMethodID(env, c_IntegerBox, "<init>", "(I)V"), value);
    lcls = (*env)->GetObjectClass(env, listener);
    mid = (*env)->GetMethodID(env, lcls, "loginCallback",
            "(Lcom/ti/eps/navnet/NodeHandle;Ljava/lang/String;Ljava/lang/String;"
            "Lcom/ti/eps/navnet/IntegerBox;Lcom/ti/eps/navnet/IntegerBox;Lcom/ti/eps/navnet/IntegerBox;)I");
    ret = (*env)->CallIntMethod(env, listener, mid, new_handle(env, c_NodeHandle, node), user, password, session, box1, box2);
    if (java_failed(env) || ret <= 0)
        return TI_NN_ERR_LOGIN;
    value = get_box(env, session);
    pthread_mutex_lock(&g_lock);
    if (g_running)
        g_local_session = value;
    pthread_mutex_unlock(&g_lock);
    return TI_NN_SUCCESS;
}

/* One listener per message type, the first byte of a message packet. */
JNIEXPORT jint JNICALL Java_com_ti_eps_navnet_server_NavNet_messageServiceRegister(JNIEnv *env, jclass cls,
        jint type, jobject listener)
{
    if (listener == NULL || type < 0 || type > 255)
        return TI_NN_ERR_ILLEGAL_ARGUMENT;
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        pthread_mutex_unlock(&g_lock);
        return TI_NN_ERR_INVALID_STATE;
    }
    drop_global(env, &g_msg[type]);
    g_msg[type] = (*env)->NewGlobalRef(env, listener);
    pthread_mutex_unlock(&g_lock);
    return TI_NN_SUCCESS;
}
