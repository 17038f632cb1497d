/*
 * Stand-in for the native abffmpeg library behind com.admob.ads.FfCmd (not available): runs
 * Debian's ffmpeg with the given arguments, reads its progress output for getProcessedTime, and
 * when a run ends (finished, or stopped by stopffmpeg) calls CmdService.FFCMD_Finished as the real
 * library does. A failed run only returns ffmpeg's exit code.
 */
#include <jni.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

static volatile pid_t running = 0;
static volatile int stopped = 0;
static volatile jint processed_seconds = 0;

JNIEXPORT jint JNICALL Java_com_admob_ads_FfCmd_run(JNIEnv *env, jobject self, jobjectArray cmds) {
    jsize count = (*env)->GetArrayLength(env, cmds);
    const char *fixed[] = {"ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error", "-progress", "pipe:1"};
    int nfixed = sizeof(fixed) / sizeof(fixed[0]);
    char **argv = calloc(nfixed + count + 1, sizeof(char *));
    for (int i = 0; i < nfixed; i++) argv[i] = strdup(fixed[i]);
    for (jsize i = 0; i < count; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, cmds, i);
        const char *text = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[nfixed + i] = strdup(text);
        (*env)->ReleaseStringUTFChars(env, arg, text);
    }
    int pipefd[2];
    if (pipe(pipefd) != 0) return -1;
    processed_seconds = 0;
    stopped = 0;
    pid_t pid = fork();
    if (pid == 0) {
        dup2(pipefd[1], STDOUT_FILENO);
        close(pipefd[0]);
        close(pipefd[1]);
        execvp("ffmpeg", argv);
        _exit(127);
    }
    close(pipefd[1]);
    for (int i = 0; argv[i] != NULL; i++) free(argv[i]);
    free(argv);
    if (pid < 0) {
        close(pipefd[0]);
        return -1;
    }
    running = pid;
    FILE *progress = fdopen(pipefd[0], "r");
    char line[256];
    while (fgets(line, sizeof line, progress) != NULL) {
        if (strncmp(line, "out_time_us=", 12) == 0) processed_seconds = (jint) (atoll(line + 12) / 1000000);
    }
    fclose(progress);
    int status = 0;
    waitpid(pid, &status, 0);
    running = 0;
    jint code = WIFEXITED(status) ? WEXITSTATUS(status) : 255;
    if (code == 0 || stopped) {
        jclass service = (*env)->FindClass(env, "com/admob/ads/CmdService");
        jmethodID finished = (*env)->GetStaticMethodID(env, service, "FFCMD_Finished", "(Ljava/lang/String;)V");
        char result[32];
        snprintf(result, sizeof result, "%d", code);
        (*env)->CallStaticVoidMethod(env, service, finished, (*env)->NewStringUTF(env, result));
    }
    return code;
}

JNIEXPORT jint JNICALL Java_com_admob_ads_FfCmd_getProcessedTime(JNIEnv *env, jobject self) {
    return processed_seconds;
}

JNIEXPORT void JNICALL Java_com_admob_ads_FfCmd_stopffmpeg(JNIEnv *env, jobject self) {
    pid_t pid = running;
    if (pid > 0) {
        stopped = 1;
        kill(pid, SIGTERM);
    }
}
