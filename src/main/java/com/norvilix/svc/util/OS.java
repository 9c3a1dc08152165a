/*
 * Reads os.name once at class load and tests its prefix to tell Windows from Linux.
 */
package com.norvilix.svc.util;

/**
 * 시스템 환경에 대한 정보를 제공한다.
 */
public class OS {
    static String os = System.getProperty("os.name");
    public static boolean isWindows() {
        return (os != null && os.startsWith("Windows"));
    }
    public static boolean isLinux() {
        return (os != null && os.startsWith("Linux"));
    }
}
