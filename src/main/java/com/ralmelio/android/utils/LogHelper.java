/*
 * Logging facade with one method per level (d, e, i, w, v), each in three forms: message, message
 * with throwable, or throwable alone. Each call sends the entry to logcat when DEBUG is set, and
 * appends it to the file at logPath when LOGFILE is set. The file gets only the message text plus
 * any stack trace; the tag and level are not written. Any exception raised while logging is caught
 * and printed, so callers never see one.
 */
package com.ralmelio.android.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Log日志工具类
 */
public class LogHelper {
    private static final String TAG = "LogHelper";
    /**
     * Both flags are public and default to true, so file writes are attempted until a caller turns
     * LOGFILE off.
     */
    public static Boolean DEBUG = true;//表示是否输出到调试窗口日志
    public static Boolean LOGFILE = true;//表示是否弄日志写到文件

    /**
     * Stays null until setLogFilePath is called. Until then, each file write is replaced by an
     * error in logcat.
     */
    private static String logPath;

    public static void setLogFilePath(String path) {
        logPath = path;
    }

    /**
     * The Log Level:Debug
     */
    public static void d(String tag, String msg) {
        // Logcat is written before the file. A failed file write is handled inside LogToFile, so
        // the logcat entry still stands.
        try {
            if (DEBUG) {
                Log.d(tag, msg);
            }
            if (LOGFILE) {
                LogToFile(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Debug
     */
    public static void d(String tag, String msg, Throwable tr) {
        try {
            if (DEBUG) {
                Log.d(tag, msg, tr);
            }
            if (LOGFILE) {
                LogToFile(msg, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Debug
     */
    public static void d(String tag, Throwable tr) {
        // The message comes from tr.getMessage(), which may be null for exceptions built without
        // one. A null tr throws inside the try and is only printed.
        try {
            if (DEBUG) {
                Log.d(tag, tr.getMessage(), tr);
            }
            if (LOGFILE) {
                LogToFile(tr.getMessage(), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Error
     */
    public static void e(String tag, String msg) {
        try {
            if (DEBUG) {
                Log.e(tag, msg);
            }
            if (LOGFILE) {
                LogToFile(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Error
     */
    public static void e(String tag, String msg, Throwable tr) {
        try {
            if (DEBUG) {
                Log.e(tag, msg, tr);
            }
            if (LOGFILE) {
                LogToFile(msg, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Error
     */
    public static void e(String tag, Throwable tr) {
        // This form is what the other helpers here use to log caught exceptions.
        try {
            if (DEBUG) {
                Log.e(tag, tr.getMessage(), tr);
            }
            if (LOGFILE) {
                LogToFile(tr.getMessage(), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Info
     */
    public static void i(String tag, String msg) {
        try {
            if (DEBUG) {
                Log.i(tag, msg);
            }
            if (LOGFILE) {
                LogToFile(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Info
     */
    public static void i(String tag, String msg, Throwable tr) {
        try {
            if (DEBUG) {
                Log.i(tag, msg, tr);
            }
            if (LOGFILE) {
                LogToFile(msg, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Info
     */
    public static void i(String tag, Throwable tr) {
        try {
            if (DEBUG) {
                Log.i(tag, tr.getMessage(), tr);
            }
            if (LOGFILE) {
                LogToFile(tr.getMessage(), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Warn
     */
    public static void w(String tag, String msg) {
        try {
            if (DEBUG) {
                Log.w(tag, msg);
            }
            if (LOGFILE) {
                LogToFile(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Warn
     */
    public static void w(String tag, String msg, Throwable tr) {
        try {
            if (DEBUG) {
                Log.w(tag, msg, tr);
            }
            if (LOGFILE) {
                LogToFile(msg, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Warn
     */
    public static void w(String tag, Throwable tr) {
        try {
            if (DEBUG) {
                Log.w(tag, tr.getMessage(), tr);
            }
            if (LOGFILE) {
                LogToFile(tr.getMessage(), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Verbose
     */
    public static void v(String tag, String msg) {
        try {
            if (DEBUG) {
                Log.v(tag, msg);
            }
            if (LOGFILE) {
                LogToFile(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Verbose
     */
    public static void v(String tag, String msg, Throwable tr) {
        try {
            if (DEBUG) {
                Log.v(tag, msg, tr);
            }
            if (LOGFILE) {
                LogToFile(msg, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Log Level:Verbose
     */
    public static void v(String tag, Throwable tr) {
        try {
            if (DEBUG) {
                Log.v(tag, tr.getMessage(), tr);
            }
            if (LOGFILE) {
                LogToFile(tr.getMessage(), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入系统日志文件
     */
    private static void LogToFile(String msg) {
        // An empty path is treated the same as an unset one.
        if (TextUtils.isEmpty(logPath)) {
            Log.e(TAG, "请设置日志保存路径！");
        } else {
            try {
                // An IOException from the write is printed and not rethrown, so a broken log file
                // never stops the caller.
                com.ralmelio.utils.FileHelper.writeLine(logPath, msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入系统日志文件(Exception)
     */
    private static void LogToFile(String msg, Throwable tr) {
        if (TextUtils.isEmpty(logPath)) {
            Log.e(TAG, "请设置日志保存路径！");
        } else {
            try {
                // The stack trace is rendered into memory first, so it can be written through the
                // same writeLine call as plain messages.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                PrintStream err = new PrintStream(os);
                tr.printStackTrace(err);
                // Closing flushes the PrintStream, so os holds the full trace before toString is
                // called.
                err.close();

                com.ralmelio.utils.FileHelper.writeLine(logPath, msg);
                // os.toString uses the platform default charset to turn the trace bytes back into
                // text.
                com.ralmelio.utils.FileHelper.writeLine(logPath, os.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
