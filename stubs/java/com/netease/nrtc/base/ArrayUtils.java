// Stand-in for the RTC engine's array helper.
package com.netease.nrtc.base;

public class ArrayUtils {
    public static boolean contains(int[] array, int value) {
        for (int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
