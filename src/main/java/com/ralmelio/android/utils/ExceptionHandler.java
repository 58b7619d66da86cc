/*
 * Catches crashes on any thread that has no handler of its own. It logs the crash with the stored
 * parameters and, when reporting is on, posts the stack trace as a form to the configured URL. It
 * then passes the crash on to the handler it replaced. init must run before a crash for anything
 * to be reported. There is one shared instance, and its settings are replaced on each init.
 */
package com.ralmelio.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralmelio.httpclient.HttpClientHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局未捕获异常处理：记录日志，把异常堆栈提交到服务器，再交给原来的处理器
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    /**
     * The form field that carries the stack trace in the report.
     */
    private static final String FIELD_EXCEPTION = "exception";
    /**
     * A single instance, so every init reconfigures the one handler that is installed.
     */
    private static final ExceptionHandler instance = new ExceptionHandler();

    private String mUrl;
    private boolean mReport;
    private Map<String, Object> mParms;
    private Map<String, String> mApiParms;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ExceptionHandler() {
    }

    public static ExceptionHandler getInstance() {
        return instance;
    }

    /**
     * @param url      提交异常的接口地址
     * @param report   是否提交到服务器
     * @param parms    接口请求参数（写入日志）
     * @param apiParms 由 parms 生成的接口表单参数，提交时加上异常堆栈
     */
    public void init(Context context, String url, boolean report, Map<String, Object> parms, Map<String, String> apiParms) {
        // Settings are updated on every init, even when the handler is already installed.
        mUrl = url;
        mReport = report;
        mParms = parms;
        mApiParms = apiParms;
        // A second init must not make this handler its own predecessor.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // This remembers the previous handler so crashes can be chained to it after reporting.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // String.valueOf prints "null" when no parameters were given, and logging still happens.
        LogHelper.e(TAG, String.valueOf(mParms), ex);
        // Nothing is posted when reporting is off or the URL is empty, but the crash is still
        // logged and chained.
        if (mReport && !TextUtils.isEmpty(mUrl)) {
            // The stored form map is copied, so adding the stack trace never changes the map
            // passed to init. With no map, the form holds only the trace.
            final Map<String, String> data = mApiParms == null ? new HashMap<String, String>() : new HashMap<String, String>(mApiParms);
            data.put(FIELD_EXCEPTION, Log.getStackTraceString(ex));
            // The crash may be on the main thread, where network access is refused, so the report
            // is sent from its own thread and awaited.
            Thread post = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClientHelper.instance().post(mUrl, data);
                    } catch (Exception e) {
                        // A failed post is only logged, so it cannot stop the crash from being
                        // chained.
                        LogHelper.e(TAG, e);
                    }
                }
            });
            post.start();
            try {
                // The wait is capped at 10000 ms (10 s). A slower post is abandoned and the crash
                // goes on to the previous handler.
                post.join(10000);
            } catch (InterruptedException e) {
                LogHelper.e(TAG, e);
            }
        }
        // With no previous handler, nothing more happens after reporting.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
