/*
 * Stand-in for the native library that MainApplication loads first (its name is a hidden string,
 * so this library is built under the placeholder name, see scripts/android-resources.sh). The real
 * library can't be had. Its 13 root and tamper checks are written here from their names: each looks
 * at this machine for real, at the places an Android device keeps these things, and reports what
 * it finds (on a machine that is not a rooted device, nothing).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static int exists(const char *path) { return access(path, F_OK) == 0; }

static int any_exists(const char *const *paths) {
    for (; *paths; paths++) if (exists(*paths)) return 1;
    return 0;
}

/* 1 when the file holds a line that contains both needles (the second may be NULL) */
static int file_has(const char *path, const char *needle, const char *also) {
    char line[1024];
    FILE *f = fopen(path, "r");
    int found = 0;
    if (!f) return 0;
    while (!found && fgets(line, sizeof line, f))
        found = strstr(line, needle) && (!also || strstr(line, also));
    fclose(f);
    return found;
}

static const char *const SU_PATHS[] = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
    "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup", "/system/xbin/mu", "/data/local/su",
    "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/system/sd/xbin/su",
    "/system/bin/failsafe/su", "/cache/su", "/data/su", "/dev/su", NULL};

#define CHECK(name) JNIEXPORT jboolean JNICALL Java_com_ixdevik_kernel_MainApplication_##name(JNIEnv *env, jobject self)

CHECK(isDetectedTestKeys) { return file_has("/system/build.prop", "ro.build.tags", "test-keys"); }
CHECK(isDetectedDevKeys) { return file_has("/system/build.prop", "ro.build.tags", "dev-keys"); }
CHECK(isNotFoundReleaseKeys) {
    return file_has("/system/build.prop", "ro.build.tags", NULL)
        && !file_has("/system/build.prop", "ro.build.tags", "release-keys");
}
CHECK(isFoundDangerousProps) {
    return file_has("/default.prop", "ro.debuggable=1", NULL) || file_has("/default.prop", "ro.secure=0", NULL)
        || file_has("/system/build.prop", "ro.debuggable=1", NULL) || file_has("/system/build.prop", "ro.secure=0", NULL);
}
CHECK(isPermissiveSelinux) { return exists("/system/build.prop") && file_has("/sys/fs/selinux/enforce", "0", NULL); }
CHECK(isSuExists) { return exists("/system/xbin/su") || exists("/system/bin/su"); }
CHECK(isFoundSuBinary) { return any_exists(SU_PATHS); }
CHECK(isAccessedSuperuserApk) {
    static const char *const apks[] = {"/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/Superuser", NULL};
    return any_exists(apks);
}
CHECK(isFoundBusyboxBinary) {
    static const char *const paths[] = {"/system/bin/busybox", "/system/xbin/busybox", "/sbin/busybox", "/su/bin/busybox", "/data/local/busybox", NULL};
    return any_exists(paths);
}
CHECK(isFoundXposed) {
    return exists("/system/framework/XposedBridge.jar") || file_has("/proc/self/maps", "XposedBridge", NULL);
}
CHECK(isFoundResetprop) {
    static const char *const paths[] = {"/data/adb/magisk/resetprop", "/sbin/resetprop", "/system/bin/resetprop", "/system/xbin/resetprop", NULL};
    return any_exists(paths);
}
CHECK(isFoundWrongPathPermission) {
    static const char *const mounts[] = {" /system ", " /system/bin ", " /system/xbin ", " /vendor ", " /sbin ", " /etc ", NULL};
    const char *const *m;
    for (m = mounts; *m; m++) if (exists("/system/build.prop") && file_has("/proc/mounts", *m, " rw,")) return 1;
    return 0;
}
CHECK(isFoundHooks) {
    return file_has("/proc/self/maps", "frida", NULL) || file_has("/proc/self/maps", "substrate", NULL)
        || file_has("/proc/self/maps", "libxposed", NULL);
}
