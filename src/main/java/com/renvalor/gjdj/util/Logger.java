/*
 * Writes messages to logcat and mirrors them into a text file under the app's external files
 * directory. writeToFile is the shared sink for every method and reopens the file in append mode
 * for each line.
 */
package com.renvalor.gjdj.util;

import android.util.Log;

import com.renvalor.gjdj.base.ActivityStackManager;
import com.renvalor.gjdj.config.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 调试日志只在DEBUG_MODE下输出；print/logMessage总是输出。init（有存储权限后）之后日志同时写入文件。
 */
public class Logger {
    private static final String TAG = "Logger";
    /**
     * Stays null until init finds a directory; while null, messages reach logcat only.
     */
    private static String logPath;

    public static void init() {
        File dir = ActivityStackManager.getInstance().getContext().getExternalFilesDir(null);
        if (dir != null) {
            // Each call names a new file from the current time, so calling init again sends later
            // lines to a fresh file.
            logPath = new File(dir, "log_" + FormatUtils.formatFileTimestamp(System.currentTimeMillis()) + ".txt").getAbsolutePath();
        }
    }

    public static String getLogPath() {
        return logPath;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (AppConfig.DEBUG_MODE) {
            Log.d(tag, msg);
            writeToFile(tag, msg);
        }
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
        writeToFile(TAG, msg);
    }

    public static void logMessage(String msg) {
        print(msg);
    }

    private static void writeToFile(String tag, String msg) {
        if (logPath == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logPath, true)) {
            writer.write(FormatUtils.formatDateTime(System.currentTimeMillis()) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is reported to logcat only; the line is lost from the file and the
            // caller is not told.
            Log.e(TAG, "write log fail: " + e.getMessage());
        }
    }
}
