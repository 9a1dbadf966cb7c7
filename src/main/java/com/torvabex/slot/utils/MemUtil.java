/*
 * Estimates a memory budget as 70% of the device's total RAM, in megabytes. On Jelly Bean and
 * later totalMem reads the total from ActivityManager. On older releases it falls back to
 * memFromProc, which parses the first number in /proc/meminfo and returns it in bytes.
 */
package com.torvabex.slot.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ksi.android.common.util.LogUtil;

public class MemUtil {

    private static final String TAG = MemUtil.class.getName();

    /**
     * Returns 70% of the total device memory, in megabytes.
     */
    public static long totalMem(Context context) {
        long availableMemory;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // memFromProc gives bytes, e.g. 2,097,152 kB is 2,147,483,648 bytes; times 0.7 over
            // 1,048,576 is 1433.6, rounded to 1434.
            availableMemory = Math.round(memFromProc() * 0.7 / (1024.0 * 1024.0));
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            availableMemory = Math.round(memoryInfo.totalMem * 0.7 / (1024.0 * 1024.0));
        }
        return availableMemory;
    }

    private static long memFromProc() {
        RandomAccessFile reader = null;
        long result = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();
            // Takes only the first run of digits on the first line; with no match, or on an
            // IOException, the method returns 0.
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                result = Long.parseLong(matcher.group(1));
            }
            // Kilobytes to bytes, done in long arithmetic.
            result = 1024 * result;
        } catch (IOException e) {
            LogUtil.d(TAG, "IOException", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtil.d(TAG, "IOException", e);
                }
            }
        }
        return result;
    }
}
