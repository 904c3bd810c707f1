/* Native of mobi.alriro.ffplayerlib.core.FFmepgCmdLine: runs an ffmpeg command line (argv[0] "ffmpeg")
 * with the system's ffmpeg program, stdin closed, and returns its exit status (-1 if it can't run). */
#include <errno.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <fcntl.h>
#include <jni.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_mobi_alriro_ffplayerlib_core_FFmepgCmdLine_run(JNIEnv *env, jclass cls, jobjectArray cmd)
{
    int n = cmd ? (*env)->GetArrayLength(env, cmd) : 0;
    if (n == 0)
        return -1;
    char **argv = calloc(n + 1, sizeof(char *));
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, cmd, i);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
        argv[i] = strdup(c);
        if (s) {
            (*env)->ReleaseStringUTFChars(env, s, c);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    pid_t pid;
    int status = -1;
    if (posix_spawnp(&pid, "ffmpeg", &fa, NULL, argv, environ) == 0) {
        int r;
        while ((r = waitpid(pid, &status, 0)) < 0 && errno == EINTR)
            ;
        status = r == pid && WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    }
    posix_spawn_file_actions_destroy(&fa);
    for (int i = 0; i < n; i++)
        free(argv[i]);
    free(argv);
    return status;
}
